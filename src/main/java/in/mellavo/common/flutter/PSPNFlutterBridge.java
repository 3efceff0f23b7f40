/*
 * Dispatches Dart method-channel calls by method name to native helpers and answers through the
 * supplied result. It returns true when the name matched and false for unknown names, leaving
 * result untouched so the caller can try another handler. Most cases reply success(null) after
 * their side effect. areAnyOfTheAppsAvailable and getInstalledApps reply with a computed value.
 * xPromoDTIS passes both call and result on, leaving the reply to XPromoIgniteHandler.
 */
package in.mellavo.common.flutter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.PSUtil;
import in.mellavo.pspn.XPromoIgniteHandler;

import java.util.ArrayList;
import java.util.List;

public class PSPNFlutterBridge {
    public static boolean handleDartCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "updateQuestNotifs":
                // Arguments are cast directly, so an argument of the wrong type throws
                // ClassCastException before any reply is sent.
                PSPNGameSpecific.saveNotifData((Integer) call.argument("dailyQuestUnlockTime"), (Boolean) call.argument("shouldShowDailyQuestNotif"), (Boolean) call.argument("isDailyQuestCompleted"));
                result.success(null);
                break;
            case "gettingSharedData":
                PSPNGameSpecific.gettingSharedData((String) call.argument("androidBundleIds"), (String) call.argument("androidGameIds"));
                result.success(null);
                break;
            case "shareDataBetweenGames":
                PSPNGameSpecific.shareDataBetweenGames((String) call.argument("allGamesData"), (String) call.argument("crossGameProgress"));
                result.success(null);
                break;
            case "launchUrl":
                String url = (String) call.argument("url");
                PSUtil.openUrl(url);
                result.success(null);
                break;
            case "launchAnotherApp":
                PSUtil.launchAnotherGame((String) call.argument("bundleId"));
                result.success(null);
                break;
            case "areAnyOfTheAppsAvailable":
                result.success(PSPNGameSpecific.areAnyOfTheAppsAvailable((String) call.argument("listOfApps")));
                break;
            case "xPromoDTIS":
                XPromoIgniteHandler.handleDartCall(call, result);
                break;
            case "onPspnModuleInteracted":
                String method = (String) call.argument("method");
                String args = (String) call.argument("args");
                GameSpecific.sendCallBack(method, args);
                result.success(null);
                break;
            case "getInstalledApps":
                final String bundleIdsString = (String) call.argument("bundleIds");
                final String gameIdsstring = (String) call.argument("gameIds");
                // Splitting with limit -1 keeps trailing empty entries, so "a,b," gives three
                // items and positions stay aligned with the game ids. Both strings must be
                // non-null, and gameIds needs at least as many entries as bundleIds, because the
                // lists are paired by index.
                String[] bundleIds = bundleIdsString.split(",", -1);
                String[] gameIds = gameIdsstring.split(",", -1);
                List<String> installedGameIds  = new ArrayList<String>();
                // Example: bundleIds "x,y,z" with gameIds "1,2,3", where only y is installed,
                // replies ["2"].
                for (int i = 0; i < bundleIds.length; i++) {
                    final String bundleId = bundleIds[i];
                    if (PSUtil.isAppInstalled(bundleId)){
                        installedGameIds.add(gameIds[i]);
                    }
                }
                result.success(installedGameIds);
                break;
            // Unknown method names get no reply here; the false return signals that the call was
            // not handled.
            default:
                return false;
        }
        return true;
    }
}
