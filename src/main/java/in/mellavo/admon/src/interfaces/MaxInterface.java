package in.mellavo.admon.src.interfaces;

import bridge.ArgumentSource;

import org.json.JSONObject;

/**
 * Bridge for session data exchanged with Dart; handleDartCall returns a boolean per message.
 */
public interface MaxInterface {
    public JSONObject getSessionData(JSONObject jsonObject);
    public void updateSessionDataReceivedFromDart(ArgumentSource argumentSource);
    public boolean handleDartCall(ArgumentSource message);
    public void showMediationDebugger();
}
