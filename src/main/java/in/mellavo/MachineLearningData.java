/*
 * Keeps a JSON record of player metrics, persists it to a local storage file and uploads it as one
 * caret-separated string. Its array fields hold one slot per day of a seven-day ring. syncMLData
 * reloads the record through load, flattens it with getMLData and getOrderedList, saves it and
 * posts it. updateIndexes then advances the ring by the days since lastUpdatedDate, calling
 * setMLData for each elapsed day. Every method shares the static lastUpdatedIndex, lastUpdatedDate
 * and mlObj, so load must succeed before the others can use mlObj.
 */
package in.mellavo;

import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MachineLearningData {

	private static String lastUpdatedDate;
	private static int lastUpdatedIndex;
	private static JSONObject mlObj;
	private static boolean isLoaded;
	public static Controller mlDataController;
	
	/**
	 * Returns whole days from the midnight that starts lastUpdatedDate to now, truncated by
	 * toDays, so 30 hours later gives 1. A null or unparseable date is logged and gives 0, which
	 * updateIndexes treats as no day passed.
	 */
	public static long getDiffDays() {
		long diffDays = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd yyyy");
			Date date=  (Date)formatter.parse(lastUpdatedDate);
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTime(date);;
	        long time1 = calendar.getTimeInMillis();
	        
	        Calendar cal = Calendar.getInstance();
	        long time2 = cal.getTimeInMillis();
	        
	        long diff = time2 - time1;
	        long diffHrs = TimeUnit.MILLISECONDS.toDays(diff);
	        diffDays = (long) diffHrs;
	        
		} catch(Exception e) {
			Util.log("ml data log: exception while getting diff days " + e.getMessage());
			Analytics.logException(e);
			e.printStackTrace();
		}
        return diffDays;
	}
	
	public static void incMLData(String objString) {
		
	}
	
	/**
	 * Output order is refId, the tag v3, game id 41, daysSinceInstall and totalMem, then each
	 * array field, then the location, install and device strings, each followed by '^'. A missing
	 * string field becomes empty, so positions stay fixed. A missing daysSinceInstall throws, and
	 * the catch returns whatever was appended before it.
	 */
	public static String getMLData() {
		StringBuilder mlData = new StringBuilder();
		try {
			String refId = "";
			String countryCode = "", trackingClient = "", installNetwork = "", installCampaign = "";
			String subDivision = "", city = "", deviceModel = "", installAdGroup = "", installCreative = "";
			if(mlObj.has("refId")) {
				refId = mlObj.getString("refId");
			}
			if(mlObj.has("countryCode")) {
				countryCode = mlObj.getString("countryCode");
			}
			if(mlObj.has("subDivision")) {
				subDivision = mlObj.getString("subDivision");
			}
			if(mlObj.has("city")) {
				city = mlObj.getString("city");
			}
			if(mlObj.has("installNetwork")) {
				installNetwork = mlObj.getString("installNetwork");
			}
			if(mlObj.has("installCampaign")) {
				installCampaign = mlObj.getString("installCampaign");
			}
			if(mlObj.has("installAdGroup")) {
				installAdGroup = mlObj.getString("installAdGroup");
			}
			if(mlObj.has("installCreative")) {
				installCreative = mlObj.getString("installCreative");
			}
			if(mlObj.has("trackingClient")) {
				trackingClient = mlObj.getString("trackingClient");
			}
			if(mlObj.has("deviceModel")) {
				deviceModel = mlObj.getString("deviceModel");
			}
			mlData.append(refId).append("^").append("v").append(3).append("^").append(41).append("^");
			mlData.append(mlObj.getInt("daysSinceInstall")).append("^").append(mlObj.get("totalMem")).append("^");
			// Arrays appear in the order keys() yields them, and an empty array adds nothing, not
			// even a separator.
			Iterator<String> iterMLObj = mlObj.keys();
			while(iterMLObj.hasNext()) {
				String key = iterMLObj.next();
				if(mlObj.get(key) instanceof org.json.JSONArray) {
					mlData.append(getOrderedList(mlObj.getJSONArray(key)));
				}
			}
			mlData.append(countryCode).append("^").append(subDivision).append("^").append(city).append("^");
			mlData.append(installNetwork).append("^").append(installCampaign).append("^");
			mlData.append(installAdGroup).append("^").append(installCreative).append("^");
			mlData.append(trackingClient).append("^").append(deviceModel).append("^");
		} catch(Exception e) {
			Util.log("ml data log: exception while resetting data " + e.getMessage());
			Analytics.logException(e);
			e.printStackTrace();
		}
		Util.log("ml data log: get data java: the data got is: " + mlData.toString());
		return mlData.toString();
	}
	
	/**
	 * Starts a fresh day at ring slot index: every array field gets 0 there and hourOfDay gets the
	 * current hour. The four balance fields copy their previous slot, so balances carry over while
	 * counters restart.
	 */
	public static void setMLData(int index) {
		try {
			lastUpdatedIndex = index;
			mlObj.put("lastUpdatedIndex", index);
			// set all array parameters to default "0"
			Iterator<String> iterJson = mlObj.keys();
			String key = "";
			while(iterJson.hasNext()) {
				key = iterJson.next();
				// put at an index past the end grows the array and pads the gap with nulls.
				if(mlObj.get(key) instanceof org.json.JSONArray) {
					((JSONArray)mlObj.get(key)).put(index, 0);
				}
			}
			if(mlObj.has("hourOfDay")) {
				Calendar cal = Calendar.getInstance();
				((JSONArray)mlObj.get("hourOfDay")).put(index, cal.get(Calendar.HOUR_OF_DAY));
			}
			// get throws when hourOfDay is absent, which ends the method after the zeroing above.
			int len = ((JSONArray)mlObj.get("hourOfDay")).length();
			// set current values for same as the previous value
			int prevIndex = index > 0 && index <= 6 ? index - 1 : len - 1;
			// The previous slot is index-1 for slots 1 to 6 and wraps to the last slot for 0, so
			// with seven slots, slot 0 copies from slot 6.
			if(len > 1 && prevIndex >= 0) {
				if(mlObj.has("coinBalance")) {
					int prevCoins = ((JSONArray)mlObj.get("coinBalance")).getInt(prevIndex);
					((JSONArray)mlObj.get("coinBalance")).put(index, prevCoins);
				}
				if(mlObj.has("spinsBalance")) {
					int prevSpins = ((JSONArray)mlObj.get("spinsBalance")).getInt(prevIndex);
					((JSONArray)mlObj.get("spinsBalance")).put(index, prevSpins);
				}
				if(mlObj.has("numberOfPuzzlesLeftInCountry")) {
					int prevLeftInCountry = ((JSONArray)mlObj.get("numberOfPuzzlesLeftInCountry")).getInt(prevIndex);
					((JSONArray)mlObj.get("numberOfPuzzlesLeftInCountry")).put(index, prevLeftInCountry);
				}
				if(mlObj.has("numberOfPuzzlesLeftForEOC")) {
					int prevLeftEOC = ((JSONArray)mlObj.get("numberOfPuzzlesLeftForEOC")).getInt(prevIndex);
					((JSONArray)mlObj.get("numberOfPuzzlesLeftForEOC")).put(index, prevLeftEOC);
				}
			}
		} catch(Exception e) {
			Util.log("ml data log: exception while resetting data " + e.getMessage());
			Analytics.logException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Uploads the stored record first, then moves the ring to today. syncMLData reloads mlObj from
	 * storage, so the changes made here stay in memory until saveMLData runs.
	 */
	public static void updateIndexes() {
		syncMLData(); // update previous
		try {
			// reset current data if lastUpdatedIndex is not there.
			if(lastUpdatedIndex == -1 || lastUpdatedDate == null || lastUpdatedDate.equals("null")) {
				// A missing index or date, including a date saved as the string "null", restarts
				// the ring at slot 0.
				setMLData(0);
			} else {
				// update data based on days diff
				long diffDays = getDiffDays();
				if(diffDays > 0) {
					// Seven days already reaches every slot of the ring, so larger gaps are
					// capped.
					diffDays = diffDays > 7 ? 7 : diffDays;
					// rem is today's slot, and flag marks that the walk must pass slot 6 and wrap
					// before it may stop. For example, last 5 with 3 days gives rem 1 and flag
					// true, so slots 6, 0 and 1 are reset. Last 6 with 2 days gives rem 1 and flag
					// false, so slots 0 and 1 are reset.
					long rem = (lastUpdatedIndex + diffDays)%7;
					boolean flag = rem <= lastUpdatedIndex%7 && lastUpdatedIndex != 6 ? true : false;
					int i = (lastUpdatedIndex + 1)%7;
					// walk the week ring up to and including the target index
					while(true) {
						setMLData(i);
						if(!flag && i >= rem) break;
						if(i==6) flag = false;
						i = (i+1)%7;
					}
				}
				Util.log("ml data log: updating data and lastUpdatedIndex " + lastUpdatedDate + " " + lastUpdatedIndex);
			}
			SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd yyyy");
			lastUpdatedDate =  formatter.format(Calendar.getInstance().getTime());
			mlObj.put("lastUpdatedDate", lastUpdatedDate);
		} catch(Exception e) {
			Util.log("ml data log: exception while updating indexes" + e.getMessage());
			Analytics.logException(e);
			e.printStackTrace();
		}
	}
	
	public static void saveMLData() {
		GameSpecific.saveToLocalStorage(Constants.MACHINE_LEARNING_DATA_FILE, mlObj.toString());
	}
	
	/**
	 * Returns false when the file is absent or fails to parse, and a parse failure leaves mlObj as
	 * it was. Index and date are overwritten only when the record holds them.
	 */
	public static boolean load() {
		boolean isLoaded = true;
		try {
			String data = GameSpecific.loadFromLocalStorage(Constants.MACHINE_LEARNING_DATA_FILE);
			if(data == null) return false;
			mlObj = new JSONObject(data);
			if(mlObj.has("lastUpdatedIndex")) {
				lastUpdatedIndex = mlObj.getInt("lastUpdatedIndex");
			}
			if(mlObj.has("lastUpdatedDate")) {
				lastUpdatedDate = mlObj.getString("lastUpdatedDate");
			}
		} catch(Exception e) {
			Util.log("ml data log: No data for ml yet." + e.getMessage());
			Analytics.logException(e);
			e.printStackTrace();
			isLoaded = false;
		}
		return isLoaded;
	}
	
	/**
	 * Posts a mlData/save request whose data parameter is the envelope {c, a, d:{gameId, env,
	 * data}}, with env picked by Util.isStaging. The record is written back to storage before
	 * sending, and each call builds a new Controller.
	 */
	public static void syncMLData() {
		HashMap<String, String> params = new HashMap<String, String>();
		if(load()) {
			try {
				String env = Util.isStaging() ? "staging" : "prod";
				JSONObject infoJSON = new JSONObject();
				infoJSON.put("gameId", "41");
				infoJSON.put("env", env);
				infoJSON.put("data", getMLData());
				
				JSONObject paramsJSON = new JSONObject();
				paramsJSON.put("c", "mlData");
				paramsJSON.put("a", "save");
				paramsJSON.put("d", infoJSON);
				
				params.put("data", paramsJSON.toString());
				// save to local storage
				saveMLData();
				mlDataController = new Controller("https://prod.studio.example/login/rest");
				mlDataController.sendHttpRequest("mlData", "save", params);
			} catch(Exception e) {
				Util.log("ml data log: json exception" + e.getMessage());
				Analytics.logException(e);
				e.printStackTrace();
			}
		} else {
			Log.e("crosswordjam2", "ml data log: unable to load file");
		}
	}
	
	/**
	 * Only failures are logged, and the response body is not read.
	 */
	public static void respHandler(String url, JSONObject response, Boolean success) {
		if(!success) {
			Log.e("crosswordjam2", "ml data log: request failure");
		}
	}
	
	/**
	 * Joins the slots with ':' starting just after lastUpdatedIndex, so the latest slot comes
	 * last, then appends '^'. For example, seven slots and lastUpdatedIndex 2 give slots
	 * 3,4,5,6,0,1,2. A failing element stops the join, but the partial list still ends in '^'.
	 */
	private static String getOrderedList(JSONArray jsArr) {
		int len = jsArr.length();
		if(len == 0) {
			return "";
		} else {
			int index = (lastUpdatedIndex + 1)%len;
			StringBuilder orderedSB = new StringBuilder();
			try {
				for(int i=0;i < len;i++) {
					orderedSB.append(jsArr.getString(index));
					if(i < len-1) {
						orderedSB.append(":");
					}
					index = (index+1)%len;
				}
			} catch(Exception e) {
				Util.log("ml data log: exception while forming ordered list " + e.getMessage());
				Analytics.logException(e);
				e.printStackTrace();
			}
			orderedSB.append("^");
			return orderedSB.toString();
		}
	}

}
