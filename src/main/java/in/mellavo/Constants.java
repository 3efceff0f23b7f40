/*
 * Gathers the game's string constants as static finals: the app id, store product naming, service
 * keys and ad ids, server addresses, notification and preference names, piggy tracking labels and
 * local-storage file names. They are compile-time constants, so Java inlines them into the classes
 * that use them. Changing one means rebuilding those classes, not just this one.
 */
package in.mellavo;

import in.mellavo.crosswordjam2.BuildConfig;

/**
 * Keys, ids and local-storage file names of this game. Secret keys and ad unit ids are
 * placeholders, filled in per release.
 */
public class Constants {

    /**
     * Comes from BuildConfig, so it follows the build's application id, separately from
     * GAME_PACKAGE_ID.
     */
    public static final String PACKAGE_NAME = BuildConfig.APPLICATION_ID;

    /**
     * Store products are named GAME_PACKAGE_ID + "." + id (GameSpecific.sanitizeForCashPackages),
     * Payments keys them as PACKAGE_PREFIX + id and strips PACKAGE_PREFIX from every key, the
     * subscription key "in.mellavo.tripcross.subscription.noads_monthly" included.
     */
    public static final String GAME_PACKAGE_ID = "in.mellavo.tripcross";
    /**
     * For example, id coins_100 becomes the key GAME_PACKAGE_ID + ".coins_100", and stripping this
     * prefix gives coins_100 back. The trailing dot keeps the strip from matching a longer name
     * that merely starts with GAME_PACKAGE_ID.
     */
    public static final String PACKAGE_PREFIX = GAME_PACKAGE_ID + ".";

    /*** Play Store public key, split in three parts (Payments.verifyValidSignature joins them) ***/
    public static final String GPLAY_PUBLIC_KEY_PART1 = "YOUR_GPLAY_PUBLIC_KEY_PART1";
    /**
     * The key is spread over three constants, so changing one part alone changes the key that is
     * put together from them.
     */
    public static final String GPLAY_PUBLIC_KEY_PART2 = "YOUR_GPLAY_PUBLIC_KEY_PART2";
    public static final String GPLAY_PUBLIC_KEY_PART3 = "YOUR_GPLAY_PUBLIC_KEY_PART3";

    /*** Adjust app and event tokens ***/
    public static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    /**
     * Tracking tokens: one for a custom install, one for reaching the incentive level, then one
     * for each purchase outcome (completed, failed, unknown and not verified).
     */
    public static final String ADJUST_CUSTOM_INSTALL_TOKEN = "YOUR_ADJUST_CUSTOM_INSTALL_TOKEN";
    public static final String ADJUST_INCENT_LEVEL_REACHED = "YOUR_ADJUST_INCENT_LEVEL_REACHED_TOKEN";
    public static final String ADJUST_PURCHASE_STATUS_COMPLETED = "YOUR_ADJUST_PURCHASE_COMPLETED_TOKEN";
    public static final String ADJUST_PURCHASE_STATUS_FAILED = "YOUR_ADJUST_PURCHASE_FAILED_TOKEN";
    public static final String ADJUST_PURCHASE_STATUS_UNKNOWN = "YOUR_ADJUST_PURCHASE_UNKNOWN_TOKEN";
    public static final String ADJUST_PURCHASE_STATUS_NOT_VERIFIED = "YOUR_ADJUST_PURCHASE_NOT_VERIFIED_TOKEN";

    /*** Ad and offerwall SDK keys ***/
    public static final String TAPJOY_KEY = "YOUR_TAPJOY_KEY";
    /**
     * Keys for the analytics and audio-ad SDKs, plus the placement id of the icon ad.
     */
    public static final String EVTAVIO_API_KEY = "YOUR_EVTAVIO_API_KEY";
    public static final String ODEEO_APP_KEY = "YOUR_ODEEO_APP_KEY";
    public static final String ODEEO_ICON_AD_PLACEMENT_ID = "YOUR_ODEEO_ICON_AD_PLACEMENT_ID";

