/*
 * Stands in for the audio-ad SDK's servers (com.evtavio.sdk): the session endpoint
 * (session.sdk.example/v1/sessions), the ad endpoints (ad-nh.tracking.example and
 * ad-nh.nontracking.example, /v1/aaf/requests), the error endpoint (error.nontracking.example
 * /v1/errors), the tracking pixels and the ad's audio file and banner, which it serves itself.
 * Part of the stand-in game server (GameServer), which hands it the requests for these hosts.
 *
 * JSON keys are snake_case, as the SDK reads and writes them. A session answers with this
 * server's URLs and, for the country of the request's first language, every placement available
 * at the eCPM of the system property evtavio.ecpm (dollars, default 2.5), sent in millionths of a
 * dollar. An ad answers the request's placement and banner size with one ad: a WAV tone of
 * AD_SECONDS seconds (made here), a one-colour PNG banner of the requested size, a pixel per
 * tracking event, and a CPM at that eCPM in the SDK's unit (a thousand times the eCPM). What it
 * was sent is kept in events.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class AudioAdServer {

    static final int AD_SECONDS = 2;
    private static final int SAMPLE_RATE = 8000;
    private static final String[] EVENTS = {"impression", "start", "first_quartile", "midpoint", "third_quartile",
            "complete", "pause", "resume", "cancel", "skip", "stop"};
    private static final AtomicInteger ids = new AtomicInteger();
    /** Sessions, ads, pixels and errors received, one line each, in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private AudioAdServer() {
    }

    static boolean serves(String host) {
        return host.endsWith(".sdk.example") || host.endsWith("tracking.example");
    }

    static void handle(HttpExchange exchange, String host, String path) throws IOException {
        String base = "https://" + host;
        if (path.equals("/v1/sessions")) {
            JsonObject request = body(exchange);
            String session = "session-" + ids.incrementAndGet();
            events.add("session " + session);
            GameServer.reply(exchange, 200, "application/json", session(session, request).toString());
        } else if (path.equals("/v1/aaf/requests")) {
            JsonObject impression = body(exchange).getAsJsonObject("impression");
            String ad = "ad-" + ids.incrementAndGet();
            events.add("ad " + ad + " " + impression.get("ad_unit_id").getAsString());
            GameServer.reply(exchange, 200, "application/json", ad(ad, base, impression).toString());
        } else if (path.equals("/v1/errors")) {
            JsonObject error = body(exchange);
            events.add("error " + error.getAsJsonObject("error"));
            GameServer.reply(exchange, 200, "application/json", "");
        } else if (path.startsWith("/v1/aaf/events/")) {
            events.add("pixel " + path.substring("/v1/aaf/events/".length()));
            GameServer.reply(exchange, 200, "application/json", "{\"message\":\"ok\"}");
        } else if (path.startsWith("/v1/aaf/media/") && path.endsWith(".wav")) {
            events.add("audio " + path.substring("/v1/aaf/media/".length()));
            GameServer.send(exchange, 200, "audio/wav", wav());
        } else if (path.startsWith("/v1/aaf/media/") && path.endsWith(".png")) {
            String[] size = path.replaceAll(".*_(\\d+x\\d+)\\.png$", "$1").split("x");
            events.add("banner " + path.substring("/v1/aaf/media/".length()));
            GameServer.send(exchange, 200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
        } else {
            GameServer.reply(exchange, 404, "text/plain", "not found");
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static JsonObject session(String id, JsonObject request) {
        JsonObject languages = request.getAsJsonObject("device").getAsJsonObject("languages");
        String language = languages == null ? "" : String.valueOf(languages);
        java.util.regex.Matcher region = java.util.regex.Pattern.compile("[a-z]{2}[-_]([A-Z]{2})").matcher(language);
        JsonObject configuration = new JsonObject();
        JsonObject urls = new JsonObject();
        urls.addProperty("tracking_enabled", "https://ad-nh.tracking.example/v1/aaf/requests");
        urls.addProperty("tracking_disabled", "https://ad-nh.nontracking.example/v1/aaf/requests");
        configuration.add("ad_request_urls", urls);
        configuration.addProperty("error_url", "https://error.nontracking.example/v1/errors");
        configuration.addProperty("ad_report_url", "https://ad-report.sdk.example/?id={{AD_ID}}");
        configuration.add("headers", new JsonArray());
        configuration.addProperty("request_timeout", 10);
        configuration.addProperty("max_ads", 1);
        JsonArray thresholds = new JsonArray();
        JsonArray ads = new JsonArray();
        for (String placement : new String[] {"REWARDED", "SKIPPABLE", "BACKGROUND"}) {
            JsonObject threshold = new JsonObject();
            threshold.addProperty("placement", placement);
            threshold.addProperty("threshold", 0);
            thresholds.add(threshold);
            JsonObject ecpm = new JsonObject();
            ecpm.addProperty("value", Math.round(ecpm() * 1_000_000));
            ecpm.addProperty("currency", "USD");
            JsonObject ad = new JsonObject();
            ad.addProperty("placement", placement);
            ad.addProperty("available", true);
            ad.add("ecpm", ecpm);
            ads.add(ad);
        }
        configuration.add("volume_thresholds", thresholds);
        JsonObject mimeTypes = new JsonObject();
        mimeTypes.add("audio", array("audio/wav"));
        mimeTypes.add("companion_banner", array("image/png"));
        configuration.add("mime_types", mimeTypes);
        JsonObject regs = new JsonObject();
        JsonObject requestRegs = request.getAsJsonObject("regs");
        regs.addProperty("coppa_applies", requestRegs != null && requestRegs.has("coppa") && requestRegs.get("coppa").getAsBoolean());
        regs.addProperty("gdpr_applies", requestRegs != null && requestRegs.has("gdpr") && requestRegs.get("gdpr").getAsBoolean());
        configuration.add("regs", regs);
        JsonObject country = new JsonObject();
        country.addProperty("code", region.find() ? region.group(1) : "US");
        country.add("ads", ads);
        configuration.add("country", country);
        JsonObject labels = new JsonObject();
        labels.addProperty("raise_volume_notice", "Raise the volume to hear the ad");
        labels.addProperty("unmute_notice", "Unmute to hear the ad");
        labels.addProperty("raise_volume_button", "Raise volume");
        labels.addProperty("close_ad_button", "Close");
        labels.addProperty("report_ad", "Report ad");
        configuration.add("labels", labels);
        configuration.add("features", new JsonArray());
        configuration.addProperty("allow_markup", false);
        configuration.addProperty("time_until_skip_button_appears", 1000);
        configuration.addProperty("min_ad_duration_for_skip_button_to_appear", 1000);
        configuration.addProperty("om_impression_delay", 0);
        JsonObject session = new JsonObject();
        session.addProperty("id", id);
        session.add("configuration", configuration);
        JsonObject response = new JsonObject();
        response.add("session", session);
        return response;
    }

    private static JsonObject ad(String id, String base, JsonObject impression) {
        JsonObject size = impression.getAsJsonObject("creative").getAsJsonObject("companion_banner").getAsJsonObject("size");
        int w = size.get("w").getAsInt();
        int h = size.get("h").getAsInt();
        JsonObject audioEvents = new JsonObject();
        for (String event : EVENTS) {
            audioEvents.add(event, array(base + "/v1/aaf/events/" + id + "/" + event));
        }
        JsonObject creative = new JsonObject();
        creative.addProperty("url", base + "/v1/aaf/media/" + id + ".wav");
        creative.addProperty("mime_type", "audio/wav");
        creative.addProperty("duration", AD_SECONDS);
        creative.add("tracking_events", audioEvents);
        if (w > 0 && h > 0) {
            JsonObject bannerEvents = new JsonObject();
            bannerEvents.add("impression", array(base + "/v1/aaf/events/" + id + "/banner_impression"));
            bannerEvents.add("click", array(base + "/v1/aaf/events/" + id + "/banner_click"));
            JsonObject banner = new JsonObject();
            banner.addProperty("url", base + "/v1/aaf/media/" + id + "_" + w + "x" + h + ".png");
            banner.addProperty("clickthrough_url", base + "/v1/aaf/events/" + id + "/clickthrough");
            banner.addProperty("mime_type", "image/png");
            banner.add("size", size);
            banner.add("tracking_events", bannerEvents);
            creative.add("companion_banner", banner);
        }
        JsonObject cpm = new JsonObject();
        cpm.addProperty("value", ecpm() * 1000);
        cpm.addProperty("currency", "USD");
        JsonObject ad = new JsonObject();
        ad.addProperty("id", id);
        ad.add("cpm", cpm);
        ad.add("creative", creative);
        ad.add("verification", new JsonArray());
        JsonObject response = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(ad);
        response.add("ads", list);
        return response;
    }

    private static double ecpm() {
        return Double.parseDouble(System.getProperty("evtavio.ecpm", "2.5"));
    }

    private static JsonArray array(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    /** A 16-bit mono PCM WAV of a 440 Hz tone. */
    static byte[] wav() {
        int samples = SAMPLE_RATE * AD_SECONDS;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE)));
        }
        return wav.array();
    }

    private static byte[] png(int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, 0x3366CC);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
