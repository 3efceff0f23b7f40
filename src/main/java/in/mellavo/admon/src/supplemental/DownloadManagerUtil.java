package in.mellavo.admon.src.supplemental;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.mellavo.common.Analytics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads JSON with Volley into app-private storage and reads it back on a single background
 * thread.
 */
public class DownloadManagerUtil {
    // Use a single-threaded ExecutorService to handle background tasks
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    // Use a Handler with the main (UI) thread's Looper for posting callbacks
    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    // Single Volley request queue shared by all download calls
    private static RequestQueue requestQueue;

    public static void downloadJsonFile(Context context, String downloadUrl, String fileName, DownloadManagerCallbacks callbacks) {

        // A single Volley request queue is shared across download calls.
        try {
            // Get the shared Volley request queue
            RequestQueue queue = getRequestQueue(context);

            // Create a JSON object request
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    downloadUrl,
                    null,
                    successResponse -> {
                        System.out.println("mediation log: successfully download file " + fileName);
                        // Volley delivers responses on the main thread. The save therefore
                        // completes before onFileDownloadSuccess runs on that same thread.
                        saveJsonFile(context, successResponse, fileName);
                        callbacks.onFileDownloadSuccess();
                    },
                    error -> {
                        // The callback receives no error detail; only the log line carries the
                        // message.
                        callbacks.onFileDownloadFailure();
                        System.out.println("mediation log: failed to download file " + fileName + " " + error.getMessage());
                    });

            // Add the request to the RequestQueue
            queue.add(jsonObjectRequest);
        } catch (Exception e){
            // If building or queuing the request throws, the exception is only logged and neither
            // callback fires.
            Analytics.logException(e);
        }
    }

    /**
     * Loads run one at a time on the shared executor, in submission order. Callbacks for missing
     * files, read errors and parse errors are posted to the main thread.
     */
    public static void loadJsonFile(Context context, String fileName, DownloadManagerCallbacks downloadManagerCallbacks) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                FileInputStream fileInputStream = null;
                try {
                    // Open file input stream
                    fileInputStream = context.openFileInput(fileName);
                    // A zero-length buffer would never reach end of stream, so keep a minimum size
                    byte[] buffer = new byte[Math.max(fileInputStream.available(), 1024)];
                    StringBuilder stringBuilder = new StringBuilder();

                    // Read data from the file
                    int bytesRead;
                    // Reads until -1, so files larger than the initial buffer arrive in several
                    // chunks.
                    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                        String chunk = new String(buffer, 0, bytesRead);
                        stringBuilder.append(chunk);
                    }

                    // The content must be a JSON object; an empty file fails parsing and reports a
                    // load failure.
                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());

                    // Load success callback should be executed on the main thread
                    getMainThreadHandler().post(() -> {
                        downloadManagerCallbacks.onFileLoadSuccess(jsonObject);
                    });

                } catch (FileNotFoundException e) {
                    System.out.println("mediation log: file " + fileName + " not found while reading: " + e.getMessage());

                    // Load failure callback should be executed on the main thread
                    getMainThreadHandler().post(() -> {
                        downloadManagerCallbacks.onFileLoadFailure();
                    });

                } catch (IOException e) {
                    System.out.println("mediation log: error in reading file " + fileName + " from local: " + e.getMessage());

                    // Load failure callback should be executed on the main thread
                    getMainThreadHandler().post(() -> {
                        downloadManagerCallbacks.onFileLoadFailure();
                    });

                } catch (JSONException e) {
                    System.out.println("mediation log: error in parsing JSON file " + fileName + " " + e.getMessage());

                    // Load failure callback should be executed on the main thread
                    getMainThreadHandler().post(() -> {
                        downloadManagerCallbacks.onFileLoadFailure();
                    });

                } finally {
                    // Ensure the input stream is closed
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            System.out.println("mediation log: error closing file " + fileName + " input stream: " + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    private static void saveJsonFile(Context context, JSONObject jsonObject, String fileName) {
        FileOutputStream fileOutputStream = null;
        try {
            // Open file output stream
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            // Write data to the file
            String jsonString = jsonObject.toString();
            fileOutputStream.write(jsonString.getBytes());

            System.out.println("mediation log: Data saved to file: " + fileName);
        } catch (IOException e) {
            // Write errors are logged and not rethrown to the caller.
            System.out.println("mediation log: error while saving the data in file " + fileName + " " + e.getMessage());
        } finally {
            // Ensure the output stream is closed
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    System.out.println("mediation log: error closing file " + fileName + " output stream: " + e.getMessage());
                }
            }
        }
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Package-private access to the shared main-thread handler used for load callbacks.
     */
    static Handler getMainThreadHandler() {
        return mainThreadHandler;
    }
}
