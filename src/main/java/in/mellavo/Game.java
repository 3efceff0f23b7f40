/*
 * Keeps one process-wide snapshot of player and notification settings, parsed from a JSON string
 * in local storage and served through getters. Callers must pass a context to setContext before
 * calling get. The first call to get builds the instance and fills it through load, and later
 * calls reload into that same object whenever setGameDataUpdated has flagged new data. Load reads
 * the native data file first and the game data file second, copies each key that is present onto
 * its field and leaves the constructor defaults for the rest. The static isFirstLaunch flag is
 * raised by load when neither file exists, read by init to record a first-launch event, and
 * cleared by onPause after it records a minimize event.
 */
package in.mellavo;

import android.content.Context;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Track;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

/**
 * Most fields mirror a JSON key of the same name, but some getters expose them under other names:
 * dailyRewardClaimed through getDailyRewardStatus, d0NotifTriggerDelayInMins through
 * getD0NotifTimeWelcomeGift, curPiggyLevel through getCurrentPiggyLevel, and the three piggy
 * eligibility ints through getUserEligibilityFor* methods.
 */
public class Game {
    private int lastLogin;
    private int consecutiveLogins;
    private String curCountry;
    private String curLevel;
    /**
     * Besides its own getter, this value is the fallback that getTotalPuzzles returns when
     * totalPuzzlesCount is still 0.
     */
    private int puzCompleted;
    private int puzzleCount;
    private boolean isPayer;
    private String ansWord;
    private int appOpenVersion;
    /**
     * Held as an int switch read with getInt rather than a boolean, so callers compare it against
     * numbers; the default 0 applies until a key arrives.
     */
    private int showDailyPuzzleNotifs;
    private int showDailyPuzzleExpiryNotifs;
    /**
     * A count of minutes, default 60, returned by getD0NotifTimeWelcomeGift; it is loaded from its
     * own key independently of d0NotifDelayTimeInMs below.
     */
    private int d0NotifTriggerDelayInMins;
    private int rewardForWelcomeGiftNotif;
    private boolean isEligibleToShowWelcomeGiftNotif;
    private int daysToSendWelcomeGiftLapserNotif;
    private boolean showSpinnerNotifs;
    private int showDebugOptions;
    private boolean bonusJarFull;
    private String notifsPriority;
    private int allNotificationCap;
    private int eventNotificationCap;
    private boolean shouldShowDailyBonusCalendarNotif;
    /**
     * The -1 default marks that no claim timestamp has been loaded yet; callers must check for it
     * before treating the value as a time.
     */
    private int nextDailyClaimTimestamp;
    private int nextDailyRewardDay;
    private int numSpinsAvailable;
    /**
     * Colon-separated numbers kept as the raw stored text; getLetterHuntNotifTimings parses it
     * again on every call instead of caching the result.
     */
    private String letterHuntNotifTimings;
    private int letterHuntObjectsRemainingToUnlock;
    /**
     * This and the next two eligibility fields are ints read with getInt, not booleans, unlike the
     * neighbouring isUserEligibleForD0D1Notifs.
     */
    private int isPiggyFullNotifEligible;
    private int isPiggyOnStoreNotifEligible;
    private int isPiggyResetNotifEligible;
    private int piggyResetTimestamp;
    private int curPiggyLevel;
    private boolean isUserEligibleForD0D1Notifs;
    private int sessionLimitForD0D1Notifs;
    private int currentSessionNumber;
    /**
     * The -1 default distinguishes "never loaded" from a real 0 coming from storage.
     */
    private int dForUser;
    private boolean puzzPartiallyComp;
    private int numberOfD0D1Notifications;
    private int d0d1NotifDelayAfterSession;
    private String d0d1NotifAnsWord;
    private int nextDailyBonusRewardDay;
    private int nextDailyBonusClaimTimestamp;
    private boolean shouldShowDailyBonusNotif;
    private boolean shouldSendDailyBonusMilestoneNotif;
    private int dailyBonusNotifSwitch;
    private int dailyBonusRevampVariant;
    private int notifOptsVariant;
    private int notifOptsV2Variant;
    /**
     * A stored 0 is treated by getTotalPuzzles as "not set", making it fall back to puzzleCount.
     */
    private int totalPuzzlesCount;
    private boolean isInBonusNotifOptsVariant;
    /**
     * The JSON key in load is spelled exactly like this field, so renaming the field must leave
     * that key string unchanged or stored values stop being read.
     */
    private int bonusNotifOptsPriotiySwitch;
    private int dailyQuestNotifCohortEligibility;
    private boolean shouldSendRVNotif;
    private long rewardedVideosNotifTimeOffsetInMillis;
    private int rewardedVideosDailyNotifCap;
    private String totdWord;
    private int totdProgressLevel;
    /**
     * The cooldown end is read with getLong, while the event end beside it is read with getInt, so
     * the two timestamps are not stored on the same scale or width.
     */
    private long totdCooldownEndTimestamp;
    private int totdEventEndTimeStamp;
    /**
     * This field and the next two feed both getPrivacyPolicyStatus and isConsentInfoAvailable,
     * which combine them differently.
     */
    private boolean privacyPolicyStatus;
    private boolean showPrivacyPolicy;
    private boolean userOptedOut;
    private String gameEnv;
    private int welcomeBackLapserDays;
    private boolean isEligibleForWelcomeBackLapserNotif;
    private boolean gdprOptedOut;
    /**
     * The only field whose key load guards against a JSON null as well as absence.
     */
    private boolean isCmpVariantAndCmpNeeded;
    private long d0NotifDelayTimeInMs;
    private boolean isEligibleToShowD0Notif;
    private boolean isEligibleToShowTriviaNotif;
    private boolean isValidNotifOptsV3Exp;
    private int lastPurchaseTime;
    private boolean isEligibleForAlwaysOnScreen;
    private boolean isEligibleToShowDbcD0Notif;
    private int dailyRewardClaimed;
    private boolean isRiverRaceEventActive;
    private int riverRaceEndTimestamp;
    /**
     * Defaults to a bundled resource path; a stored triviaNotifJsonPath key replaces it.
     */
    private String triviaNotifJsonPath;
    private boolean isPetActivityRunning;
    /**
     * The -1 defaults here and on the next line mark that no millisecond timestamp has been
     * loaded.
     */
    private long petActivityEndTimestampInMs;
    private long nextEggAvailableTimestampInMs;
    /**
     * Both pet strings start with non-empty defaults, so callers get a usable name and activity
     * even before any pet data is stored.
     */
    private String activePetName;
    private String petOngoingActivity;
    private boolean isPetFeatureUnlocked;
    private String lastBuildUpdateTime;
    private int activeStreakType;
    private int previousDayStreakType;
    private int totalStreakDays;
    /**
     * Public and mutable. It is set true only by load when no data file exists, and cleared by
     * onPause. Both init and onPause read it to decide whether to send their tracking event.
     */
    public static boolean isFirstLaunch = false;
    /**
     * Checked for null by get and isContextSet; it is not otherwise read in this class.
     */
    private static Context context = null;
    /**
     * The single cached instance; get creates it and both get and getInstance return it.
     */
    private static Game game = null;
    /**
     * Dirty flag raised by setGameDataUpdated and consumed by get, which reloads the cached
     * instance and then clears it.
     */
    private static boolean isGameDataUpdated = false;

