/*
 * Relays the Ignite service's connection state to XPromoIgniteHandler and, on each connect, asks
 * the service for its inventory. The package list in that inventory replaces the handler's
 * available packages. Only a successful inventory reply changes anything; errors and task updates
 * leave the packages as they were.
 */
package in.mellavo.common;

import android.os.Bundle;

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback;
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback;
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse;
import com.welsavel.ignite.cl.aidl.client.models.Progress;
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo;
import com.welsavel.ignite.cl.aidl.client.models.error.Error;

import in.mellavo.pspn.XPromoIgniteHandler;

/**
 * Reports the Ignite service connection state to the cross-promotion install flow; once connected,
 * the service's inventory becomes the packages available to install.
 */
public class PSDTIgniteConnectionCallback implements IConnectionCallback {

    @Override
    public void onConnected() {
        // The status is set before the inventory request, so the handler sees the connection even
        // when the service field is null and no request is made.
        XPromoIgniteHandler.setIgniteConnectionStatus(true);
        if (PSDTIgniteSdkWrapper.igniteService != null) {
            PSDTIgniteSdkWrapper.igniteService.getInventory(new InventoryCallback(), new Bundle(), new Bundle());
        }
    }

    @Override
    public void onDisconnected(String error) {
        XPromoIgniteHandler.setIgniteConnectionStatus(false);
    }

    private static class InventoryCallback implements IResponseCallback<AppsPackagesResponse, Error, Progress> {
        @Override
        public void onSuccess(AppsPackagesResponse response) {
            // Each reply replaces the available packages with the service's current list.
            XPromoIgniteHandler.setAvailablePackages(response.getPackages());
        }

        @Override
        public void onError(Error error) {
        }

        @Override
        public void onScheduled(TaskInfo taskInfo) {
        }

        @Override
        public void onStart(TaskInfo taskInfo) {
        }

        @Override
        public void onProgress(Progress progress) {
        }
    }
}
