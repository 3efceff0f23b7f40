/*
 * Keeps one process-wide set of notification and bookkeeping values that round-trips through a
 * JSON string in local storage. Flags.setContext must run before get(), which creates the single
 * instance on first use and reloads it from storage on every call. Callers change values through
 * setters and then call save, which writes every persisted field plus a fresh lastWrite stamp;
 * updateCpuUsage runs that load, change and save cycle itself. showScreen, showScreenQuestId and
 * friendsFetched live only in memory and are never part of the stored JSON.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import org.json.JSONObject;

public class Flags {
	/**
	 * Single shared instance, created lazily by get() and never reset.
	 */
	private static Flags flags;
	private static Context context;

	private int showScreen = -1;
	private long lastWrite = 0;
	private long lastProcessing = 0;
	private long lastDailyNotif = 0;
	private long lastSenderNotif = 0;
	private String tryReferrer = "";
	private String showScreenQuestId = "";
	private int lastCpuUsage = 0;
	private String wInfo = null; 
	private boolean friendsFetched = false;
	
	private int morningNotifInd = 0;
	private int eveningNotifInd = 0;
	
	private long lastEarlyEveningNotif = 0;
	private long lastEODNotif = 0;
	
	private Flags() {

	}

	/**
	 * load runs on every call, so persisted fields that were changed but not yet saved are
	 * replaced by the stored values whenever the stored data parses; save before calling get()
	 * again.
	 */
	public static Flags get() throws Exception {
		if(context == null) {
			throw new Exception("Flags context must be initialized before asking for flags object.");
		}

		if (flags == null) {
			flags = new Flags();
		}

		flags.load();
		return flags;
	}


	public static void setContext(Context context) {
		Flags.context = context;
	}
	
	public int getEveningNotifInd() {
		return eveningNotifInd;
	}

	public long getLastDailyNotif() {
		return lastDailyNotif;
	}
	
	public long getLastEODNotif() {
		return lastEODNotif;
	}
	
	public long getLastEarlyEveningNotif() {
		return lastEarlyEveningNotif;
	}

	public long getLastSenderNotif() {
		return lastSenderNotif;
	}
	
	public int getMorningNotifInd() {
		return morningNotifInd;
	}
	public int getShowScreen() {
		return showScreen;
	}
	public String getShowScreenQuestId() {
		return showScreenQuestId;
	}

	/**
	 * Keys are read in this order, and getLong, getInt and getString throw on a missing or
	 * mistyped key. A stored object without "lastCpuUsage" therefore leaves the five fields before
	 * it updated and the rest unchanged, and the method returns false. Unparseable data fails at
	 * the JSONObject constructor and changes nothing.
	 */
	public boolean load() {
		String data = "";
		try {
			data = GameSpecific.loadFromLocalStorage(Constants.NATIVE_FLAGS_FILE);
			JSONObject json = new JSONObject(data);
			
			lastDailyNotif = json.getLong("lastDailyNotif");
			lastSenderNotif = json.getLong("lastSenderNotif");
			lastProcessing = json.getLong("lastProcessing");
			lastWrite = json.getLong("lastWrite");
			tryReferrer = json.getString("tryReferrer");
			lastCpuUsage = json.getInt("lastCpuUsage");
			morningNotifInd = json.getInt("morningNotifInd");
			eveningNotifInd = json.getInt("eveningNotifInd");
			lastEarlyEveningNotif = json.getLong("lastEarlyEveningNotif");
			lastEODNotif = json.getLong("lastEODNotif");
			wInfo = json.getString("wInfo");
			return true;
		} catch (Exception e) {
			Log.e("crosswordjam2", "No data for flags yet." + data);
			return false;
		}
	}


	/**
	 * The argument is stored under "wInfo" exactly as given and is also sent as a tracking label;
	 * the wInfo field is not touched. lastWrite is stamped just before serialising. Any exception
	 * is logged through Analytics and reported as false.
	 */
	public boolean save(String wInfo) {
		JSONObject json = new JSONObject();

		try {
			json.put("lastDailyNotif", getLastDailyNotif());
			json.put("lastSenderNotif", getLastSenderNotif());
			json.put("lastProcessing", lastProcessing);
			json.put("tryReferrer", tryReferrer);
			json.put("lastCpuUsage", lastCpuUsage);
			json.put("morningNotifInd", morningNotifInd);
			json.put("eveningNotifInd", eveningNotifInd);
			json.put("lastEarlyEveningNotif", lastEarlyEveningNotif);
			json.put("lastEODNotif", lastEODNotif);
			json.put("wInfo", wInfo);
			lastWrite = Util.getCurrentTimestampMs();
			json.put("lastWrite", lastWrite);
			Track.trackCounter("debug", "nf", "write", wInfo, "", "", "", "", "");
			GameSpecific.saveToLocalStorage(Constants.NATIVE_FLAGS_FILE, json.toString());
		} catch (Exception e) {
			Analytics.logException(e);
			return false;
		}
		return true;
	}

	public void setEveningNotifInd(int eveningNotifInd) {
		this.eveningNotifInd = eveningNotifInd;
	}

	public void setFriendsFetched(boolean friendsFetched) {
		this.friendsFetched = friendsFetched;
	}

	public void setLastDailyNotif(long lastDailyNotif) {
		this.lastDailyNotif = lastDailyNotif;
	}
	
	public void setLastEODNotif(long lastEODNotif) {
		this.lastEODNotif = lastEODNotif;
	}
	
	public void setLastEarlyEveningNotif(long lastEarlyEveningNotif) {
		this.lastEarlyEveningNotif = lastEarlyEveningNotif;
	}

	public void setLastSenderNotif(long lastSenderNotif) {
		this.lastSenderNotif = lastSenderNotif;
	}

	public void setMorningNotifInd(int morningNotifInd) {
		this.morningNotifInd = morningNotifInd;
	}

	public void setShowScreen(int showScreen) {
		this.showScreen = showScreen;
	}

	public void setShowScreenQuestId(String showScreenQuestId) {
		this.showScreenQuestId = showScreenQuestId;
	}

	public void setTryReferrer(String tryReferrer) {
		this.tryReferrer = tryReferrer;
	}

	public void updateCpuUsage() {
		// Reloading first means the save below writes back the latest stored values of the other
		// fields rather than whatever this instance held.
		load();
		float usage = Util.readCpuUsage();
		// The reading is scaled by 100 and rounded to the nearest int; for example 0.237 becomes
		// 23.7, which is stored as 24.
		int round = Math.round(usage * 100);
		lastCpuUsage = round;
		save("flags");
	}

}