    /**
     * Private, so get is the only way to create the instance. These values are what the getters
     * return for any key missing from the stored JSON. A reload does not reset them, so a key that
     * disappears from storage keeps its previously loaded value.
     */
    private Game() {
        this.lastLogin = 0;
        this.consecutiveLogins = 0;
        this.curCountry = "";
        this.curLevel = "";
        this.puzCompleted = 0;
        this.puzzleCount = 0;
        this.isPayer = false;
        this.ansWord = "";
        this.appOpenVersion = 0;
        this.showDailyPuzzleNotifs = 0;
        this.showDailyPuzzleExpiryNotifs = 0;
        this.d0NotifTriggerDelayInMins = 60;
        this.rewardForWelcomeGiftNotif = 100;
        this.isEligibleToShowWelcomeGiftNotif = false;
        this.daysToSendWelcomeGiftLapserNotif = 3;
        this.showSpinnerNotifs = false;
        this.showDebugOptions = 0;
        this.bonusJarFull = false;
        this.notifsPriority = "";
        this.allNotificationCap = 5;
        this.eventNotificationCap = 5;
        this.shouldShowDailyBonusCalendarNotif = false;
        // -1 in this and the following reward-day, spin and claim fields signals that nothing has
        // been loaded for them.
        this.nextDailyClaimTimestamp = -1;
        this.nextDailyRewardDay = -1;
        this.numSpinsAvailable = -1;
        this.letterHuntNotifTimings = "";
        this.letterHuntObjectsRemainingToUnlock = 0;
        this.isPiggyFullNotifEligible = 0;
        this.isPiggyOnStoreNotifEligible = 0;
        this.isPiggyResetNotifEligible = 0;
        this.piggyResetTimestamp = 0;
        this.curPiggyLevel = 0;
        this.isUserEligibleForD0D1Notifs = false;
        this.sessionLimitForD0D1Notifs = 1;
        this.currentSessionNumber = 0;
        this.dForUser = -1;
        this.puzzPartiallyComp = false;
        this.numberOfD0D1Notifications = 0;
        this.d0d1NotifDelayAfterSession = 0;
        this.d0d1NotifAnsWord = "";
        this.nextDailyBonusRewardDay = -1;
        this.nextDailyBonusClaimTimestamp = -1;
        this.shouldShowDailyBonusNotif = false;
        this.shouldSendDailyBonusMilestoneNotif = false;
        this.dailyBonusNotifSwitch = 1;
        this.dailyBonusRevampVariant = 0;
        this.notifOptsVariant = 0;
        this.notifOptsV2Variant = 0;
        this.totalPuzzlesCount = 0;
        this.isInBonusNotifOptsVariant = false;
        this.bonusNotifOptsPriotiySwitch = 0;
        this.dailyQuestNotifCohortEligibility = 8;
        this.shouldSendRVNotif = false;
        this.rewardedVideosNotifTimeOffsetInMillis = 0L;
        this.rewardedVideosDailyNotifCap = 1;
        this.totdWord = "";
        this.totdProgressLevel = 0;
        this.totdCooldownEndTimestamp = -1L;
        this.totdEventEndTimeStamp = -1;
        this.privacyPolicyStatus = false;
        this.showPrivacyPolicy = false;
        this.userOptedOut = false;
        this.gameEnv = "";
        this.welcomeBackLapserDays = 4;
        this.isEligibleForWelcomeBackLapserNotif = false;
        this.gdprOptedOut = false;
        this.isCmpVariantAndCmpNeeded = false;
        // 3600000 ms equals 60 min × 60,000 ms, matching the 60-minute default of
        // d0NotifTriggerDelayInMins, but the two come from separate keys and can diverge after
        // loading.
        this.d0NotifDelayTimeInMs = 3600000L;
        this.isEligibleToShowD0Notif = false;
        this.isEligibleToShowTriviaNotif = false;
        this.isValidNotifOptsV3Exp = false;
        this.lastPurchaseTime = 0;
        this.isEligibleForAlwaysOnScreen = false;
        this.isEligibleToShowDbcD0Notif = false;
        this.dailyRewardClaimed = 0;
        this.isRiverRaceEventActive = false;
        this.riverRaceEndTimestamp = 0;
        this.triviaNotifJsonPath = "res/config/triviaNotifs.json";
        this.isPetActivityRunning = false;
        this.petActivityEndTimestampInMs = -1L;
        this.nextEggAvailableTimestampInMs = -1L;
        this.activePetName = "Lily";
        this.petOngoingActivity = "Eating";
        this.isPetFeatureUnlocked = false;
        this.lastBuildUpdateTime = "";
        this.activeStreakType = 0;
        this.previousDayStreakType = 0;
        this.totalStreakDays = 0;
    }

