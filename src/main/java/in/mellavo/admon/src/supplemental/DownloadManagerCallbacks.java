/*
 * Declares the four callbacks of DownloadManagerUtil: download success or failure, then load
 * success with the parsed JSON, or load failure.
 */
package in.mellavo.admon.src.supplemental;

import org.json.JSONObject;

/**
 * Results of DownloadManagerUtil: the download of a JSON file into internal storage, and the later
 * load of that file. Both are delivered on the main thread.
 */
public interface DownloadManagerCallbacks {
    void onFileDownloadSuccess();

    void onFileDownloadFailure();

    void onFileLoadSuccess(JSONObject jsonObject);

    void onFileLoadFailure();
}
