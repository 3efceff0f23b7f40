/*
 * Static helpers for the mediation code. They turn ad unit names, numeric ad type codes, placement
 * codes and tracking names into ad type labels. They also parse JSON arrays into typed lists, hash
 * and encode strings, check payer and cohort eligibility, and measure time in seconds or
 * milliseconds. The class keeps no state; it depends only on DecisionMaker for the ad unit lookup
 * and on Analytics for logging the exceptions that the parsers and the hasher catch. Several
 * methods return a fallback instead of throwing: an empty string, the input unchanged, a partial
 * list or null.
 */
package in.mellavo.admon.src.supplemental;

import io.flutter.plugin.common.MethodCall;

import android.util.Log;

import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.common.Analytics;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONException;

public class MediationUtil {

    /**
     * Each element must itself be an array. Errors inside an inner array are handled by
     * convertJSONArrayToList. A non-array element stops the loop, is logged, and the lists built
     * so far are returned.
     */
    public static <A> List<List<A>> convertJSONArrayToListOfList(JSONArray jsonArray, Class<A> elementClass) {
        List<List<A>> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(convertJSONArrayToList(jsonArray.getJSONArray(i), elementClass));
            }
        } catch (Exception exception) {
            Analytics.logException(exception);
        }
        return list;
    }

    /**
     * Maps the lower-case tracking names produced by getAdTypeTrackingNameForAdUnitName back to ad
     * type labels, so "w2e" becomes "REWARDED". Any other name is returned unchanged.
     */
    public static String getAdTypeForTrackingName(String adNetworkTypeTrackingName) {
        switch (adNetworkTypeTrackingName) {
            case "banner":
                return "BANNER";
            case "interstitial":
                return "INTERSTITIAL";
            case "w2e":
                return "REWARDED";
            default:
                return adNetworkTypeTrackingName;
        }
    }

    public static String getAdTypeNameForAdUnitId(String id) {
        String tt = "";
        // Mediation ad type codes 1 to 4 map to labels; any other code leaves the result as an
        // empty string.
        switch (DecisionMaker.getInstance().getAdUnitForAdUnitId(id).getMediationAdType()) {
            case 1:
                tt = "INTERSTITIAL";
                break;
            case 2:
                tt = "BANNER";
                break;
            case 3:
                tt = "REWARDED";
                break;
            case 4:
                tt = "APP_OPEN";
                break;
        }
        return tt;
    }

    public static String getAdTypeNameForAdUnitName(String name) {
        // The checks are not exclusive: each match overwrites tt, so a later match wins, and a
        // name matching none comes back unchanged. The prefix tests ignore case, but the "RK" and
        // "SK" tests are case-sensitive.
        String tt = name;
        if (name.toLowerCase(Locale.US).startsWith("BANNER".toLowerCase(Locale.US))) {
            tt = "BANNER";
        }
        if (name.toLowerCase(Locale.US).startsWith("INTERSTITIAL".toLowerCase(Locale.US))) {
            tt = "INTERSTITIAL";
        }
        if (name.toLowerCase(Locale.US).startsWith("APP_OPEN".toLowerCase(Locale.US))) {
            tt = "APP_OPEN";
        }
        // RV_BACKFILL counts as rewarded here, while getAdTypeTrackingNameForAdUnitName files it
        // under "interstitial".
        if (name.toLowerCase(Locale.US).startsWith("VIDEO".toLowerCase(Locale.US))
                || name.toLowerCase(Locale.US).startsWith("RV_BACKFILL".toLowerCase(Locale.US))
                || name.toLowerCase(Locale.US).startsWith("REWARDED".toLowerCase(Locale.US))) {
            tt = "REWARDED";
        }
        // For names starting with OD or AM, "SK" gives "odeeo" even when "RK" is also present,
        // because that check runs last. For example, "AM_RK_1" gives "AUDIO_REWARDED".
        if (name.toUpperCase(Locale.US).startsWith("OD") || name.toUpperCase(Locale.US).startsWith("AM")) {
            if (name.contains("RK")) {
                tt = "AUDIO_REWARDED";
            }
            if (name.contains("SK")) {
                tt = "odeeo";
            }
        }
        return tt;
    }

    public static String getAdTypeNameForGamePlacement(int gamePlacement) {
        String tt = "";
        // Codes 1 to 4 match getAdTypeNameForAdUnitId, 5 and 6 add two placement kinds, and any
        // other code gives an empty string.
        switch (gamePlacement) {
            case 1:
                tt = "INTERSTITIAL";
                break;
            case 2:
                tt = "BANNER";
                break;
            case 3:
                tt = "REWARDED";
                break;
            case 4:
                tt = "APP_OPEN";
                break;
            case 5:
                tt = "MID_PUZZLE_AD";
                break;
            case 6:
                tt = "audio_ads";
                break;
        }
        return tt;
    }

    public static String getAdTypeTrackingNameForAdUnitName(String adUnitName) {
        String adTypeTrackingName = "";
        // A null or empty name, or a name with none of the listed prefixes, gives an empty string;
        // the first matching branch wins.
        if (isStringValid(adUnitName)) {
            if (adUnitName.toLowerCase(Locale.US).startsWith("BANNER".toLowerCase(Locale.US))) {
                adTypeTrackingName = "banner";
            } else if (adUnitName.toLowerCase(Locale.US).startsWith("INTERSTITIAL".toLowerCase(Locale.US))
                    || adUnitName.toLowerCase(Locale.US).startsWith("RV_BACKFILL".toLowerCase(Locale.US))) {
                adTypeTrackingName = "interstitial";
            } else if (adUnitName.toLowerCase(Locale.US).startsWith("VIDEO".toLowerCase(Locale.US))
                    || adUnitName.toLowerCase(Locale.US).startsWith("REWARDED".toLowerCase(Locale.US))) {
                adTypeTrackingName = "w2e";
            }
        }
        return adTypeTrackingName;
    }

    public static String getBase36EncodedString(String s) {
        // Signum 1 reads the bytes as a positive big-endian number, so a high leading byte never
        // makes it negative. For example, "A" is byte 65, which is 1*36+29, giving "1t". getBytes
        // uses the platform default charset.
        BigInteger number = new BigInteger(1, s.getBytes());
        return number.toString(36);
    }

    public static <A> List<A> convertJSONArrayToList(JSONArray jsonArray, Class<A> elementClass) {
        List<A> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                final Object o = jsonArray.get(i);
                // A plain cast from an Integer or Long entry to Double would throw, so JSON
                // numbers are widened first. For example, [1, 2.5] with Double.class gives [1.0,
                // 2.5].
                if (elementClass == Double.class && o instanceof Number) {
                    list.add(elementClass.cast(Double.valueOf(((Number) o).doubleValue())));
                } else {
                    list.add(elementClass.cast(o));
                }
            }
        } catch (Exception exception) {
            Analytics.logException(exception);
        }
        return list;
    }

    /**
     * Reads list as ascending thresholds and scans from the end for the last one not above n. With
     * [0, 10, 50], n 25 gives 1 and n 50 gives 2; n -5 or an empty list gives 0.
     */
    public static int getCohortBucketIndex(final List<Integer> list, final int n) {
        for (int i = list.size() - 1; i >= 0; --i) {
            if (n >= list.get(i)) {
                return i;
            }
        }
        return 0;
    }

    public static long getCurrentTimestamp() {
        // Whole seconds, truncated by integer division.
        return getCurrentTimestampMs() / 1000L;
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    public static String getIlrdTrackK(final int mediationSource) {
        String v = "";
        switch (mediationSource) {
            case 1: {
                v = "max_ilrd";
                break;
            }
            case 7: {
                v = "evtavio_ilrd";
                break;
            }
            case 2: {
                v = "odeeo_ilrd";
                break;
            }
            case 3: {
                v = "postbid_ilrd";
                break;
            }
        }
        return v;
    }

    /**
     * payerFlag holds "<payer flag>_<non-payer flag>", and isPayer "1" or "0" picks which half to
     * test. Any other isPayer gives false. With "1_0", isPayer "1" gives true and isPayer "0" gives
     * false.
     */
    public static boolean getPayerFlagEligibility(final String payerFlag, final String isPayer) {
        boolean b = false;
        if (!isStringValid(payerFlag) || !isStringValid(isPayer)) {
            return false;
        }
        // split[1] is read only when isPayer is "0". A flag without "_" still answers for payers
        // but throws ArrayIndexOutOfBoundsException for non-payers.
        final String[] split = payerFlag.split("_");
        if ((isPayer.equals("1") && split[0].equals("1")) || (isPayer.equals("0") && split[1].equals("1"))) {
            b = true;
        }
        return b;
    }

    /**
     * Same rule as the String overload with the payer state given directly; split[1] is read only
     * when isPayer is false.
     */
    public static boolean getPayerFlagEligibility(final String payerFlag, final boolean isPayer) {
        if (!isStringValid(payerFlag)) {
            return false;
        }
        final String[] split = payerFlag.split("_");
        return (isPayer && split[0].equals("1")) || (!isPayer && split[1].equals("1"));
    }

    public static String getSha256HashedEncodedEmail(String input) {
        try {
            final MessageDigest instance = MessageDigest.getInstance("SHA-256");
            final byte[] digest = instance.digest(input.getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder();
            final byte[] array = digest;
            for (int length = array.length, i = 0; i < length; ++i) {
                // & 0xFF maps negative bytes to 0..255, and single hex digits get a leading '0'.
                // Each byte is thus two characters, giving 64 lowercase hex characters in all.
                String hexString = Integer.toHexString(array[i] & 0xFF);
                if (hexString.length() == 1) {
                    sb.append('0');
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (Exception ex) {
            // Failures, including a null input, are logged and give an empty string.
            Analytics.logException(ex);
            return "";
        }
    }

    public static double getTimeDifference(long startTimeMs) {
        // Locale.US makes the formatter write '.' as the decimal separator, which
        // Double.parseDouble needs. "%.3f" keeps millisecond precision, so a start 1234 ms ago
        // gives 1.234 seconds.
        Formatter formatter = new Formatter(Locale.US);
        startTimeMs = getCurrentTimestampMs() - startTimeMs;
        formatter.format("%.3f", startTimeMs / 1000.0);
        double d = Double.parseDouble(formatter.toString());
        return d;
    }

    /**
     * Debug log line under the game's "crosswordjam2" tag, like the other "mediation log:" lines.
     */
    public static void printInLog(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d("crosswordjam2", String.valueOf(message));
    }

    public static boolean isAdUnitIdDataValid(final String s) {
        // Rejects the literal text "null" as well as null and empty strings.
        return s != null && !s.isEmpty() && !s.equals("null");
    }

    public static boolean isStringValid(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean isUserCohortEligible(final int minCohort, final int userCohort) {
        return userCohort >= minCohort;
    }

    public static boolean isValidAdUnitIdFromDart(final String s) {
        // Same checks as isAdUnitIdDataValid, except that s is dereferenced directly, so it must
        // not be null.
        return !s.equals("null") && !s.isEmpty();
    }

    public static List<Double> parseJsonArrToDouble(JSONArray jsonArr) {
        List array;
        // result stays null if the stream itself fails, so callers get null rather than an empty
        // list. A bad entry only drops itself: [1, "x", 2.5] gives [1.0, 2.5].
        List result = null;
        try {
            array = IntStream.range(0, jsonArr.length())
                    .<Double>mapToObj(index -> {
                        try {
                            return jsonArr.getDouble(index);
                        } catch (JSONException e) {
                            // non-numeric entries become null and are removed below
                        }
                        return null;
                    })
                    .collect(Collectors.toList());
            array.removeIf(Objects::isNull);
            result = array;
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: parseJsonArrToDouble: error: " + e));
        }
        return result;
    }

    public static String sanitizeData(String text) {
        // Keeps only ASCII letters, so "  Ad-Unit 2 " becomes "AdUnit"; a null text throws.
        return text.trim().replaceAll("[^a-zA-Z]", "");
    }

    public static int tryParseInt(final String s, final int defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for text like
            // "12a", so both give defaultValue.
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static boolean validateData(MethodCall data, String[] keys) {
        // True only when every key is present with a non-null value; an empty keys array gives
        // true. After the first failing key, && skips the remaining lookups.
        boolean valid = true;
        for (String key : keys)
            valid = valid && data.hasArgument(key) && data.argument(key) != null;
        return valid;
    }

}