    /**
     * Returns the shared instance, creating or refreshing it as needed. It throws if setContext
     * has not supplied a context, including after setContext(null). A failed load does not throw
     * here: the instance is still returned, holding defaults or the previously loaded values.
     */
    public static Game get() throws Exception {
        // The context is only checked for presence here; its value is not passed to load.
        if (Game.context == null) {
            throw new Exception("Game context must be initialized before asking for game object.");
        }
        if (Game.game == null) {
            Game.game = new Game();
            Game.game.load();
            // Clearing the flag right after a fresh load drops any update flagged before creation,
            // since that load has already read current storage; without this the next call would
            // load twice.
            Game.isGameDataUpdated = false;
        }
        // The reload writes into the existing object, so references callers already hold see the
        // new values, and keys absent from the new JSON keep their old values.
        if (Game.isGameDataUpdated) {
            Game.game.load();
            // Cleared even when load returns false, so a failed reload is not retried until
            // setGameDataUpdated is called again.
            Game.isGameDataUpdated = false;
        }
        return Game.game;
    }

    /**
     * Once an instance exists it is returned directly, skipping both the context check and any
     * pending reload flagged by setGameDataUpdated; only before creation does it defer to get,
     * which can throw.
     */
    public static Game getInstance() throws Exception {
        if (Game.game != null) {
            return Game.game;
        }
        return get();
    }

    public static boolean getIsFirstLaunch() {
        return Game.isFirstLaunch;
    }

    /**
     * Acts only when isFirstLaunch is already true, which load sets, so get must run before init
     * for the first-launch event to be recorded. Once onPause has cleared the flag, init does
     * nothing.
     */
    public static void init(final AppActivity controllerContext) {
        if (Game.isFirstLaunch) {
            // The activity is handed to Controller before the tracking call, and only on a first
            // launch; on later launches this method leaves Controller's context untouched.
            Controller.setContext(controllerContext);
            // The current timestamp is turned into a string by concatenation with an empty string,
            // because the tracking call takes only string arguments; the unused slots are passed
            // as empty strings.
            Track.trackCounterImmediate("first_launch", "start", "", "", Util.getCurrentTimestamp() + "", Util.getOsVersion(), "", "", "");
        }
    }

    public static boolean isContextSet() {
        return Game.context != null;
    }

