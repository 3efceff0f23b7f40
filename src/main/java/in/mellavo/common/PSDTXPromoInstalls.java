/*
 * Starts and cancels installs through PSDTIgniteSdkWrapper.igniteService, acting only when the
 * service exists and reports connected. Each install gets its own InstallCallback, which carries
 * the package name and the latest task id. It turns every service callback into one
 * XPromoIgniteHandler.updateInstallState call: scheduled, downloading or installing with a
 * percentage, then installed at 100 or failed.
 */
package in.mellavo.common;

import android.os.Bundle;

import com.welsavel.ignite.cl.aidl.IIgniteService;
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback;
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress;
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse;
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo;
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError;

import in.mellavo.pspn.XPromoIgniteHandler;

/**
 * Installs cross-promoted games through the Ignite service and reports each install's phase and
 * progress to XPromoIgniteHandler.
 */
public class PSDTXPromoInstalls {

    /**
     * Without a connected service the install fails at once, which clears it from the active
     * installs.
     */
    public static void attemptInstall(String packageName) {
        IIgniteService igniteService = PSDTIgniteSdkWrapper.igniteService;
        try {
            // An exception from isConnected or install is logged and then falls through to the
            // failure report below, the same as a missing or disconnected service.
            if (igniteService != null && igniteService.isConnected()) {
                igniteService.install(packageName, new InstallCallback(packageName), new Bundle());
                return;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // No task exists yet, so the failure is reported with an empty task id.
        XPromoIgniteHandler.updateInstallState("", packageName, XPromoIgniteHandler.PHASE_FAILED, XPromoIgniteHandler.PROGRESS_UNKNOWN);
    }

    public static void cancelTask(String taskId) {
        IIgniteService igniteService = PSDTIgniteSdkWrapper.igniteService;
        try {
            if (igniteService != null && igniteService.isConnected()) {
                // When the service is missing or disconnected, cancelling does nothing and reports
                // nothing.
                igniteService.cancelTask(taskId, new Bundle());
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    private static class InstallCallback implements IResponseCallback<InstallationResponse, InstallationError, InstallationProgress> {
        private final String packageName;
        /**
         * Stays empty until the service sends an id; the success and error callbacks report the
         * last id seen.
         */
        private String taskId = "";

        InstallCallback(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onScheduled(TaskInfo taskInfo) {
            setTaskId(taskInfo.getTaskId());
            XPromoIgniteHandler.updateInstallState(taskId, packageName, XPromoIgniteHandler.PHASE_SCHEDULED, XPromoIgniteHandler.PROGRESS_UNKNOWN);
        }

        @Override
        public void onStart(TaskInfo taskInfo) {
            setTaskId(taskInfo.getTaskId());
            // Start reports downloading at 0% before any progress callback supplies a percentage.
            XPromoIgniteHandler.updateInstallState(taskId, packageName, XPromoIgniteHandler.PHASE_DOWNLOADING, 0);
        }

        /**
         * The action names the step (downloading, then installing); the value is its percentage.
         */
        @Override
        public void onProgress(InstallationProgress progress) {
            setTaskId(progress.getTaskId());
            // Any action text containing "install", in any letter case, counts as installing;
            // everything else counts as downloading, including a null action, which reads as
            // "null".
            int phase = String.valueOf(progress.getAction()).toLowerCase().contains("install")
                    ? XPromoIgniteHandler.PHASE_INSTALLING : XPromoIgniteHandler.PHASE_DOWNLOADING;
            int percentage;
            try {
                // The value is parsed as a decimal and truncated, so "42.7" gives 42, and text
                // that is not a number gives PROGRESS_UNKNOWN.
                percentage = (int) Double.parseDouble(String.valueOf(progress.getValue()));
            } catch (NumberFormatException e) {
                percentage = XPromoIgniteHandler.PROGRESS_UNKNOWN;
            }
            XPromoIgniteHandler.updateInstallState(taskId, packageName, phase, percentage);
        }

        @Override
        public void onSuccess(InstallationResponse response) {
            XPromoIgniteHandler.updateInstallState(taskId, packageName, XPromoIgniteHandler.PHASE_INSTALLED, 100);
        }

        @Override
        public void onError(InstallationError error) {
            XPromoIgniteHandler.updateInstallState(taskId, packageName, XPromoIgniteHandler.PHASE_FAILED, XPromoIgniteHandler.PROGRESS_UNKNOWN);
        }

        private void setTaskId(String id) {
            // A null id keeps the earlier one, so later reports still carry the id from
            // scheduling.
            if (id != null) {
                taskId = id;
            }
        }
    }
}
