package in.mellavo.common;

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback;

import in.mellavo.pspn.XPromoIgniteHandler;

/**
 * Reports the Ignite service connection state to the cross-promotion install flow.
 */
public class PSDTIgniteConnectionCallback implements IConnectionCallback {

    @Override
    public void onConnected() {
        XPromoIgniteHandler.setIgniteConnectionStatus(true);
    }

    @Override
    public void onDisconnected(String error) {
        XPromoIgniteHandler.setIgniteConnectionStatus(false);
    }
}