    /**
     * Returns true only after the whole JSON was parsed and copied. It returns false when neither
     * file exists or when any step throws. Get ignores the result, so callers cannot tell a loaded
     * instance from one left on defaults.
     */
    private boolean load() {
        try {
            // Prefer the native data file, fall back to the game data file; neither means a first launch
            String s = GameSpecific.loadFromLocalStorage(Constants.GAME_NATIVE_DATA_FILE);
            if (s == null) {
                s = GameSpecific.loadFromLocalStorage(Constants.GAME_DATA_FILE);
                if (s == null) {
                    // On a reload this branch raises isFirstLaunch again if both files have since
                    // disappeared, while the fields keep whatever they already held.
                    Game.isFirstLaunch = true;
                    return false;
                }
            }
            // Malformed text makes the constructor throw before any field is touched, so the catch
            // below leaves every field unchanged.
            final JSONObject data = new JSONObject(s);
            // Each block copies a key only when it is present. A present key whose value has the
            // wrong type throws, which skips every key after it, so fields before the failing key
            // end up updated while later ones keep their old values.
            if (data.has("lastLogin")) {
                this.lastLogin = data.getInt("lastLogin");
            }
            if (data.has("consecutiveLogins")) {
                this.consecutiveLogins = data.getInt("consecutiveLogins");
            }
            if (data.has("curCountry")) {
                this.curCountry = data.getString("curCountry");
            }
            if (data.has("curLevel")) {
                this.curLevel = data.getString("curLevel");
            }
            if (data.has("puzCompleted")) {
                this.puzCompleted = data.getInt("puzCompleted");
            }
            if (data.has("puzzleCount")) {
                this.puzzleCount = data.getInt("puzzleCount");
            }
            if (data.has("isPayer")) {
                this.isPayer = data.getBoolean("isPayer");
            }
            if (data.has("ansWord")) {
                this.ansWord = data.getString("ansWord");
            }
            if (data.has("appOpenVersion")) {
                this.appOpenVersion = data.getInt("appOpenVersion");
            }
            if (data.has("showDailyPuzzleNotifs")) {
                this.showDailyPuzzleNotifs = data.getInt("showDailyPuzzleNotifs");
            }
            if (data.has("showDailyPuzzleExpiryNotifs")) {
                this.showDailyPuzzleExpiryNotifs = data.getInt("showDailyPuzzleExpiryNotifs");
            }
            if (data.has("d0NotifTriggerDelayInMins")) {
                this.d0NotifTriggerDelayInMins = data.getInt("d0NotifTriggerDelayInMins");
            }
            if (data.has("rewardForWelcomeGiftNotif")) {
                this.rewardForWelcomeGiftNotif = data.getInt("rewardForWelcomeGiftNotif");
            }
            if (data.has("isEligibleToShowWelcomeGiftNotif")) {
                this.isEligibleToShowWelcomeGiftNotif = data.getBoolean("isEligibleToShowWelcomeGiftNotif");
            }
            if (data.has("daysToSendWelcomeGiftLapserNotif")) {
                this.daysToSendWelcomeGiftLapserNotif = data.getInt("daysToSendWelcomeGiftLapserNotif");
            }
            if (data.has("showSpinnerNotifs")) {
                this.showSpinnerNotifs = data.getBoolean("showSpinnerNotifs");
            }
            if (data.has("showDebugOptions")) {
                this.showDebugOptions = data.getInt("showDebugOptions");
            }
            if (data.has("bonusJarFull")) {
                this.bonusJarFull = data.getBoolean("bonusJarFull");
            }
            if (data.has("notifsPriority")) {
                this.notifsPriority = data.getString("notifsPriority");
            }
            if (data.has("numSpinsAvailable")) {
                this.numSpinsAvailable = data.getInt("numSpinsAvailable");
            }
            if (data.has("shouldShowDailyBonusCalendarNotif")) {
                this.shouldShowDailyBonusCalendarNotif = data.getBoolean("shouldShowDailyBonusCalendarNotif");
            }
            if (data.has("nextDailyClaimTimestamp")) {
                this.nextDailyClaimTimestamp = data.getInt("nextDailyClaimTimestamp");
            }
            if (data.has("nextDailyRewardDay")) {
                this.nextDailyRewardDay = data.getInt("nextDailyRewardDay");
            }
            if (data.has("allNotificationCap")) {
                this.allNotificationCap = data.getInt("allNotificationCap");
            }
            if (data.has("eventNotificationCap")) {
                this.eventNotificationCap = data.getInt("eventNotificationCap");
            }
            if (data.has("isPiggyFullNotifEligible")) {
                this.isPiggyFullNotifEligible = data.getInt("isPiggyFullNotifEligible");
            }
            if (data.has("isPiggyOnStoreNotifEligible")) {
                this.isPiggyOnStoreNotifEligible = data.getInt("isPiggyOnStoreNotifEligible");
            }
            if (data.has("isPiggyResetNotifEligible")) {
                this.isPiggyResetNotifEligible = data.getInt("isPiggyResetNotifEligible");
            }
            if (data.has("piggyResetTimestamp")) {
                this.piggyResetTimestamp = data.getInt("piggyResetTimestamp");
            }
            if (data.has("curPiggyLevel")) {
                this.curPiggyLevel = data.getInt("curPiggyLevel");
            }
            if (data.has("letterHuntNotifTimings")) {
                this.letterHuntNotifTimings = data.getString("letterHuntNotifTimings");
            }
            if (data.has("letterHuntObjectsRemainingToUnlock")) {
                this.letterHuntObjectsRemainingToUnlock = data.getInt("letterHuntObjectsRemainingToUnlock");
            }
            if (data.has("isUserEligibleForD0D1Notifs")) {
                this.isUserEligibleForD0D1Notifs = data.getBoolean("isUserEligibleForD0D1Notifs");
            }
            if (data.has("sessionLimitForD0D1Notifs")) {
                this.sessionLimitForD0D1Notifs = data.getInt("sessionLimitForD0D1Notifs");
            }
            if (data.has("currentSessionNumber")) {
                this.currentSessionNumber = data.getInt("currentSessionNumber");
            }
            if (data.has("dForUser")) {
                this.dForUser = data.getInt("dForUser");
            }
            if (data.has("puzzPartiallyComp")) {
                this.puzzPartiallyComp = data.getBoolean("puzzPartiallyComp");
            }
            if (data.has("numberOfD0D1Notifications")) {
                this.numberOfD0D1Notifications = data.getInt("numberOfD0D1Notifications");
            }
            if (data.has("d0d1NotifDelayAfterSession")) {
                this.d0d1NotifDelayAfterSession = data.getInt("d0d1NotifDelayAfterSession");
            }
            if (data.has("d0d1NotifAnsWord")) {
                this.d0d1NotifAnsWord = data.getString("d0d1NotifAnsWord");
            }
            if (data.has("nextDailyBonusRewardDay")) {
                this.nextDailyBonusRewardDay = data.getInt("nextDailyBonusRewardDay");
            }
            if (data.has("nextDailyBonusClaimTimestamp")) {
                this.nextDailyBonusClaimTimestamp = data.getInt("nextDailyBonusClaimTimestamp");
            }
            if (data.has("shouldShowDailyBonusNotif")) {
                this.shouldShowDailyBonusNotif = data.getBoolean("shouldShowDailyBonusNotif");
            }
            if (data.has("shouldSendDailyBonusMilestoneNotif")) {
                this.shouldSendDailyBonusMilestoneNotif = data.getBoolean("shouldSendDailyBonusMilestoneNotif");
            }
            if (data.has("dailyBonusNotifSwitch")) {
                this.dailyBonusNotifSwitch = data.getInt("dailyBonusNotifSwitch");
            }
            if (data.has("dailyBonusRevampVariant")) {
                this.dailyBonusRevampVariant = data.getInt("dailyBonusRevampVariant");
            }
            if (data.has("notifOptsVariant")) {
                this.notifOptsVariant = data.getInt("notifOptsVariant");
            }
            if (data.has("notifOptsV2Variant")) {
                this.notifOptsV2Variant = data.getInt("notifOptsV2Variant");
            }
            if (data.has("totalPuzzlesCount")) {
                this.totalPuzzlesCount = data.getInt("totalPuzzlesCount");
            }
            if (data.has("isInBonusNotifOptsVariant")) {
                this.isInBonusNotifOptsVariant = data.getBoolean("isInBonusNotifOptsVariant");
            }
            if (data.has("bonusNotifOptsPriotiySwitch")) {
                this.bonusNotifOptsPriotiySwitch = data.getInt("bonusNotifOptsPriotiySwitch");
            }
            if (data.has("dailyQuestNotifCohortEligibility")) {
                this.dailyQuestNotifCohortEligibility = data.getInt("dailyQuestNotifCohortEligibility");
            }
            // Read with getLong because millisecond offsets can exceed the int range used for most
            // other numeric keys.
            if (data.has("rewardedVideosNotifTimeOffsetInMillis")) {
                this.rewardedVideosNotifTimeOffsetInMillis = data.getLong("rewardedVideosNotifTimeOffsetInMillis");
            }
            if (data.has("shouldSendRVNotif")) {
                this.shouldSendRVNotif = data.getBoolean("shouldSendRVNotif");
            }
            if (data.has("rewardedVideosDailyNotifCap")) {
                this.rewardedVideosDailyNotifCap = data.getInt("rewardedVideosDailyNotifCap");
            }
            if (data.has("totdWord")) {
                this.totdWord = data.getString("totdWord");
            }
            if (data.has("totdProgressLevel")) {
                this.totdProgressLevel = data.getInt("totdProgressLevel");
            }
            if (data.has("totdCooldownEndTimestamp")) {
                this.totdCooldownEndTimestamp = data.getLong("totdCooldownEndTimestamp");
            }
            if (data.has("totdEventEndTimeStamp")) {
                this.totdEventEndTimeStamp = data.getInt("totdEventEndTimeStamp");
            }
            if (data.has("privacyPolicyStatus")) {
                this.privacyPolicyStatus = data.getBoolean("privacyPolicyStatus");
            }
            if (data.has("showPrivacyPolicy")) {
                this.showPrivacyPolicy = data.getBoolean("showPrivacyPolicy");
            }
            if (data.has("userOptedOut")) {
                this.userOptedOut = data.getBoolean("userOptedOut");
            }
            if (data.has("gameEnv")) {
                this.gameEnv = data.getString("gameEnv");
            }
            if (data.has("welcomeBackLapserDays")) {
                this.welcomeBackLapserDays = data.getInt("welcomeBackLapserDays");
            }
            if (data.has("isEligibleForWelcomeBackLapserNotif")) {
                this.isEligibleForWelcomeBackLapserNotif = data.getBoolean("isEligibleForWelcomeBackLapserNotif");
            }
            if (data.has("gdprOptedOut")) {
                this.gdprOptedOut = data.getBoolean("gdprOptedOut");
            }
            // A JSON null would make getBoolean throw and abort the rest of the load, so this key
            // is skipped when null; the other keys have no such guard and a null on them ends the
            // load in the catch.
            if (data.has("isCmpVariantAndCmpNeeded") && !data.isNull("isCmpVariantAndCmpNeeded")) {
                this.isCmpVariantAndCmpNeeded = data.getBoolean("isCmpVariantAndCmpNeeded");
            }
            if (data.has("d0NotifDelayTimeInMs")) {
                this.d0NotifDelayTimeInMs = data.getLong("d0NotifDelayTimeInMs");
            }
            if (data.has("isEligibleToShowD0Notif")) {
                this.isEligibleToShowD0Notif = data.getBoolean("isEligibleToShowD0Notif");
            }
            if (data.has("isEligibleToShowTriviaNotif")) {
                this.isEligibleToShowTriviaNotif = data.getBoolean("isEligibleToShowTriviaNotif");
            }
            if (data.has("isValidNotifOptsV3Exp")) {
                this.isValidNotifOptsV3Exp = data.getBoolean("isValidNotifOptsV3Exp");
            }
            if (data.has("lastPurchaseTime")) {
                this.lastPurchaseTime = data.getInt("lastPurchaseTime");
            }
            if (data.has("isEligibleForAlwaysOnScreen")) {
                this.isEligibleForAlwaysOnScreen = data.getBoolean("isEligibleForAlwaysOnScreen");
            }
            if (data.has("isEligibleToShowDbcD0Notif")) {
                this.isEligibleToShowDbcD0Notif = data.getBoolean("isEligibleToShowDbcD0Notif");
            }
            if (data.has("dailyRewardClaimed")) {
                this.dailyRewardClaimed = data.getInt("dailyRewardClaimed");
            }
            if (data.has("isRiverRaceEventActive")) {
                this.isRiverRaceEventActive = data.getBoolean("isRiverRaceEventActive");
            }
            if (data.has("riverRaceEndTimestamp")) {
                this.riverRaceEndTimestamp = data.getInt("riverRaceEndTimestamp");
            }
            if (data.has("triviaNotifJsonPath")) {
                this.triviaNotifJsonPath = data.getString("triviaNotifJsonPath");
            }
            if (data.has("isPetActivityRunning")) {
                this.isPetActivityRunning = data.getBoolean("isPetActivityRunning");
            }
            if (data.has("petActivityEndTimestampInMs")) {
                this.petActivityEndTimestampInMs = data.getLong("petActivityEndTimestampInMs");
            }
            if (data.has("nextEggAvailableTimestampInMs")) {
                this.nextEggAvailableTimestampInMs = data.getLong("nextEggAvailableTimestampInMs");
            }
            if (data.has("activePetName")) {
                this.activePetName = data.getString("activePetName");
            }
            if (data.has("petOngoingActivity")) {
                this.petOngoingActivity = data.getString("petOngoingActivity");
            }
            if (data.has("isPetFeatureUnlocked")) {
                this.isPetFeatureUnlocked = data.getBoolean("isPetFeatureUnlocked");
            }
            if (data.has("activeStreakType")) {
                this.activeStreakType = data.getInt("activeStreakType");
            }
            if (data.has("previousDayStreakType")) {
                this.previousDayStreakType = data.getInt("previousDayStreakType");
            }
            if (data.has("totalStreakDays")) {
                this.totalStreakDays = data.getInt("totalStreakDays");
            }
            if (data.has("lastBuildUpdateTime")) {
                this.lastBuildUpdateTime = data.getString("lastBuildUpdateTime");
            }
            return true;
        }
        catch (Exception ex) {
            // The exception is logged and swallowed, leaving the partially updated or unchanged
            // fields in place.
            Analytics.logException(ex);
            return false;
        }
    }

