/*
 * Contract for exchanging session data as JSON, receiving Flutter method calls from Dart, and
 * opening a mediation debugger; handleDartCall reports a boolean result.
 */
package in.mellavo.admon.src.interfaces;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

public interface MaxInterface {
    public JSONObject getSessionData(JSONObject jsonObject);
    public void updateSessionDataReceivedFromDart(MethodCall argumentSource);
    public boolean handleDartCall(MethodCall message);
    public void showMediationDebugger();
}
