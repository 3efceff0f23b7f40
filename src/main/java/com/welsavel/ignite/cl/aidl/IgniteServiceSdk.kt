/*
 * Keeps one shared service client and a stored auto-update opt-in that controls a background
 * app-update job. init must run first: it stores the application context, client secret and
 * preferences that the other methods read. It then applies any saved opt-in by scheduling or
 * cancelling the job, and caches the IgniteServiceImpl it builds. setAutoUpdateEnabled saves a new
 * opt-in and applies it the same way. Scheduling and cancelling both use one fixed job id, and
 * each change is announced with a broadcast carrying one of the ACTION_ constants.
 */
package com.welsavel.ignite.cl.aidl

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.PersistableBundle
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService
import ignite.bridge.IgniteServiceConnection
import app.update.AutoUpdatePrefs
import service.IgniteServiceImpl

object IgniteServiceSdk {
    /**
     * Stays null until init returns; checkSdkIsInitialized and instance treat null as not
     * initialized.
     */
    private var service: IIgniteService? = null

    private lateinit var appContext: Context
    private lateinit var clientSecret: String
    private lateinit var sdkPreference: AutoUpdatePrefs

    const val TAG = "[IgniteServiceSdk]"

    const val ACTION_APP_UPDATE_SUCCESS = "com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS"
    const val ACTION_APP_UPDATE_FAILED = "com.welsavel.ignite.ACTION_APP_UPDATE_FAILED"
    const val ACTION_APP_UPDATE_JOB_SCHEDULED = "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED"
    const val ACTION_APP_UPDATE_JOB_CANCELLED = "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_CANCELLED"

    /**
     * Initializes service connection
     *
     * @param context [Context] of your application
     * @param clientSecret client secret passed to the service connection and the app update job
     * @param mmpUrl MMP url saved to the SDK preferences
     * @param invalidate asks service SDK to create new connection even if the previous instance is already connected
     *
     * @return Service SDK implementation prepared to use
     */
    fun init(
        context: Context,
        clientSecret: String,
        mmpUrl: String? = null,
        invalidate: Boolean = false
    ): IIgniteService {
        // A cached service that is still connected is returned as it is, and all setup below is
        // skipped; passing invalidate as true, or a dropped connection, makes init build a fresh
        // one.
        service?.let {
            if (!invalidate && it.isConnected())
                return@init it
        }

        // These fields must be set before the opt-in check below, because the job helpers read
        // appContext and clientSecret.
        appContext = context.applicationContext
        this.clientSecret = clientSecret
        sdkPreference = AutoUpdatePrefs(appContext)
        // A null mmpUrl removes any stored value, since SharedPreferences treats putting a null
        // string as a removal.
        sdkPreference.prefs.edit().putString("KEY_MMP_URL", mmpUrl).apply()

        val autoUpdateStatus = sdkPreference.readAutoUpdateOptIn()
        // When no opt-in is read (null), any existing job is left as it is.
        if (autoUpdateStatus != null) checkAndScheduleAppUpdateJob(autoUpdateStatus)

        return IgniteServiceImpl(getServiceConnection(context, clientSecret))
            .also { service = it }
    }

    /** Sets whether application should eligible for auto app update.*/
    @Throws(IgniteServiceSdkException::class)
    fun setAutoUpdateEnabled(enabled: Boolean) {
        // Throws before the lateinit fields are touched, because only init assigns them.
        checkSdkIsInitialized()
        sdkPreference.prefs.edit()
            .putBoolean("KEY_AUTO_UPDATE_OPT_IN", enabled)
            .apply()

        // Applies the choice at once: true schedules the job if none is pending, and false cancels
        // a pending one.
        checkAndScheduleAppUpdateJob(enabled)
    }

    @Throws(IgniteServiceSdkException::class)
    fun getIsAutoUpdateEnabled(): Boolean? {
        checkSdkIsInitialized()

        return sdkPreference.readAutoUpdateOptIn()
    }

    /** Gets [IIgniteService] instance. If it is not initialized, exception is thrown  */
    @Throws(IgniteServiceSdkException::class)
    fun instance(): IIgniteService {
        return service ?: throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
    }

    @Throws(IgniteServiceSdkException::class)
    private fun checkSdkIsInitialized() {
        if (service == null) {
            throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
        }
    }

    private fun checkAndScheduleAppUpdateJob(isOptedIn: Boolean) {
        if (isOptedIn) {
            scheduleAppUpdaterJob(appContext, clientSecret)
        } else {
            cancelAppUpdaterJob(appContext)
        }
    }

    private fun cancelAppUpdaterJob(context: Context) {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // With no pending job there is nothing to cancel, so no cancellation broadcast is sent.
        if (jobScheduler.getPendingJob(987656789) == null) return
        jobScheduler.cancel(jobScheduler.getPendingJob(987656789)!!.id)

        // Sending broadcast
        val intent = Intent().apply {
            action = ACTION_APP_UPDATE_JOB_CANCELLED
        }
        context.sendBroadcast(intent)
    }

    private fun scheduleAppUpdaterJob(
        context: Context,
        clientSecret: String
    ) {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // A job that is already pending is kept, so repeated init or opt-in calls do not replace
        // it or reset its constraints.
        if (jobScheduler.getPendingJob(987656789) != null) return

        // The job runs only when all three conditions hold together: the network is unmetered, the
        // device is charging and the device is idle.
        val builder = JobInfo.Builder(
            987656789,
            ComponentName(context, AppUpdaterJobService::class.java)
        ).setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
            .setRequiresCharging(true)
            .setRequiresDeviceIdle(true)
        val extras = PersistableBundle()
        // The secret is stored in the job extras under this key, so the job service can read it
        // when it runs.
        extras.putString("KEY_APP_CLIENT_SECRET", clientSecret)
        builder.setExtras(extras).build().also {
            val jobScheduler =
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // The scheduled broadcast is sent only when the scheduler accepts the job.
            if (jobScheduler.schedule(it) == JobScheduler.RESULT_SUCCESS) {
                val intent = Intent().apply {
                    action = ACTION_APP_UPDATE_JOB_SCHEDULED
                }
                context.sendBroadcast(intent)
            }
        }
    }

    /**
     * Each call creates a new connection object, which init wraps in a new IgniteServiceImpl.
     */
    private fun getServiceConnection(context: Context, clientSecret: String): IgniteServiceConnection {
        return IgniteServiceConnection(context, clientSecret)
    }
}