    /**
     * Records the minimize event only while isFirstLaunch is true, then clears the flag, so at
     * most one minimize event is tracked per process and any later init or onPause sends nothing.
     */
    public static void onPause() {
        if (Game.isFirstLaunch) {
            Track.trackCounterImmediate("minimize", "start", "", "", Util.getCurrentTimestamp() + "", Util.getOsVersion(), "", "", "");
        }
        Game.isFirstLaunch = false;
    }

    /**
     * A null here makes get throw on its next call, although getInstance still returns an instance
     * that already exists.
     */
    public static void setContext(final Context context) {
        Game.context = context;
    }

    /**
     * Does not load anything itself. The next get call reloads from storage, while getInstance
     * returns the stale instance until get is called.
     */
    public static void setGameDataUpdated() {
        Game.isGameDataUpdated = true;
    }

    public String getActivePetName() {
        return this.activePetName;
    }

    /**
     * Returns the activeStreakType key as last loaded, or 0 when that key was never present.
     */
    public int getActiveStreakType() {
        try {
            return this.activeStreakType;
        }
        catch (Exception ex) {
            new StringBuilder().append("PUZZLE_CLEAR_STREAK_NOTIF_TEST: getActiveStreakType: Exception ").append(ex);
            return -1;
        }
    }

    /**
     * Returns a fixed 0 without reading any loaded state; no stored key affects it.
     */
    public int getAdsFreeExperiencePackage1Hours() {
        return 0;
    }

