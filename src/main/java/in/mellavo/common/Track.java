/*
 * Turns game events into colon-joined records and sends them either to the JavaScript layer
 * through GameSpecific.sendCallBack or, through trackCounterImmediate, straight to an HTTP
 * tracking endpoint via Controller. trackCounter, trackLatency and trackCounterImmediate share
 * trackingMap, and each drops a record whose text and current timestamp were already seen.
 * trackCounterNative picks the HTTP path while platform init is incomplete and the JS path after
 * it. A singleton created lazily by get loads a stored queue, last sync time, origin and index
 * from local storage, and save writes them back; setContext must run before get. trackCounterCpp
 * filters engine log lines before reporting the rest as JS errors.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;
import in.mellavo.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Track 
{
	
	public static final String TRACKID = "trackId";
	public static final String DATA = "data";
	/**
	 * Set to 1 once the first depth-uniform warning passes trackCounterCpp, which makes the filter
	 * drop every later copy of that warning.
	 */
	public static int uniformError = 0;
	//entries are stored as JSONObjects having keys trackId and data carrying the essential information
	private static CopyOnWriteArrayList<JSONObject> trackingData;
	public static Track track;
	private long lastSync = 0;
	private static boolean attemptImmediateSync = false;
	public static Controller trackController ;
	public static Context context;
	private int versionCode = 0;
	private static int trackingIndex = 0;
	private int origin = 0;																					// generated randomly on load if not stored
	private static User user;	
	/**
	 * Keys are a record plus the timestamp at which it was handled; entries are only added in this
	 * class, and one map is shared by all three senders.
	 */
	private static HashMap<String, Boolean> trackingMap = new HashMap<String, Boolean>();
	/**
	 * Refreshed by loadJsTracking from the JS tracking file; it keeps its previous value when that
	 * read fails.
	 */
	static String lastNJSTracking="";
	static int lastNJSTrackingCount=0 ;

	/**
	 * A failing User.get, for example when the User context is not set yet, is swallowed, so user
	 * may stay null until trackCounterImmediate fetches it again.
	 */
	private Track()
	{
		try
		{
			user = User.get();	
		}
		catch (Exception e)
		{
		}
	}

	public static boolean attemptSync()
	{
		return attemptImmediateSync;
	}

	/**
	 * Goes straight over HTTP because on a first launch no stored trackingRefId exists, and
	 * trackCounterImmediate substitutes a placeholder id only for the first_launch refId.
	 */
	public static void gameLoadTracking(){
		if(User.isFirstLaunch)
		{
			trackCounterImmediate("first_launch","screen_loaded", "", "", "" +PSUtil.getCurrentTimestamp() , PSUtil.getOsVersion(), "", "", "");
		}
	}

	/**
	 * Throws if setContext was never called; the first successful call creates and loads the
	 * singleton, and later calls return that same object without reloading.
	 */
	public static Track get () throws Exception
	{
		if (context == null)
			throw new Exception("Tracking context needs to be set before getting tracking object.");

		if (track == null)
		{
			track = new Track();
			track.load();
		}

		return track;
	}

	public  static String getLastNJsTracking(){
		loadJsTracking();
		return  lastNJSTracking;
	}

	private static int getNextTrackingIndex()
	{
		// Wraps the counter into 0..9999, so after 9999 the next id is 0 and ids repeat every
		// 10000 entries.
		trackingIndex = (trackingIndex + 1) % 10000;
		return trackingIndex;
	}

	/**
	 * Any failure, such as a missing file or a missing lastSync key, lands in the catch, which
	 * resets the queue and draws a new origin; if lastSync is absent, entries already read are
	 * thrown away.
	 */
	private void load()
	{
		try
		{
			String contents = GameSpecific.loadFromLocalStorage(Constants.NATIVE_TRACK_FILE);
			JSONObject data = new JSONObject(contents);
			JSONArray dataArray = data.getJSONArray(DATA);
			trackingData = new CopyOnWriteArrayList<JSONObject>();
			for (int i = 0; i < dataArray.length(); i++)
				trackingData.add(new JSONObject().put(TRACKID, "" + getNextTrackingIndex()).put(DATA, dataArray.getJSONObject(i)));
			lastSync = data.getLong("lastSync");
			if (data.has("origin"))
				origin = data.getInt("origin");
			else
			{
				origin = PSUtil.getRandomIntInRange(1, 100000);
				"Creating new origin:".concat(origin+"");
			}
			if (data.has("trackingIndex"))
				trackingIndex = data.getInt("trackingIndex");
			// Fills the cached versionCode from the package manager.
			getVersionCode();
		}
		catch(Exception e)
		{
			trackingData = new CopyOnWriteArrayList<JSONObject>();
			origin = PSUtil.getRandomIntInRange(1, 100000);
			"Creating new origin:".concat(origin+"");
		}
	}

	public static void loadJsTracking(){

		try{
			String contents = GameSpecific.loadFromLocalStorage(Constants.JS_TRACK_FILE);
			JSONObject data = new JSONObject(contents);
			if (data.has("lastNTracking"))
				lastNJSTracking = data.getString("lastNTracking");

			if (data.has("lastNTrackingCount"))
				lastNJSTrackingCount = data.getInt("lastNTrackingCount");

		} catch (Exception e){
		}

	}

	public static void respHandler (String action, JSONObject data, boolean isError)
	{
		if (!action.equals("sync"))
		{
			"Unknown action received from server.".concat("Action:" + action + ";Data:" + data);
		}
	}

	public long getLastSync()
	{
		return lastSync;
	}

	private static String sanitizeTrackingFields (String str)
	{
		// Colons separate fields in the record, so a colon inside a field becomes '-' to keep the
		// field count fixed, and newlines are removed; "a:b\nc" becomes "a-bc".
		return str.replace(":", "-").replace("\n", "");
	}

	private static void setAttemptSync (boolean shouldTrigger)
	{
		attemptImmediateSync = shouldTrigger;
	}

	public static void setContext(Context ct) 
	{
		context = ct;
	}
	/**
	 * Returns early on a null or empty refId; other null fields become "", except value, which
	 * becomes "0". refId itself is not sanitized.
	 */
	public static void trackCounter (String refId, String event, String e1, String e2, String e3, String e4, String e5, String value, String label) 
	{
		if (refId == null || refId.isEmpty())
			return;

		try
		{
			if (event == null) event = "";
			if (e1 == null) e1 = "";
			if (e2 == null) e2 = "";
			if (e3 == null) e3 = "";
			if (e4 == null) e4 = "";
			if (e5 == null) e5 = "";
			if (value == null) value = "0";
			if (label == null) label = "";

			final String msg = refId + ":" + sanitizeTrackingFields(event) + ":" + sanitizeTrackingFields(e1) + ":" + sanitizeTrackingFields(e2) + ":" + sanitizeTrackingFields(e3) + ":" + sanitizeTrackingFields(e4) + ":" + sanitizeTrackingFields(e5) + ":" + sanitizeTrackingFields(value) + ":" + sanitizeTrackingFields(label);

			// The same record with the same timestamp value is sent once; the same record at a
			// later timestamp gets a new key and is sent again.
			String key = msg + ":" + PSUtil.getCurrentTimestamp();

			if(trackingMap.get(key) != null){
				"Not Sending back:".concat(msg);
				return;
			}

			trackingMap.put(key, true);

			"Sending back:".concat(msg);


			// Before platform init completes, delivery is delayed by 20 seconds on a new Timer
			// thread; init is not checked again when the timer fires.
			if(!GameSpecific.platformInitCompleted()) {
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						GameSpecific.sendCallBack("trackObj.processNativeTracking", msg);
					}
				}, 20000);
			} else {
				GameSpecific.sendCallBack("trackObj.processNativeTracking", msg);
			}
		}
		catch (Exception e)
		{
			// Exceptions are logged and not rethrown, so callers never see a failure.
			Analytics.logException(e);
		}

	}

	/**
	 * e1 must not be null; known engine log prefixes are dropped, and any other line is sent to JS
	 * tracking, Firebase, the safe-mode handler and, if enabled, an alert.
	 */
	public static void  trackCounterCpp(String refId, String event,  String e1, String e2, String e3, String e4, String e5, String value, String label){

		if(
						e1.startsWith("cocos2d: fullPathForFilename:") ||
						e1.startsWith("DEBUG::") ||
						e1.startsWith("TRACE::") ||
						e1.startsWith("INFO::") ||
						e1.startsWith("WARNING::") ||
						e1.startsWith("ERROR::") ||
						e1.startsWith("\n") ||
						e1.startsWith("Inner ") ||
						e1.startsWith("Evaluating ") ||
						e1.startsWith("offest ") ||
						e1.startsWith("ScriptingCore:: evaluateScript fail:") ||
						e1.startsWith("In the constructor of") ||
						e1.startsWith("Number of")||
						e1.startsWith("cocos2d: SpriteBatchNode:") ||
						e1.startsWith("jsbindings: finalizing JS") ||
						e1.startsWith("debug info:") ||
						e1.startsWith("basic_object_finalize") ||
						e1.startsWith("[WebSocket::init]") ||
						e1.startsWith("In the") ||
						e1.startsWith("create rendererRecreatedListener for GLProgramState") ||
						(e1.startsWith("cocos2d: warning: Uniform not found: depth") && (uniformError == 1)) ||
						e1.startsWith("cocos2d: ERROR: Failed to link program") ||
						e1.startsWith("cocos2d: QuadCommand: resizing index") ||
						e1.startsWith("Cocos2d-JS v3.")||
						e1.startsWith("JS: <no filename=\"filename\">") ||
						e1.startsWith("reload all texture") ||
						e1.startsWith("Dirty Uniform and Attributes of GLProgramState") ||
						e1.startsWith("Response failed, error buffer")||
						e1.startsWith("if the index doesn") ||
						e1.startsWith("touchesBegan") ||
						e1.startsWith("touchesEnded") ||
						e1.startsWith("OpenGL") ||
						e1.startsWith("debug server") ||
						e1.startsWith("cocos_audioengine_focus_change") ||
						e1.startsWith("cocos2d: SpriteFrameCache:") ||
						e1.startsWith("touchesMoved") ||
						e1.startsWith("cocos2d: unsupported image format!")

				)

		{
			// This prefix also asks the JS layer to stop syncs before the line is dropped.
			if (e1.startsWith("Response failed, error buffer")){
				GameSpecific.sendCallBack("utilObj.stopSyncs", "");
			}
			return;
		}


		// the depth uniform warning is only reported once
		if (e1.startsWith("cocos2d: warning: Uniform not found: depth")){
			uniformError = 1;
		}

		// Keeps only the text after the first "assets/", so "/x/assets/src/main.js:12" becomes
		// "src/main.js:12".
		int n = e1.indexOf("assets/");
		if (n != -1){
			n += 7; //assets/ is of 7 characters.
			e1 = e1.substring(n);
		}

		trackCounter(refId, event, e1, e2, e3, e4, e5, value, label);

		// Even version codes report under jsError and odd ones under jsErrorStaging.
		if (PSUtil.getVersionCode() % 2 == 0){
			Analytics.syncFirebaseEvent("jsError",PSUtil.getBuildVersion()+" "+e1);
		} else {
			Analytics.syncFirebaseEvent("jsErrorStaging",PSUtil.getBuildVersion()+" "+e1);
		}

		try {
			Util.sendJSCallbackBeforeJSInit("safeModeHandlerObj.handleJsError", sanitizeTrackingFields(e1));
		}
		catch (Exception e9){
			Analytics.logException(e9);

		}
		
		try {
			// The alert shows only when the flag equals 1; any failure here is ignored.
			if(GameSpecific.shouldShowJSErrorAlert() == 1)
				PSUtil.showAlert("JS Error", e1);
		} catch (Exception e9){
		}


	}

	/**
	 * Unlike trackCounter, fields are neither null-checked nor sanitized; a null refId throws at
	 * refId.equals, and the catch logs it.
	 */
	public static void  trackCounterImmediate (String refId, String event, String e1, String e2 , String e3  , String e4 , String e5 , String value , String label)
	{
		try
		{
			String msg = refId + ":" + event + ":" + e1 + ":" + e2 + ":" + e3 + ":" + e4 + ":" + e5 + ":" + value + ":" + label;

			String psId = "";

			long currentTimestamp = PSUtil.getCurrentTimestamp();
			String key = msg + ":" + currentTimestamp;

			if(trackingMap.get(key) != null){
				"Not Sending back:".concat(msg);
				return;
			}

			trackingMap.put(key, true);

			HashMap<String, String> payload = new HashMap<String, String>();
			JSONObject obj = new JSONObject();
			obj.put("c", "track");
			obj.put("a", "sync");
			JSONObject data = new JSONObject();

			String trackingRefId = "";
			try
			{
				user = User.get();
				trackingRefId = user.getTrackingRefId() + "";
				psId = user.getPsId() + "";
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Only first_launch may go out without a trackingRefId, using the placeholder; any
			// other event is dropped without notice.
			if (refId.equals("first_launch") && trackingRefId.isEmpty()){
				trackingRefId = "dummy_refid";
			} else {
				// don't send other tracking till you get trackingRefId
				if (trackingRefId.isEmpty())
					return;
			}


			data.put("tid", "1");
			data.put("gid", "41");
			data.put("cli", "0");
			data.put("or", "1");
			data.put("rid", trackingRefId);
			data.put("gps", psId);
			// Starts with trackingRefId, adds the version code and timestamp after e5, puts label
			// before value (the reverse of msg), and ends with ":^".
			data.put("tr", trackingRefId+":"+refId+":"+event+":"+e1+":"+e2+":"+e3+":"+e4+":"+e5+":"+PSUtil.getVersionCode()+":"+currentTimestamp+":"+label+":"+value + ":^");
			obj.put("d", data);
			payload.put("data", obj.toString());
			// A new Controller is built for each call, with the shared context passed through the
			// static setContext.
			trackController = new Controller("https://tracking-service.example/tracking/rest");
			Controller.setContext(context);
			trackController.sendHttpRequest("track","sync", payload);

		}
		catch (Exception e)
		{
			Analytics.logException(e);
		}
	}

	/**
	 * Sends through the JS layer once platform init is complete, otherwise immediately over HTTP,
	 * where records without a trackingRefId are dropped.
	 */
	public static void trackCounterNative(String refId, String event, String e1, String e2, String e3, String e4, String e5, String value, String label) {

		String msg3 = "this is force update tracking "+refId+" "+event+" "+e1 +" "
				+e2+" "+e3+" "+e4 +" "+e5+" "+ value+" "+ label;
		if(GameSpecific.platformInitCompleted()){
			trackCounter(refId, event, e1, e2, e3, e4, e5, value, label);
		} else {
			trackCounterImmediate(refId, event, e1, e2, e3, e4, e5, value, label);
		}
	}

	/**
	 * Same checks, dedup and delay as trackCounter, but the target is the latency handler.
	 */
	public static void trackLatency(String refId, String event, String e1, String e2, String e3, String e4, String e5, String value, String label)
	{
		if (refId == null || refId.isEmpty())
			return;

		try
		{
			if (event == null) event = "";
			if (e1 == null) e1 = "";
			if (e2 == null) e2 = "";
			if (e3 == null) e3 = "";
			if (e4 == null) e4 = "";
			if (e5 == null) e5 = "";
			if (value == null) value = "0";
			if (label == null) label = "";

			final String msg = refId + ":" + sanitizeTrackingFields(event) + ":" + sanitizeTrackingFields(e1) + ":" + sanitizeTrackingFields(e2) + ":" + sanitizeTrackingFields(e3) + ":" + sanitizeTrackingFields(e4) + ":" + sanitizeTrackingFields(e5) + ":" + sanitizeTrackingFields(value) + ":" + sanitizeTrackingFields(label);

			String key = msg + ":" + PSUtil.getCurrentTimestamp();

			if(trackingMap.get(key) != null){
				"Not Sending back:".concat(msg);
				return;
			}

			trackingMap.put(key, true);

			"Sending back:".concat(msg);


			if(!GameSpecific.platformInitCompleted()) {
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
							GameSpecific.sendCallBack("trackObj.processNativeLatencyTracking", msg);
					}
				}, 20000);
			} else {
					GameSpecific.sendCallBack("trackObj.processNativeLatencyTracking", msg);
			}
		}
		catch (Exception e)
		{
			Analytics.logException(e);
		}
	}

	public int getNumEntries()
	{
		return trackingData.size();
	}

	/**
	 * Returns the field itself, so changes by a caller alter the queue and what save writes next.
	 */
	public CopyOnWriteArrayList<JSONObject> getTrackingData()
	{
		return trackingData;
	}

	/**
	 * A value of 0 means not read yet, so after a failed lookup, including a null context, the
	 * next call tries again.
	 */
	public int getVersionCode()
	{
		if (versionCode == 0)
		{
			try
			{
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			}
			catch (Exception e)
			{
				versionCode = 0;
			}
		}

		return versionCode;
	}

	/**
	 * Stores only each entry's data, without its trackId, because load numbers entries again;
	 * returns false if any step throws, such as an entry with no data key.
	 */
	public boolean save()
	{
		try
		{
			JSONObject finalStorage = new JSONObject();
			Iterator<JSONObject> iter = trackingData.iterator();
			JSONArray arr = new JSONArray();
			while (iter.hasNext())
			{
				JSONObject elem = iter.next();
				//storing just the data not the trackId as it is useless to store the tracking ids in local storage
				arr.put(elem.getJSONObject(DATA));
			}

			finalStorage.put(DATA, arr);
			finalStorage.put("lastSync", lastSync);
			finalStorage.put("origin", origin);
			finalStorage.put("trackingIndex", trackingIndex);
			GameSpecific.saveToLocalStorage(Constants.NATIVE_TRACK_FILE, finalStorage.toString());
		}
		catch (Exception e)
		{
			Analytics.logException(e);
			return false;
		}

		return true;
	}

	public void syncTracking()
	{
		syncPendingTracking(false, false);
	}

	public void syncPendingTracking(boolean useLastData, boolean nowait)
	{


	}



}
