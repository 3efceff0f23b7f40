/*
 * Static facade through which other game code reaches tracking, server time, notification data,
 * cross-promotion, local storage, messages and Flutter callbacks, with each method forwarding to a
 * shared helper. It also holds the game's log tag, game id and quest storage keys.
 */
package in.mellavo;

import android.content.Context;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoUtil;

public class PSPNGameSpecific {
	
	public static final String TAG = "crosswordjam2";
	
	/**
	 * Same game id that MachineLearningData writes as the literal 41.
	 */
	public static final int GAME_ID = 41;
	
	public static final String QUESTS_DATA = Constants.QUESTS_DATA;
	
	/**
	 * The notification and come-back keys are built by prefixing the base quest key, so all three
	 * stay distinct.
	 */
	public static final String QUESTS_NOTIF_DATA = "notif_"+Constants.QUESTS_DATA;
	
    public static final String QUESTS_COME_BACK_NOTIF = "come_back_notif_"+Constants.QUESTS_DATA;
	
	public static void trackCounter(String category, String action,String label, String value, String valueActual,
	    String eventData, String detail1, String detail2, String detail3){
		Track.trackCounter(category, action, label, value, valueActual, eventData, detail1, detail2, detail3);
	}
	
	public static long getCurrentServerTime(){
		return PSUtil.getCurrentServerTime();
	}
	
	public static void setContext(Context cxt){
		Track.setContext(cxt);
	}
	
	public static void sendJSCallBack(String jsCallBackName, String jsCallBackString){
		Util.sendJSCallBack(jsCallBackName, jsCallBackString);
	}
	
	public static void logException(Exception e){
		Analytics.logException(e);
	}
	public static void saveNotifData(int notifId, boolean clicked, boolean dismissed){
		Quests.saveNotifData(notifId, clicked, dismissed);
	}
	public static void showMessage(String text){
		Util.showMessage(text);
	}
	
	public static void gettingSharedData(String data ,String gameIds){
		XPromoUtil.gettingSharedData(data, gameIds);
	}
	public static void shareDataBetweenGames(String gameData,String gameIds){
		XPromoUtil.shareDataBetweenGames(gameData, gameIds);
	}
	public static boolean saveToLocalStorage(String fileName, String saveString){
		return GameSpecific.saveToLocalStorage(fileName, saveString);
	}
	public static String loadFromLocalStorage(String fileName){
		return GameSpecific.loadFromLocalStorage(fileName);
	}
	public static void saveFileAs(String fileName, byte[] fileBytes){
		Util.saveFileAs(fileName, fileBytes);
	}
	public static boolean areAnyOfTheAppsAvailable(String appsList){
		return XPromoUtil.areAnyOfTheAppsInstalled(appsList);
	}
	/**
	 * Maps notifCategory 0, 1 and 2 to not_sent, sent and click, and any other value still sends
	 * the event with an empty action. errorCode is unboxed only for 0, so it must be non-null
	 * there. Arguments shift against trackCounter's names: promoCode goes in as action, gameId as
	 * label, the mapped action as valueActual and the error code as eventData. For example,
	 * category 0 with error 5 sends valueActual not_sent and eventData 5.
	 */
	public static void sendXpromoNotifTracking(String promoCode, String gameId, Integer notifCategory, Integer errorCode){
		String action = "";
		String subValue = "";
		String eventData = "";
		switch(notifCategory){
		case 0:
			action = "not_sent";
			subValue = errorCode.toString();
			break;
		case 1:
			action = "sent";
			break;
		case 2:
			action = "click";
			break;
		}
		Track.trackCounter("XPROMO", promoCode, gameId, "xpromo_notif", action,subValue, eventData, "1", "");
	}
	/**
	 * The overload below also passes forSetup through to FlutterBridge.
	 */
	public static void sendDataToFlutterModule(String jsCallBackName, boolean forAll) {
		FlutterBridge.sendDataToFlutterModule(jsCallBackName, forAll);
	}

	public static void sendDataToFlutterModule(String jsCallBackName, boolean forAll, boolean forSetup) {
		FlutterBridge.sendDataToFlutterModule(jsCallBackName, forAll, forSetup);
	}
}
