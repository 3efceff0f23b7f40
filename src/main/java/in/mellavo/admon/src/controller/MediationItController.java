/*
 * Package-private abstract base holding interstitial state: three caching versions, each with an
 * enabled flag and an ItCachingData pair, plus the RV and RV backfill multipliers, the reload
 * switch and count, and the cool down timing. Subclasses supply getLastInterstitialShowTime, and
 * getCooldownTime adds the cool down to it. Subclasses write the protected fields directly, while
 * the public setters cover the enabled flags, the reload count, the next-ad time and the cool
 * down.
 */
package in.mellavo.admon.src.controller;

/**
 * Interstitial settings for MediationItHandler: the IT caching V1/V2/V3 switches, the RV and RV
 * backfill multipliers, the cool down and the price-ceiling reload state.
 */
abstract class MediationItController {

    /**
     * Whether rewarded (RV) and RV backfill (RVB) units may compete as interstitials under one
     * caching version.
     */
    protected static class ItCachingData {
        public boolean rvAsItEnabled = false;
        public boolean rvbAsItEnabled = false;
    }

    /**
     * There is one ItCachingData per caching version. The references are final, so their flags are
     * changed in place rather than by swapping the object.
     */
    protected final ItCachingData itCachingV1Data = new ItCachingData();
    protected final ItCachingData itCachingV2Data = new ItCachingData();
    protected final ItCachingData itCachingV3Data = new ItCachingData();
    /**
     * The V1 to V3 flags are independent, and nothing here stops more than one from being true at
     * once.
     */
    protected boolean itCachingV1EnabledForUser = false;
    protected boolean itCachingV2EnabledForUser = false;
    protected boolean itCachingV3EnabledForUser = false;
    /**
     * 1.0 leaves rewarded and RV backfill cpms unchanged until a caching setting sends a
     * multiplier.
     */
    protected double rvMultiplierValue = 1.0;
    protected double rvbMultiplierValue = 1.0;
    protected boolean itReloadSwitch = false;
    /**
     * Seconds to wait after an interstitial before the next one.
     */
    protected int _coolDownTime = 0;
    /**
     * Timestamp in seconds of the next interstitial; 0 while none is set.
     */
    protected long timeToNextItAd = 0;
    /**
     * Reached only through getReloadCount and setReloadCount; nothing in this class changes it.
     */
    private int reloadCount = 0;

    public abstract long getLastInterstitialShowTime();

    /**
     * Timestamp in seconds at which the cool down after the last interstitial ends, e.g. a show at
     * 1000 with a cool down of 60 gives 1060.
     */
    public long getCooldownTime() {
        // With the default cool down of 0, the result is just the last show time.
        return getLastInterstitialShowTime() + _coolDownTime;
    }

    public boolean getInterstitialReloadSwitch() {
        return itReloadSwitch;
    }

    public int getReloadCount() {
        return reloadCount;
    }

    public double getRvMultiplierValue() {
        return rvMultiplierValue;
    }

    public double getRvbMultiplierValue() {
        return rvbMultiplierValue;
    }

    public long getTimeToNextItAd() {
        return timeToNextItAd;
    }

    /**
     * Several interstitial units are cached only by IT caching V2 and V3.
     */
    public boolean isCachingMultipleItEnabledForUser() {
        // A user with only V1 on gets false here.
        return itCachingV2EnabledForUser || itCachingV3EnabledForUser;
    }

    public boolean isItCachingV1EnabledForUser() {
        return itCachingV1EnabledForUser;
    }

    public boolean isItCachingV2EnabledForUser() {
        return itCachingV2EnabledForUser;
    }

    public boolean isItCachingV3EnabledForUser() {
        return itCachingV3EnabledForUser;
    }

    public void setItCachingV1EnabledForUser(boolean enabled) {
        this.itCachingV1EnabledForUser = enabled;
    }

    public void setItCachingV2EnabledForUser(boolean enabled) {
        this.itCachingV2EnabledForUser = enabled;
    }

    public void setItCachingV3EnabledForUser(boolean enabled) {
        this.itCachingV3EnabledForUser = enabled;
    }

    public void setReloadCount(int reloadCount) {
        this.reloadCount = reloadCount;
    }

    public void setTimeToNextItAd(long timeToNextItAd) {
        this.timeToNextItAd = timeToNextItAd;
    }

    public void setUserCoolDownTime(int coolDownTime) {
        this._coolDownTime = coolDownTime;
    }
}
