/*
 * Mutable holder for the text, icons and identifiers of one notification. It is built with
 * defaults from app resources, adjusted through setters, and then read back through getters.
 */
package in.mellavo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.mellavo.crosswordjam2.R;

class NotificationParams {
	
	private Context context;
	/**
	 * Captured once in the constructor, so the resource-id setters resolve against the context
	 * given then.
	 */
	private Resources resources;
	private String notifName;
	private String trackDay;
	private String title;
	private String bigViewMessage;
	private String smallViewMessage;
	private String actionText;
	private Bitmap largeIcon;
	private Bitmap smallIcon;
	private Bitmap logo;
	private int smallLayoutId;
	private int alarmNo;
	private int notifType;
	private boolean isNewNotif;
	private String dayType; 
	
	/**
	 * Defaults are the game name as title, the play string as action text, notif_small as layout,
	 * trackDay from AlarmReceiver, isNewNotif true and an empty dayType. notifName and both
	 * messages stay null, and alarmNo and notifType stay 0, until set.
	 */
	public NotificationParams(Context context) {
		this.context = context;
		resources = context.getResources();
		trackDay = AlarmReceiver.getTrackDay();
		title = context.getResources().getString(R.string.game_name);
		actionText = context.getResources().getString(R.string.action_play);
		smallLayoutId = R.layout.notif_small;
		isNewNotif = true;
		// All three icons are decoded eagerly, and smallIcon and logo both start from the same
		// drawable, decoded separately.
		largeIcon = BitmapFactory.decodeResource(resources, R.drawable.compass_word);
		smallIcon = BitmapFactory.decodeResource(resources, R.drawable.notif_game_icon);
		logo = BitmapFactory.decodeResource(resources, R.drawable.notif_game_icon);
		dayType = "";
	}

	public String getActionText() {
		return actionText;
	}

	public int getAlarmNo() {
		return alarmNo;
	}

	public String getBigViewMessage() {
		return bigViewMessage;
	}

	public String getDayType() {
		return dayType;
	}

	public Bitmap getLargeIcon() {
		return largeIcon;
	}

	public Bitmap getLogo() {
		return logo;
	}

	public String getNotifName() {
		return notifName;
	}

	public int getNotifType() {
		return notifType;
	}

	public Bitmap getSmallIcon() {
		return smallIcon;
	}

	public int getSmallLayoutId() {
		return smallLayoutId;
	}

	public String getSmallViewMessage() {
		return smallViewMessage;
	}

	public String getTitle() {
		return title;
	}

	public String getTrackDay() {
		return trackDay;
	}

	public boolean isNewNotif() {
		return isNewNotif;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	/**
	 * Each int overload treats its argument as a resource id and stores the looked-up string or
	 * bitmap, not the number.
	 */
	public void setActionText(int actionTextResId) {
		this.actionText = resources.getString(actionTextResId);
	}

	public void setAlarmNo(int alarmNo) {
		this.alarmNo = alarmNo;
	}

	public void setBigViewMessage(String bigViewMessage) {
		this.bigViewMessage = bigViewMessage;
	}

	public void setBigViewMessage(int messageResId) {
		this.bigViewMessage = resources.getString(messageResId);
	}

	public void setDayType(String dayType) {
		this.dayType = dayType;
	}

	public void setLargeIcon(Bitmap largeIcon) {
		this.largeIcon = largeIcon;
	}

	/**
	 * BitmapFactory.decodeResource returns null when the resource cannot be decoded as an image,
	 * and that null is stored.
	 */
	public void setLargeIcon(int largeIconResId) {
		this.largeIcon = BitmapFactory.decodeResource(resources, largeIconResId);
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}

	public void setLogo(int logoResId) {
		this.logo = BitmapFactory.decodeResource(resources, logoResId);
	}

	public void setNewNotif(boolean isNewNotif) {
		this.isNewNotif = isNewNotif;
	}

	public void setNotifName(String notifName) {
		this.notifName = notifName;
	}

	public void setNotifType(int notifType) {
		this.notifType = notifType;;
	}

	public void setSmallIcon(Bitmap smallIcon) {
		this.smallIcon = smallIcon;
	}

	public void setSmallIcon(int smallIconResId) {
		this.smallIcon = BitmapFactory.decodeResource(resources, smallIconResId);
	}

	public void setSmallLayoutId(int smallLayoutId) {
		this.smallLayoutId = smallLayoutId;
	}

	public void setSmallViewMessage(String smallViewMessage) {
		this.smallViewMessage = smallViewMessage;
	}

	public void setSmallViewMessage(int smallViewMessageResId) {
		this.smallViewMessage = resources.getString(smallViewMessageResId);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Looks the title up through the context instead of the cached Resources, though both come
	 * from the same context.
	 */
	public void setTitle(int titleResId) {
		this.title = context.getResources().getString(titleResId);
	}

	public void setTrackDay(String trackDay) {
		this.trackDay = trackDay;
	}
	
}