    /**
     * Returns a fixed 0 without reading any loaded state; no stored key affects it.
     */
    public int getAdsFreeExperiencePackage2Hours() {
        return 0;
    }

    public int getAllNotificationCap() {
        return this.allNotificationCap;
    }

    public String getAnsWord() {
        return this.ansWord;
    }

    public int getAppOpenVersion() {
        return this.appOpenVersion;
    }

    public int getBonusNotifOptsPriotiySwitch() {
        return this.bonusNotifOptsPriotiySwitch;
    }

    public int getConsecutiveLogins() {
        return this.consecutiveLogins;
    }

    public String getCurCountry() {
        return this.curCountry;
    }

    public String getCurLevel() {
        return this.curLevel;
    }

    public int getCurrentPiggyLevel() {
        return this.curPiggyLevel;
    }

    public String getD0D1NotifAnsWord() {
        return this.d0d1NotifAnsWord;
    }

    public int getD0D1NotifDelayAfterSession() {
        return this.d0d1NotifDelayAfterSession;
    }

    public long getD0NotifDelayTimeInMs() {
        return this.d0NotifDelayTimeInMs;
    }

    /**
     * Returns minutes from the d0NotifTriggerDelayInMins field, not the millisecond value of
     * getD0NotifDelayTimeInMs.
     */
    public int getD0NotifTimeWelcomeGift() {
        return this.d0NotifTriggerDelayInMins;
    }

