/*
 * Holds the player's identity and profile, read from the user data file in local storage into a
 * singleton created lazily. get needs setContext first and reloads the file once
 * setUserDataUpdated has flagged a change; the id getters also reload whenever their field is
 * empty. Missing syncId, xpromoId and trackingRefId fall back to refId, and gpsid falls back to
 * trackingRefId. The update and privacy methods send small JSON objects to the JS layer or to a
 * Flutter module.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;

import org.json.JSONObject;

public class User 
{
	private static Context context;
	private static User user;
	private String refId = "";
	private String syncId = "";
	private String trackingRefId = "";
	private String gpsid = "";
	private String xpromoId = "";
	private String name = "";
	private String email = "";
	private String gender = "";
	private String fbid = "";	
	private String isPayer = "0";
	private String curDevice = "";
	private String deviceId = "";
	private String deviceHash = "";
	private String infoHash = "";
	private String gameUserInfoHash = "";
	private String xpromoHash = "";
	private String created = "";
	/**
	 * Set to true by load when the file has no contents; nothing in this class sets it back to
	 * false.
	 */
	public static boolean isFirstLaunch = false;
	private String chosenName = "";
	private String chosenEmail = "";
	public static boolean isUserDataUpdated = false;

	private User () 
	{	
	}
	
	/**
	 * Throws without a context; even if load fails, the User is still returned, holding default
	 * field values.
	 */
	public static User get () throws Exception
	{
		if (context == null)
			throw new Exception("User context must be initialized before asking for user object.");
		
		if (user == null)
		{
			user = new User();
			user.load();
			isUserDataUpdated = false;
		}

		if(isUserDataUpdated) {
			user.load();
			isUserDataUpdated = false;
		}
		return user;	
	}

	/**
	 * Reads the static user directly rather than through get, so a User must already exist. The
	 * "refId" key carries getPsId, meaning the refId field.
	 */
	public static HashMap<String, String> getBaseMap() {
		HashMap<String, String> payload = new HashMap<>();
		String facebookAccessToken = FacebookWrapper.getAccessToken();
		payload.put("refId", user.getPsId());
		payload.put("syncId", user.getSyncId());
		payload.put("xpromoId", user.getXpromoId());
		payload.put("trackingRefId", user.getTrackingRefId());
		payload.put("name", user.getName());
		payload.put("email", user.getEmail());
		payload.put("gender", user.getGender());
		payload.put("fbid", user.getFbid());
		payload.put("fbAccessToken", facebookAccessToken);
		payload.put("curDevice", user.getCurDevice());
		payload.put("deviceId", user.getDeviceId());
		payload.put("infoHash", user.getInfoHash());
		payload.put("deviceHash", user.getDeviceHash());
		payload.put("gi", user.getGameUserInfoHash());
		payload.put("xh", user.getXpromoHash());

		payload.put("createdAt", user.getCreated());
		return payload;
	}

    /**
     * Skips get when a user exists, so a reload flagged by setUserDataUpdated is not applied here.
     */
    public static User getInstance() throws Exception{
        if(user != null){
            return user;
        }

        return get();
    }

    /**
     * Uses getRefId, which returns syncId; with no user and tier 3 the token is "unknown_3_"
     * followed by the timestamp.
     */
    public static String getPurchaseToken(int coinTier){
    	String token = "unknown";
    	if(user != null){
    		token = user.getRefId();
		}
		return token + '_' + coinTier + '_' + PSUtil.getCurrentTimestamp() ;
	}
	
	public static boolean isContextSet ()
	{
		return context != null;
	}
	
	/**
	 * refId, name, email, gender, fbid, curDevice, deviceHash, infoHash and created are required,
	 * and a missing one makes getString throw; load then returns false and keeps the fields
	 * already set. Null contents also fail to parse.
	 */
	private boolean load ()
	{
		try
		{
            String contents = GameSpecific.loadFromLocalStorage(Constants.USER_DATA_FILE);
            if(contents == null){
				isFirstLaunch = true;
			}
            JSONObject user_object = new JSONObject(contents);
			refId = user_object.getString("refId");						
			name = user_object.getString("name");				
			email = user_object.getString("email");					
			gender = user_object.getString("gender");					
			fbid = user_object.getString("fbid");
			curDevice = user_object.getString("curDevice");

			if (user_object.has("deviceId"))
				deviceId = user_object.getString("deviceId");

			deviceHash = user_object.getString("deviceHash");
			infoHash = user_object.getString("infoHash");
			created = user_object.getString("created");

			if (user_object.has("gi"))
				gameUserInfoHash = user_object.getString("gi");

			if (user_object.has("xh"))
				xpromoHash = user_object.getString("xh");

			// trackingRefId is resolved before gpsid because gpsid's fallback reads it.
			if (user_object.has("trackingRefId"))
				trackingRefId = user_object.getString("trackingRefId");					
			else
				trackingRefId = refId;

			if (user_object.has("chosenName"))
				chosenName = user_object.getString("chosenName");
			if (user_object.has("chosenEmail"))
				chosenEmail = user_object.getString("chosenEmail");
			
			if (user_object.has("isPayer"))
				isPayer = user_object.getString("isPayer");

			if (user_object.has("syncId"))
				syncId = user_object.getString("syncId");					
			else
				syncId = refId;

			if (user_object.has("xpromoId"))
				xpromoId = user_object.getString("xpromoId");					
			else
				xpromoId = refId;

			if (user_object.has("gpsid"))
				gpsid = user_object.getString("gpsid");					
			else
				gpsid = trackingRefId;


			// Reached only when every required key parsed.
			Analytics.setUserId(trackingRefId, refId);
		}
		catch (Exception e)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * If a put throws, the partly filled object is still sent to Flutter.
	 */
	public static void showPrivacy(String admobTag, String refId, String trackingRefId, String cc, String su, String law){
		JSONObject obj = new JSONObject();
		try {
			obj.put("route","privacy");
			obj.put("theme", admobTag);
			obj.put("r", refId);
			obj.put("tr", trackingRefId);
			obj.put("g", "41");
			obj.put("c", "0");
			obj.put("cc", cc);
			obj.put("su", su);
			obj.put("law", law);
		}
		catch(Exception e){

		}

		FlutterBridge.sendDataToFlutterModule(obj.toString(), true, true);
	}

	public void acceptPrivacyPolicy(){

		JSONObject obj = new JSONObject();

		GameSpecific.sendCallBack("userObj.acceptPrivacyPolicy", obj.toString());
	}
	
	public static void setContext (Context cn)
	{
		context = cn;
	}

	public static void setUserDataUpdated(){
		isUserDataUpdated = true;
	}
	
	/**
	 * Returns syncId, not the refId field, which getPsId returns; when load fails, the empty value
	 * comes back and each later call reads the file again.
	 */
	public String getRefId () 
	{
		if (syncId == null || syncId.equals(""))
			this.load();
			
		return syncId;
	}

	public String getSyncId ()
	{
		if (syncId == null || syncId.equals(""))
			this.load();

		return syncId;
	}

	public String getPsId ()
	{
		if (refId == null || refId.equals(""))
			this.load();

		return refId;
	}


	public String getXpromoId ()
	{
		if (xpromoId == null || xpromoId.equals(""))
			this.load();

		return xpromoId;
	}

	public String getTrackingRefId ()
	{
		if (trackingRefId == null || trackingRefId.equals(""))
			this.load();

		return trackingRefId;
	}

	public String getName () 
	{
		return name;
	}
	
	public String getEmail ()
	{
		return email;
	}

	public String getGender () 
	{
		return gender;
	}

	public String getFbid () 
	{
		return fbid;
	}

	public String getIsPayer () 
	{
		return isPayer;
	}

	public String getCurDevice () 
	{
		return curDevice;
	}

	public String getDeviceId ()
	{
		return deviceId;
	}

	public String getDeviceHash ()
	{
		return deviceHash;
	}

	public String getInfoHash ()
	{
		return infoHash;
	}

	public String getGameUserInfoHash () {
		return gameUserInfoHash;
	}

	public String getXpromoHash ()
	{
		return xpromoHash;
	}

	public String getCreated() 
	{
		return created;
	}

	public String getChosenName()
	{
		return chosenName;
	}

	public String getChosenEmail()
	{
		return chosenEmail;
	}
	

	public void updateChosenCountry(String chosenCountry)
	{
		JSONObject dataMap = new JSONObject();
		try
		{
			dataMap.put("cc", chosenCountry);
		}
		catch (Exception e)
		{
		}
		GameSpecific.sendCallBack("userObj.updateChosenCountry", dataMap.toString());
	}
	public void updateAgeRange(String cmin, String cmax)
	{
		JSONObject dataMap = new JSONObject();
		try
		{
			dataMap.put("cmin", cmin);
			dataMap.put("cmax", cmax);
		}
		catch (Exception e)
		{
		}
		GameSpecific.sendCallBack("userObj.updateAgeRange", dataMap.toString());
	}
	public void updateNameEmail(String cn, String ce)
	{
		// Kept in memory only and not written to the user file here, so a later load may replace
		// them with stored values.
		this.chosenName = cn;
		this.chosenEmail = ce;

		JSONObject dataMap = new JSONObject();
		try
		{
			dataMap.put("cn", cn);
            dataMap.put("ce", ce);
		}
		catch (Exception e)
		{
		}
		GameSpecific.sendCallBack("userObj.updateNameEmail", dataMap.toString());
	}
}
