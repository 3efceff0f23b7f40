/*
 * Reports whether a Play in-app update is available, and restarts the app, sending each outcome to
 * the one callback object stored by initialiseCallbacks. Call initialiseCallbacks first, because
 * every callback is invoked with ?. and results arriving before then are silently dropped.
 */
package co.mellavo.crux_sdk_android.safemode

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import co.mellavo.crux_sdk_android.utils.UtilLogger

class SafeModePlugin() {
    private var callbacks: SafeModeCallback? = null
    companion object {
        private var Log = UtilLogger()
    }

    fun checkForUpdates(context: Context){
        try {
            val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(context)
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener{ appUpdateInfo ->
                // 2 = update available
                if (appUpdateInfo.updateAvailability() == 2){
                    callbacks?.onUpdateAvailable()
                }else{
                    callbacks?.onNoUpdateAvailable()
                }
            }
            // A failed lookup is reported the same way as having no update.
            appUpdateInfoTask.addOnFailureListener{ e ->
                callbacks?.onNoUpdateAvailable()
            }
        }catch (e: Exception){
            callbacks?.onNoUpdateAvailable()
            Log.debug("crux","Crux Update check flow in catch: ${e}")
        }
    }

    fun initialiseCallbacks(cbs: SafeModeCallback){
        callbacks = cbs
    }

    fun restartApp(context: Context, act: Activity){
        try {
            val intent =
                context.packageManager.getLaunchIntentForPackage(context.packageName)
            // Without a launch intent, nothing happens and no callback fires.
            if (intent != null) {
                callbacks?.onTriggerPause()
                // The 2000 ms delay on the main looper gives onTriggerPause listeners time to
                // react before the new task starts and the process exits.
                Handler(Looper.getMainLooper()).postDelayed({
                    // makeRestartActivityTask clears the current task and starts the launcher
                    // component as a fresh root.
                    context.startActivity(Intent.makeRestartActivityTask(intent.component))
                    Runtime.getRuntime().exit(2)
                }, 2000)
            }   
        }catch (e: Exception){
            Log.debug("crux", "Crux RestartApp flow in catch:" + e)
            e.printStackTrace()
        }
    }
}
