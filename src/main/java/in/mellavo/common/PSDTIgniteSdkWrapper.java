/*
 * Keeps one Ignite service handle and one shared connection callback in static fields. onCreate
 * initialises the service and then connects, and onDestroy disconnects using the same callback
 * object.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.ContextWrapper;

import com.welsavel.ignite.cl.aidl.IIgniteService;
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk;

public class PSDTIgniteSdkWrapper {

    public static IIgniteService igniteService;
    public static ContextWrapper contextWrapperObj;
    public static PSDTIgniteConnectionCallback psDTIgniteConnectionCallbackObj;

    /**
     * Does nothing while no service exists; exceptions from connect are logged.
     */
    public static void connectToIgnite() {
        try {
            if (igniteService != null) {
                PSDTIgniteConnectionCallback psDTIgniteConnectionCallback = getPSDtIgniteConnectionCallbackObj();
                igniteService.connect(psDTIgniteConnectionCallback);
            }
        }catch (Exception ex){
            Analytics.logException(ex);
        }
    }

    public static void disconnectToIgnite() {
        try {
            if (igniteService != null) {
                igniteService.disconnect(getPSDtIgniteConnectionCallbackObj());
            }
        }catch (Exception ex){
            Analytics.logException(ex);
        }
    }

    /**
     * Created lazily and then reused, so connect and disconnect always receive the same callback
     * instance.
     */
    public static PSDTIgniteConnectionCallback getPSDtIgniteConnectionCallbackObj(){
        if(psDTIgniteConnectionCallbackObj == null){
            psDTIgniteConnectionCallbackObj = new PSDTIgniteConnectionCallback();
        }
        return psDTIgniteConnectionCallbackObj;
    }

    public static void onCreate(Context context) {
        try {
            // If init throws, igniteService keeps its previous value, null on first use, so the
            // connect call that follows does nothing.
            igniteService =
                    IgniteServiceSdk.INSTANCE.init(context, "YOUR_IGNITE_APP_ID", "", true);
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        connectToIgnite();
    }

    public static void onDestroy() {
        disconnectToIgnite();
    }
}
