/*
 * Tracks one rewarded cross-promotion video ad as a lazily created singleton, while the ad SDK
 * work goes through the XpromoVideosListeners given to setCallbacks. setCallbacks must come before
 * init, which otherwise returns without doing anything; init then asks the listener to initialise
 * and requests the first load. The on* methods flip isInitialized and isLoaded and schedule
 * retries with a growing delay after load failures. They also decide at close whether to grant the
 * reward. Each step sends a tracking counter event tagged with the current Mediation screen.
 */
package in.mellavo.admon.src.xpromo;

import android.os.Handler;
import android.os.Looper;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.concurrent.TimeUnit;

public class XpromoVideos {

	private static XpromoVideos xpromoVideos;

	public static XpromoVideos getInstance() {
		if (xpromoVideos == null) {
			xpromoVideos = new XpromoVideos();
		}
		return xpromoVideos;
	}

	private XpromoVideosListeners xpromoVideosListeners;

	/**
	 * All timestamps here are whole seconds from MediationUtil.getCurrentTimestamp.
	 */
	private long lastLoadTime;
	private long lastRequestTime;

	private long videoStartedTime;

	private boolean videoSeenCompletely;

	private int retryAttempt;

	private boolean isInitialized;
	private boolean isLoaded;

	private XpromoVideos() {
		isInitialized = false;
		this.isLoaded = false;
		this.videoSeenCompletely = false;
		this.retryAttempt = 0;
		this.lastRequestTime = 0;
		this.lastLoadTime = 0;
		// Set at construction, so a close with no earlier display still has a start time to
		// measure from.
		this.videoStartedTime = MediationUtil.getCurrentTimestamp();
	}

	private void load() {
		// No new request goes out while an ad is ready; show clears isLoaded after displaying.
		if (this.isLoaded) {
			return;
		}
		this.xpromoVideosListeners.loadPspnAd();
		this.lastRequestTime = MediationUtil.getCurrentTimestamp();
		sendAdTracking("request", "", "", "");
	}

	private void sendAdTracking(String promotionTrackingNameEvent, String str1, String str2,
			String str3) {
		Track.trackCounter(
				"ad_tracking_max",
				"ads_sdk_init",
				promotionTrackingNameEvent,
				Mediation.getInstance().getScreen(),
				str1,
				str2,
				str3,
				"",
				"");
	}

	public void init(String xpromoVideosAppId, String xpromoVideosAdUnitId, boolean cmpFlag) {
		if (this.xpromoVideosListeners == null) {
			return;
		}
		this.xpromoVideosListeners.initPspnAd(xpromoVideosAppId, xpromoVideosAdUnitId, cmpFlag);
		load();
	}

	public boolean isAvailable(boolean sendTracking) {
		boolean val = isInitialized && isLoaded;
		if (sendTracking && !val) {
			sendAdTracking("not_available", PSUtil.isOnline() + "", "", "");
		}
		return val;
	}

	public boolean isInitialized() {
		return this.isInitialized;
	}

	public void onAdClicked(String adUnitId, String networkName) {
		sendAdTracking("click", networkName, "", "");
	}

	public void onAdClose(String s) {
		long diff = MediationUtil.getCurrentTimestamp() - videoStartedTime;

		// Reward rule, in seconds since display: a completed video grants after at least 5 s, any
		// video after more than 15 s. So a completed video closed at 6 s grants, an uncompleted
		// one at 10 s only closes, and 16 s grants either way.
		if ((videoSeenCompletely && (diff >= 5)) || (diff > 15)) {
			this.videoStartedTime = MediationUtil.getCurrentTimestamp();
			this.videoSeenCompletely = false;
			AdsGameSpecific.grantVideoReward();
			sendAdTracking("grant", s, "", "");
		} else {
			AdsGameSpecific.rewardedVideoClosed("");
		}
		sendAdTracking("close", s, "", "");
	}

	public void onAdDisplayed(String adUnitId) {
		this.videoStartedTime = MediationUtil.getCurrentTimestamp();
		AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("RV");
		sendAdTracking("view",
				(MediationUtil.getCurrentTimestamp() - this.lastLoadTime) + "", "", "");
	}

	public void onAdDisplayFailed(String adUnitId) {
		sendAdTracking("view_fail",
				(MediationUtil.getCurrentTimestamp() - this.lastLoadTime) + "", "", "");
	}

	public void onAdLoadFailed(String[] args) {
		this.isLoaded = false;
		++this.retryAttempt;
		// The delay is 2^min(6, retryAttempt) seconds: 2 s after the first failure, 8 s after the
		// third, and capped at 64 s from the sixth on. The retry runs on the main looper.
		long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
		new Handler(Looper.getMainLooper()).postDelayed(() -> load(), delayMillis);
		sendAdTracking("load_fail",
				(MediationUtil.getCurrentTimestamp() - this.lastRequestTime) + "", "", "");
		sendAdTracking("retry", this.retryAttempt + "", "", "");
	}

	public void onAdLoaded(String[] args) {
		this.isLoaded = true;
		// Resetting retryAttempt makes the next failure start again from a 2 s delay.
		this.retryAttempt = 0;
		this.lastLoadTime = MediationUtil.getCurrentTimestamp();
		AdsGameSpecific.updatePlacementLoadStatus(true, null, true);
		sendAdTracking("load",
				(MediationUtil.getCurrentTimestamp() - this.lastRequestTime) + "", "", "");
	}

	public void onAdRequested(String[] args) {}

	public void onInitFailed(String error) {}

	public void onInitSuccess() {
		isInitialized = true;
	}

	public void onRewardGranted(String adUnitId) {
		videoSeenCompletely = true;
		sendAdTracking("grant_approved", adUnitId, "", "");
		sendAdTracking("video_completed", adUnitId, "", "");
	}

	public void setCallbacks(XpromoVideosListeners xpromoVideosListeners) {
		this.xpromoVideosListeners = xpromoVideosListeners;
	}

	public void show() {
		if (!isAvailable(false)) {
			return;
		}
		this.xpromoVideosListeners.showPspnAd();
		// Marks the ad as used, so isAvailable stays false until the next onAdLoaded.
		this.isLoaded = false;
	}

}
