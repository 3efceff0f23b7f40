/*
 * Runs as a scheduled job that asks a server whether the installed build of this app is the newest
 * one and, if it is not, asks IgniteServiceSdk to install an update. Work goes ahead only after an
 * explicit opt-in. It then connects the SDK with a client secret taken from the job extras and
 * moves the blocking HTTP check to a worker thread. The install callback sets KEY_APP_UPDATE_START
 * on start and clears it on error, and AppUpdaterJobReceiver reads that flag after the package is
 * replaced. The disconnect and fetch paths end with jobFinished(params, false), which asks for no
 * retry.
 */
package com.welsavel.ignite.cl.aidl.jobs

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.pm.PackageInfoCompat
import com.welsavel.ignite.aidl.sdk.R
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import org.json.JSONObject
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class AppUpdaterJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        val sharedPref = applicationContext.getSharedPreferences(
            "SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE
        )
        // A missing key gives null rather than false, so "never answered" stays distinct from
        // "refused". The check below treats both the same and goes on only for true.
        val isAutoInstallOptedIn =
            if (sharedPref.contains("KEY_AUTO_UPDATE_OPT_IN")) sharedPref.getBoolean(
                "KEY_AUTO_UPDATE_OPT_IN", false
            ) else null
        // Returning false tells JobScheduler that no work is pending, so the job ends here without
        // jobFinished.
        if (isAutoInstallOptedIn != true) return false
        // Missing params or extras give an empty secret, which is still passed to init.
        val clientSecret = params?.extras?.getString("KEY_APP_CLIENT_SECRET") ?: ""
        "Client Secret In Job: $clientSecret"
        IgniteServiceSdk.init(applicationContext, clientSecret)
        if (IgniteServiceSdk.instance().isConnected()) {
            checkLatestVersion(params)
        } else {
            IgniteServiceSdk.instance().connect(object : IConnectionCallback {
                override fun onConnected() {
                    checkLatestVersion(params)
                }
                override fun onDisconnected(error: String?) {
                    "SL API Not Connected. Job will be scheduled next time. [Error: $error]"
                    jobFinished(params, false)
                }
            })
        }
        // Returning true keeps the job alive until jobFinished is called from the disconnect
        // callback or the worker thread.
        return true
    }

    /**
     * Returning false declines a reschedule when the system stops the job early; nothing here
     * interrupts the worker thread.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    /**
     * onStartJob and the connect callback run off the worker thread, so the blocking HTTP call is
     * moved to a new thread.
     */
    private fun checkLatestVersion(params: JobParameters?) {
        Thread {
            fetchLatestVersionAndInstall(params)
        }.start()
    }

    private val responseCallback = object : IResponseCallback<Response, Error, Progress> {
        override fun onScheduled(taskInfo: TaskInfo) {
            "onScheduled(${taskInfo.application})"
        }

        // Marking the start lets the receiver treat the next package replacement as the result of
        // this install.
        override fun onStart(taskInfo: TaskInfo) {
            "onStart(${taskInfo.application})"
            val sharedPref = this@AppUpdaterJobService.applicationContext.getSharedPreferences(
                "SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE
            )
            sharedPref.edit().putBoolean("KEY_APP_UPDATE_START", true).apply()
        }

        override fun onProgress(progress: Progress) {
            val installProgress = progress as InstallationProgress
            "onProgress(${installProgress.application} = ${installProgress.value})"
        }

        override fun onSuccess(response: Response) {
            val installResponse = response as InstallationResponse
            "onSuccess(${installResponse.application})"
        }

        override fun onError(e: Error) {
            val error = e as InstallationError
            "onError(${error.application} = ${error.message})"
            val sharedPref = this@AppUpdaterJobService.applicationContext.getSharedPreferences(
                "SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE
            )
            // Resetting the flag keeps a later replacement from being reported as this update's
            // success, alongside the failure broadcast.
            sharedPref.edit().putBoolean("KEY_APP_UPDATE_START", false).apply()
            this@AppUpdaterJobService.applicationContext.sendBroadcast(
                Intent("com.welsavel.ignite.ACTION_APP_UPDATE_FAILED")
            )
        }
    }

    private fun fetchLatestVersionAndInstall(params: JobParameters?) {
        val baseUrl = resources.getString(R.string.serviceApiApkFetchUrl)
        // For example, package com.example at versionCode 42 gives
        // baseUrl/v1/apk/latest_version?packageName=com.example&versionCode=42&autoUpdate=true.
        // API 33 and above need the PackageInfoFlags overload.
        val url = URL(
            "$baseUrl/v1/apk/latest_version?packageName=${packageName}&versionCode=${
                PackageInfoCompat.getLongVersionCode(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) packageManager.getPackageInfo(
                        packageName,
                        PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                    ) else packageManager.getPackageInfo(
                        packageName,
                        PackageManager.GET_META_DATA
                    )
                )
            }&autoUpdate=true"
        )
        "Host App Check Latest Version Request URL: $url"
        val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpsURLConnection
        // The value stays null on a non-200 status, a parse failure or any exception. Only an
        // explicit false leads to an install, so errors never start one.
        var isLatestApp: Boolean? = null
        try {
            if (connection.responseCode != HttpsURLConnection.HTTP_OK) {
                "Host App Check Latest version Response Error: [${connection.responseCode} ${connection.responseMessage}]"
            } else {
                val responseData = connection.inputStream.bufferedReader().use { it.readText() }
                "Host App Check Latest Version Response Data: $responseData"
                val responseJson = JSONObject(responseData)
                // getBoolean throws JSONException when latest_version is absent or not a boolean,
                // and the catch below absorbs it.
                isLatestApp = responseJson.getBoolean("latest_version")
            }
        } catch (e: Exception) {
            "Host App Check Latest Version Exception: ${e.localizedMessage}"
        } finally {
            connection.disconnect()
        }
        if (isLatestApp == false) {
            val bundle = Bundle().apply {
                putString(
                    "partnerMetadata",
                    "{isAutoUpdateInstall:true}"
                )
            }
            // The install only gets queued here, and jobFinished follows at once, so the job does
            // not wait for install progress or the result.
            IgniteServiceSdk.instance().install(packageName, responseCallback, bundle)
        }
        jobFinished(params, false)
    }

    companion object {

        private const val DEFAULT_VALUE = 0
    }
}
