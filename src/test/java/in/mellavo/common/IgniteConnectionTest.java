/*
 * Starts the app through AppHost on a device where nothing answers the install service's bind
 * action, then asks Dart's connectionStatus question. It checks three views of the same outcome.
 * The wrapper's static service object exists but reports no connection. The shadow application
 * lists the client's binding as released, not bound. The reply AppHost prints for the Dart call
 * reads success false. The status is first forced to true, so the false reply can only come from
 * this start.
 */
package in.mellavo.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ignite.bridge.IgniteServiceConnection;

import in.mellavo.pspn.XPromoIgniteHandler;
import in.mellavo.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** At start the app connects to the app-install service; with no service app the game is told it is not connected. */
@RunWith(RobolectricTestRunner.class)
public class IgniteConnectionTest {

    @Test
    public void withoutTheServiceAppTheGameSeesNoConnection() throws Exception {
        // Robolectric's shadow of the application records every bind and unbind the app makes and
        // can refuse a bind action, which is what the next line relies on.
        ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
        // No app on the device answers the service's bind intent.
        device.declareActionUnbindable("com.welsavel.ignite.service.BIND");
        // A status left from an earlier activity of the same process must be replaced by this start's result.
        XPromoIgniteHandler.setIgniteConnectionStatus(true);

        AppHost host = new AppHost();
        host.start();
        host.deliver("dart xPromoDTIS {\"method\":\"connectionStatus\",\"args\":\"\"}");

        assertNotNull(PSDTIgniteSdkWrapper.igniteService);
        assertFalse(PSDTIgniteSdkWrapper.igniteService.isConnected());
        // The client asked to bind to the service and released the failed binding.
        assertTrue(device.getBoundServiceConnections().toString(), device.getBoundServiceConnections().isEmpty());
        assertTrue(device.getUnboundServiceConnections().toString(), device.getUnboundServiceConnections().stream()
                .anyMatch(connection -> connection instanceof IgniteServiceConnection));
        // AppHost prints each input as "== " plus the line, then " -> " plus the reply callDart
        // built from the handler's success result.
        assertTrue(host.output(), host.output().contains(
                "== dart xPromoDTIS {\"method\":\"connectionStatus\",\"args\":\"\"} -> success false\n"));
    }
}
