/*
 * Opens a race section in the Flutter module and relays its close event back to the game.
 * openRiverRaceSection sends the config string under route "rr". handleDartCall reads the action
 * from argument "a" and, on a close, packs three Flutter arguments into JSON for the game's
 * callback. It returns true only for that action, and the caller uses that flag to skip its own
 * telemetry.
 */
package in.mellavo.common;

import io.flutter.plugin.common.MethodCall;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

public class RiverRace {
     static final private String CLOSE_RIVER_RACE = "closeRiverRace";

     public static boolean handleDartCall(MethodCall argumentSource) {
          boolean shouldAvoidTrackTelemetry = false;
          String action = (String) argumentSource.argument("a");

          JSONObject closeData = new JSONObject();

          switch(action) {

               case CLOSE_RIVER_RACE:
                    // The flag is set before the callback is built, so true is returned even if
                    // building or sending it fails.
                    shouldAvoidTrackTelemetry = true;
                    try {
                         closeData.put("isRaceComplete", argumentSource.argument("isRaceComplete"));
                         closeData.put("raceStatus", argumentSource.argument("raceStatus"));
                         closeData.put("closeSrc", argumentSource.argument("closeSrc"));
                         GameSpecific.sendCallBack("riverRaceObj.riverRaceCloseCallBack", closeData.toString());
                    }catch(Exception e){
                         Analytics.logException(e);
                    }
                    break;
               default:
                    break;
          }

          return shouldAvoidTrackTelemetry;
     }

     public static void openRiverRaceSection(String riverRaceConfig) {

          JSONObject obj = new JSONObject();

          try {
               obj.put("route", "rr");
               obj.put("riverRaceConfig", riverRaceConfig);
          } catch (Exception e) {
               Analytics.logException(e);
               // If building the message fails, the failure is logged and nothing is sent to
               // Flutter.
               return;
          }

          FlutterBridge.sendDataToFlutterModule(obj.toString(), true, false, false);

     }
}