    public int getDailyBonusNotifSwitch() {
        return this.dailyBonusNotifSwitch;
    }

    public int getDailyBonusRevampVariant() {
        return this.dailyBonusRevampVariant;
    }

    public int getDailyQuestNotifCohortEligibility() {
        return this.dailyQuestNotifCohortEligibility;
    }

    /**
     * Exposes the integer stored under the dailyRewardClaimed key, so the status is a number
     * rather than a boolean.
     */
    public int getDailyRewardStatus() {
        return this.dailyRewardClaimed;
    }

    public int getDaysToSendWelcomeGiftLapserNotif() {
        return this.daysToSendWelcomeGiftLapserNotif;
    }

    public int getDforUser() {
        return this.dForUser;
    }

    public int getEventNotificationCap() {
        return this.eventNotificationCap;
    }

    public String getGameEnv() {
        return this.gameEnv;
    }

    public boolean getIsCmpVariantAndCmpNeeded() {
        return this.isCmpVariantAndCmpNeeded;
    }

    public boolean getIsEligibleForAlwaysOnScreen() {
        return this.isEligibleForAlwaysOnScreen;
    }

    public boolean getIsEligibleForWelcomeBackLapserNotif() {
        return this.isEligibleForWelcomeBackLapserNotif;
    }

    public boolean getIsEligibleToShowD0Notif() {
        return this.isEligibleToShowD0Notif;
    }

    public boolean getIsEligibleToShowDbcD0Notif() {
        return this.isEligibleToShowDbcD0Notif;
    }

    public boolean getIsEligibleToShowTriviaNotif() {
        return this.isEligibleToShowTriviaNotif;
    }

    public boolean getIsEligibleToShowWelcomeGiftNotif() {
        return this.isEligibleToShowWelcomeGiftNotif;
    }

    public boolean getIsInBonusNotifOptsVariant() {
        return this.isInBonusNotifOptsVariant;
    }

    public boolean getIsPayer() {
        return this.isPayer;
    }

    public boolean getIsPetActivityRunning() {
        return this.isPetActivityRunning;
    }

    public boolean getIsPetFeatureUnlocked() {
        return this.isPetFeatureUnlocked;
    }

    public boolean getIsRiverRaceEventActive() {
        return this.isRiverRaceEventActive;
    }

    public boolean getIsValidNotifOptsV3Exp() {
        return this.isValidNotifOptsV3Exp;
    }

    public String getLastBuildUpdateTime() {
        return this.lastBuildUpdateTime;
    }

    public int getLastLogin() {
        return this.lastLogin;
    }

    /**
     * Returns a fixed 0 regardless of stored data.
     */
    public int getLastPackagePurchase() {
        return 0;
    }

    public int getLastPurchaseTime() {
        return this.lastPurchaseTime;
    }

    /**
     * Returns a fixed 1 regardless of stored data.
     */
    public int getLapserNotifsVariant() {
        return 1;
    }

    /**
     * Splits the stored text on colons and maps each piece to a long, with empty pieces becoming
     * 0. For example, "::5" gives [0, 0, 5] and "30:60:" gives [30, 60], because String.split
     * drops trailing empty strings. The empty default gives a one-element [0]. A piece that is not
     * a plain integer, such as one with spaces, throws NumberFormatException to the caller.
     */
    public long[] getLetterHuntNotifTimings() {
        final String[] split = this.letterHuntNotifTimings.split(":");
        final long[] array = new long[split.length];
        for (int i = 0; i < split.length; ++i) {
            if (split[i].equals("")) {
                array[i] = 0L;
            }
            else {
                array[i] = Long.parseLong(split[i]);
            }
        }
        return array;
    }

    public int getLetterHuntObjectsRemainingToUnlock() {
        return this.letterHuntObjectsRemainingToUnlock;
    }

    public int getNextDailyBonusClaimTimestamp() {
        return this.nextDailyBonusClaimTimestamp;
    }

    public int getNextDailyBonusRewardDay() {
        return this.nextDailyBonusRewardDay;
    }

    public int getNextDailyRewardDay() {
        return this.nextDailyRewardDay;
    }

    public long getNextEggAvailableTimestampInMs() {
        return this.nextEggAvailableTimestampInMs;
    }

    public int getNextdailyClaimTime() {
        return this.nextDailyClaimTimestamp;
    }

    public int getNotifOptsV2Variant() {
        return this.notifOptsV2Variant;
    }

    public int getNotifOptsVariant() {
        return this.notifOptsVariant;
    }

    public String getNotifsPriority() {
        return this.notifsPriority;
    }

    public int getNumSpinsAvailable() {
        return this.numSpinsAvailable;
    }

    public int getNumberOfD0D1Notifications() {
        return this.numberOfD0D1Notifications;
    }

    public long getPetActivityEndTimestampInMs() {
        return this.petActivityEndTimestampInMs;
    }

    public String getPetOngoingActivity() {
        return this.petOngoingActivity;
    }

    public int getPiggyResetTimestamp() {
        return this.piggyResetTimestamp;
    }

