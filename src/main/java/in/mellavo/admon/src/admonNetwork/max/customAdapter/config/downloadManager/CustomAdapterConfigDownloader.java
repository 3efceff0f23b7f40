/*
 * Keeps the custom adapter JSON config in sync between a remote server, a private app file and
 * CustomAdapterController. loadCustomAdapterConfigFromFile is the entry point: it reads the saved
 * file, parses it and hands it to the controller, then schedules repeating downloads in its
 * finally block whatever the read outcome. Each successful download only rewrites the file, so the
 * controller sees new data only on a later call to loadCustomAdapterConfigFromFile. The Volley
 * request queue is shared by all downloads and created lazily under the class lock.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config.downloadManager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAdapterConfigDownloader {

    /**
     * The remote name and the local file name differ, so the downloaded file is stored under a
     * different name than it is fetched by.
     */
    static String fileNameToDownload = "custom_adapter_wc_v2_0.json";
    static String fileNameToSave = "custom_adapter_wc_v2.json";

    /**
     * Used as the fixed delay in seconds between the end of one scheduled download and the start
     * of the next.
     */
    static int jsonRefreshInterval = 900;  // 15 minutes in seconds

    /**
     * Created on first download and reused afterwards, so repeated runs do not build new queues.
     */
    private static RequestQueue requestQueue;

    private static void downloadCustomAdapterConfig(Context context, String jsonUrl) {
        try
        {
            RequestQueue queue;
            // The lock ensures that concurrent scheduled threads end up sharing one queue rather
            // than each creating its own.
            synchronized (CustomAdapterConfigDownloader.class) {
                if (requestQueue == null) {
                    // The application context is used so the queue does not keep the activity that
                    // was passed in.
                    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
                queue = requestQueue;
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, jsonUrl, null,
                    response -> {
                        // Handle the parsed JSON response here
                        Track.trackCounter("ad_tracking_dev","ps_custom_adapter", "json_download_success", "", "", "", "", "","");
                        // The response is only written to disk here, and the controller is not
                        // updated.
                        saveCustomAdapterConfigToFile(context,response);
                    },
                    (VolleyError error) -> {
                        // Handle errors here
                        String logMessage = "mediation log: max: customAdapter: downloadCustomAdapterConfig: JSON download failed: " + error.getMessage();
                        // On failure nothing is written, so the previously saved file stays in
                        // place for the next load.
                        Track.trackCounter("ad_tracking_dev","ps_custom_adapter", "json_download_error", error.getMessage(), jsonUrl, "", "", "","");
                    });
            queue.add(jsonObjectRequest);
        }catch(Exception e){
            // Failures in building the queue or the request are reported to analytics and not
            // rethrown, so the scheduled task keeps repeating.
            Analytics.logException(e);
        }
    }

    private static String getCustomAdapterConfigURL(int version, String productName){
        // The path is built from the version, then the product name, then the fixed download file
        // name, for example version 3 and product "abc" give ".../runtime/3/abc/" followed by the
        // file name.
        return "https://config.example/ps_core_web/runtime/"+version+"/"+productName+"/"+fileNameToDownload;
    }

    private static void saveCustomAdapterConfigToFile(Context context, JSONObject jsonData) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing content, so each save fully overwrites the
            // previous config.
            fos = context.openFileOutput(fileNameToSave, Context.MODE_PRIVATE);
            // Written with the platform default charset, which is the same default that
            // InputStreamReader uses when reading it back.
            fos.write(jsonData.toString().getBytes());
        } catch (IOException e)
        {
            String logMessage = "mediation log: max: customAdapter: saveCustomAdapterConfigToFile: error in saving JSON data to file: " + e.getMessage();

        }
        finally {
            // fos stays null when openFileOutput itself threw, so there is nothing to close.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    String logMessage = "mediation log: max: customAdapter: saveCustomAdapterConfigToFile: error closing file output stream: " + e.getMessage();
                }
            }
        }
    }

    private static void scheduleDownloadCustomAdapterConfig(int version, String productName) {
        try{
            ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
            // Each call creates its own single-thread scheduler, so each call to
            // loadCustomAdapterConfigFromFile adds another repeating download; the context is
            // taken from Mediation on every run, first after 10 seconds.
            executorService.scheduleWithFixedDelay(() -> downloadCustomAdapterConfig(Mediation.getInstance().getMActivity(), getCustomAdapterConfigURL(version, productName)),   10, jsonRefreshInterval, TimeUnit.SECONDS); // Initial delay of 10 seconds and then repeat every jsonRefreshInterval seconds
        } catch(Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: scheduleDownloadCustomAdapterConfig: error in scheduling the json download call: " + e));
        }
    }


    /**
     * Reads the whole saved file, parses it, gives it to the controller and then starts periodic
     * downloads.
     */
    public static void loadCustomAdapterConfigFromFile(Context context,int version, String productName){
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileNameToSave);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // The added newlines only add whitespace between lines, which does not affect JSON
                // parsing.
                sb.append(line).append("\n");
            }
            reader.close();

            // Parse JSON data
            JSONObject jsonData = new JSONObject(sb.toString());
            // Set the JSON data in the controller
            CustomAdapterController.getInstance().setCustomAdapterConfig(jsonData);
            // The next download is scheduled in the finally block

        }catch(FileNotFoundException e){
            // This is the normal case on first run: the controller is not set, but the finally
            // block still schedules the download that will create the file.
            String logMessage = "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: file not found while reading: " + e.getMessage();
        }catch(IOException e){
            String logMessage = "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: error in reading file from local: " + e.getMessage();
        }catch(JSONException e){
            String logMessage = "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: error in parsing JSON file with error: " + e.getMessage();
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    String logMessage = "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: error closing file input stream: " + e.getMessage();
                }
            }
            // Runs after success, after every caught error and even when an unchecked exception is
            // propagating.
            scheduleDownloadCustomAdapterConfig(version, productName);
        }
    }
}