    /**
     * Ad unit ids by format: banner, interstitial, three video units, a rewarded backfill and app
     * open.
     */
    public static final String APPLOVIN_MAX_BANNER = "YOUR_APPLOVIN_MAX_BANNER_AD_UNIT_ID";
    public static final String APPLOVIN_MAX_INTERSTITIAL = "YOUR_APPLOVIN_MAX_INTERSTITIAL_AD_UNIT_ID";
    public static final String APPLOVIN_MAX_VIDEO_1 = "YOUR_APPLOVIN_MAX_VIDEO_1_AD_UNIT_ID";
    public static final String APPLOVIN_MAX_VIDEO_2 = "YOUR_APPLOVIN_MAX_VIDEO_2_AD_UNIT_ID";
    public static final String APPLOVIN_MAX_VIDEO_3 = "YOUR_APPLOVIN_MAX_VIDEO_3_AD_UNIT_ID";
    public static final String APPLOVIN_MAX_RV_BACKFILL = "YOUR_APPLOVIN_MAX_RV_BACKFILL_AD_UNIT_ID";
    public static final String APPLOVIN_MAX_APP_OPEN = "YOUR_APPLOVIN_MAX_APP_OPEN_AD_UNIT_ID";

    /**
     * App id and slot ids of a second ad source, with separate banner slots for phones and
     * tablets.
     */
    public static final String APS_APP_ID = "YOUR_APS_APP_ID";
    public static final String APS_BANNER_PHONE_SLOT_ID = "YOUR_APS_BANNER_PHONE_SLOT_ID";
    public static final String APS_BANNER_TABLET_SLOT_ID = "YOUR_APS_BANNER_TABLET_SLOT_ID";
    public static final String APS_VIDEO_INTERSTITIAL_SLOT_ID = "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ID";
    public static final String APS_REWARDED_VIDEO_SLOT_ID = "YOUR_APS_REWARDED_VIDEO_SLOT_ID";

    /*** Servers ***/
    public static final String GAME_SERVER = "https://prod.game-server.example/login/rest";
    /**
     * Uses the same path as the production server; only the host differs.
     */
    public static final String GAME_SERVER_STAGING = "https://staging.game-server.example/login/rest";

    /*** Notifications and preferences ***/
    public static final String NOTIFICATION_CHANNEL = "default_channel";
    /**
     * A different name points to a different store, so renaming it hides everything saved under
     * the old name.
     */
    public static final String PREFS_TRIPCROSS_PREFERENCES = "tripcross_preferences";

    /**
     * Tracking label of each piggy level, indexed by level - 1 (the piggy packages of
     * GameSpecific.pkgInfo, in order).
     */
    public static final String[] TRACK_PIGGY_LEVEL = {"piggy_regular", "piggy_bronze", "piggy_silver",
            "piggy_gold", "piggy_crystal", "piggy_emerald"};

    /*** Local storage keys (Cocos2dxLocalStorage) ***/
    public static final String GAME_DATA_FILE = "game_data.json";
    /**
     * Local-storage file names; renaming one leaves existing players' data behind under the old
     * name.
     */
    public static final String GAME_NATIVE_DATA_FILE = "game_native_data.json";
    public static final String USER_DATA_FILE = "user_data.json";
    public static final String NATIVE_FLAGS_FILE = "native_flags.json";
    public static final String NATIVE_TRACK_FILE = "native_track.json";
    public static final String JS_TRACK_FILE = "js_track.json";
    public static final String NATIVE_PAYMENTS_FILE = "native_payments.json";
    public static final String MACHINE_LEARNING_DATA_FILE = "ml_data.json";
    public static final String RUNTIME_CONFIG_FILE = "runtime_config.json";
    /**
     * Lacks the _FILE suffix, but it is a file name like the others.
     */
    public static final String QUESTS_DATA = "quests_data.json";
}