    /**
     * Returns the previousDayStreakType key as last loaded, or 0 when that key was never present.
     */
    public int getPreviousDayStreakType() {
        try {
            return this.previousDayStreakType;
        }
        catch (Exception ex) {
            new StringBuilder().append("PUZZLE_CLEAR_STREAK_NOTIF_TEST: getPreviousDayStreakType: Exception ").append(ex);
            return -1;
        }
    }

    /**
     * Returns a fixed 1 regardless of stored data.
     */
    public int getPurchaseByPackage() {
        return 1;
    }

    /**
     * Either opt-out flag forces false. Otherwise the result is true when consent was recorded or
     * the policy is flagged to show. For example, with both opt-outs false, privacyPolicyStatus
     * false and showPrivacyPolicy true, it returns true; setting userOptedOut to true turns that
     * into false.
     */
    public boolean getPrivacyPolicyStatus() {
        return (!this.gdprOptedOut && !this.userOptedOut) && (this.privacyPolicyStatus || this.showPrivacyPolicy);
    }

    public int getPuzCompleted() {
        return this.puzCompleted;
    }

    public boolean getPuzPartiallyComp() {
        return this.puzzPartiallyComp;
    }

    public int getRewardForWelcomeGiftNotif() {
        return this.rewardForWelcomeGiftNotif;
    }

    public int getRewardedVideosDailyNotifCap() {
        return this.rewardedVideosDailyNotifCap;
    }

    public long getRewardedVideosNotifTimeOffsetInMillis() {
        return this.rewardedVideosNotifTimeOffsetInMillis;
    }

    public int getRiverRaceEndTimestamp() {
        return this.riverRaceEndTimestamp;
    }

    public int getSessionLimitForD0D1() {
        return this.sessionLimitForD0D1Notifs;
    }

    public int getSessionNumber() {
        return this.currentSessionNumber;
    }

    public boolean getShouldSendDailyBonusMilestoneNotif() {
        return this.shouldSendDailyBonusMilestoneNotif;
    }

    public boolean getShouldSendRVNotif() {
        return this.shouldSendRVNotif;
    }

    public boolean getShouldShowDailyBonusNotif() {
        return this.shouldShowDailyBonusNotif;
    }

    public int getShowDailyPuzzleExpiryNotifs() {
        return this.showDailyPuzzleExpiryNotifs;
    }

    public int getShowDailyPuzzleNotifs() {
        return this.showDailyPuzzleNotifs;
    }

    public int getShowDebugOptions() {
        return this.showDebugOptions;
    }

    public boolean getShowSpinnerNotifs() {
        return this.showSpinnerNotifs;
    }

    /**
     * Prefers totalPuzzlesCount and treats its 0 as "not set". With totalPuzzlesCount 0 and
     * puzzleCount 120 it returns 120, and with totalPuzzlesCount 150 it returns 150 whatever
     * puzzleCount holds.
     */
    public int getTotalPuzzles() {
        if (this.totalPuzzlesCount == 0) {
            return this.puzzleCount;
        }
        return this.totalPuzzlesCount;
    }

    /**
     * Unlike getTotalPuzzles, returns the raw field, including 0, with no fallback.
     */
    public int getTotalPuzzlesCount() {
        return this.totalPuzzlesCount;
    }

    /**
     * Returns the totalStreakDays key as last loaded, or 0 when that key was never present.
     */
    public int getTotalStreakDays() {
        try {
            return this.totalStreakDays;
        }
        catch (Exception ex) {
            new StringBuilder().append("PUZZLE_CLEAR_STREAK_NOTIF_TEST: getTotalStreakDays: Exception ").append(ex);
            return -1;
        }
    }

    public long getTotdCooldownEndTimestamp() {
        return this.totdCooldownEndTimestamp;
    }

    public int getTotdEventEndTimeStamp() {
        return this.totdEventEndTimeStamp;
    }

    public int getTotdProgressLevel() {
        return this.totdProgressLevel;
    }

    public String getTotdWord() {
        return this.totdWord;
    }

    public String getTriviaJsonPath() {
        return this.triviaNotifJsonPath;
    }

    public boolean getUserEligibilityForD0D1() {
        return this.isUserEligibleForD0D1Notifs;
    }

    public int getUserEligibilityForFullPiggyNotif() {
        return this.isPiggyFullNotifEligible;
    }

    public int getUserEligibilityForPiggyResetNotif() {
        return this.isPiggyResetNotifEligible;
    }

    public int getUserEligibilityForPiggyStoreNotif() {
        return this.isPiggyOnStoreNotifEligible;
    }

    public int getWelcomeBackLapserDays() {
        return this.welcomeBackLapserDays;
    }

    public boolean isBonusJarFull() {
        return this.bonusJarFull;
    }

    /**
     * Returns a fixed 0 regardless of stored data.
     */
    public int isNewPurchaseFlowEnabled() {
        return 0;
    }

    /**
     * The same consent test as getPrivacyPolicyStatus but without the opt-out checks, so it can be
     * true for a user who has opted out while getPrivacyPolicyStatus returns false.
     */
    public boolean isConsentInfoAvailable() {
        return this.privacyPolicyStatus || this.showPrivacyPolicy;
    }

    public boolean shouldShowDailyBonusCalendarNotif() {
        return this.shouldShowDailyBonusCalendarNotif;
    }
}
