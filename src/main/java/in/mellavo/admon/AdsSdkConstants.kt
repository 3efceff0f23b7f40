/*
 * Holds the ad SDK's shared compile-time constants: feature and experiment keys, storage key
 * names, ad-type, placement and mediation-source codes with their display names, tracking event
 * labels, network keys, game ids and audio layout positions. It also builds three lists that
 * gather the numeric code families for iteration. Because the values are const val in a companion
 * object, the compiler copies them into each use site, so a changed value only takes effect in
 * callers that are recompiled. Several strings are shared across families, so a raw string alone
 * does not always show which family it came from.
 */
package `in`.mellavo.admon

class AdsSdkConstants {
    companion object {
        const val POSTBID_FEATURE = "postBid"
        const val IADS_FEATURE = "iads"
        const val AD_EXP_IN_APP_DATA_SHARING = "admon_iads"
        const val AD_EXP_AUDIO_ADS_CACHING = "admon_audio_ads_caching"
        const val AD_EXP_POST_BID = "admon_postbid"
        const val W2E_LETTER_REVEAL_V2_FEATURE = "w2elrv2"
        const val AD_EXP_W2E_LETTER_REVEAL_V2 = "w2e_letter_reveal_v2" // Letter Reveal V2
        /**
         * The three runtime variant strings share only a numeric suffix with EXP_VAR_1 to
         * EXP_VAR_3; this class defines no mapping between them.
         */
        const val AD_RUNTIME_W2E_LETTER_REVEAL_V2_VAR1 = "w2e_letter_reveal2_var1"
        const val AD_RUNTIME_W2E_LETTER_REVEAL_V2_VAR2 = "w2e_letter_reveal2_var2"
        const val AD_RUNTIME_W2E_LETTER_REVEAL_V2_VAR3 = "w2e_letter_reveal2_var3"

        const val AD_RUNTIME_IADS_VAR1 = "admon_iads_set1"
        const val AD_RUNTIME_IADS_VAR2 = "admon_iads_set2"
        const val AD_RUNTIME_IADS_VAR3 = "admon_iads_set3"
        /**
         * The InMobi thresholds are plain Int counts, 50 for banners and 10 for full-screen
         * formats. That 5:1 ratio is the same as BANNER_IMPRESSION_LIMIT 500 to
         * FULL_SCREEN_IMPS_LIMIT 100.
         */
        const val IADS_INMOBI_BANNER_THRESHOLD = 50
        const val IADS_INMOBI_FULL_SCREEN_THRESHOLD = 10
        const val IADS_INMOBI_CATEGORY_SHARK = "shark"
        const val IADS_INMOBI_CATEGORY_DOLPHIN = "dolphin"
        const val IADS_INMOBI_CATEGORY_MINNOW = "minnow"
        const val IADS_INMOBI_CATEGORY_WHALE = "whale"
        /**
         * The flag keys carry a _v2 suffix while the value-store keys do not. Editing either
         * string changes the key that is looked up, so any data kept under the old text would stop
         * matching.
         */
        const val IADS_INMOBI_ADJUSTMENT_VALUES_STORE = "IADS_INMOBI_ADJUSTMENT_VALUES"
        const val IADS_INMOBI_ADJUSTMENT_FLAG = "IADS_INMOBI_ADJUSTMENT_FLAG_v2"
        const val IADS_VUNGLE_ADJUSTMENT_VALUES_STORE = "IADS_VUNGLE_ADJUSTMENT_VALUES"
        const val IADS_VUNGLE_ADJUSTMENT_FLAG = "IADS_VUNGLE_ADJUSTMENT_FLAG_v2"
        const val CUSTOM_AD_UNIT_INIT = "customAdUnitInit"
        /**
         * Ad-type codes run 1, 2, 3, 4, 6, 7, 8 with 5 unassigned, so compare against these names
         * rather than assuming a contiguous range.
         */
        const val AD_TYPE_INTERSTITIAL = 1
        const val AD_TYPE_BANNER = 2
        /**
         * These names hold the same text as the matching AD_UNIT_NAME_* constants, so string
         * equality cannot tell an ad-type name from an ad-unit name.
         */
        const val AD_TYPE_NAME_INTERSTITIAL = "INTERSTITIAL"
        const val AD_TYPE_NAME_BANNER = "BANNER"
        const val AD_TYPE_DAY_DATA_STORE = "AD_TYPE_DAY_DATA"
        const val GAME_REQUEST_DAY_DATA_STORE = "GAME_REQUEST_DAY_DATA"
        const val FULL_SCREEN_IMPRESSION_DATA_STORE = "FULL_SCREEN_IMPRESSION_DATA_STORE"
        /**
         * EVTAVIO_DEFAULT_SKIPPABLE_ADUNITNAME and EVTAVIO_SKIPPABLE_DEFAULT_ADUNIT are two
         * different strings despite their near-identical names.
         */
        const val EVTAVIO_DEFAULT_SKIPPABLE_ADUNITNAME = "AMSK1"
        const val ODEEOADS_REWARDED_DEFAULT_ADUNIT = "388559875"
        const val ODEEOADS_SKIPPABLE_DEFAULT_ADUNIT = "333188070"
        const val EVTAVIO_SKIPPABLE_DEFAULT_ADUNIT = "evtavioSkippable"
        const val AD_TYPE_REWARDED = 3
        const val AD_TYPE_APP_OPEN = 4
        const val AD_TYPE_AUDIO = 6
        const val AD_TYPE_AUDIO_REWARDED = 7
        const val AD_TYPE_AUDIO_SKIPPABLE = 8
        const val AD_TYPE_NAME_REWARDED = "REWARDED"
        const val AD_TYPE_NAME_APP_OPEN = "APP_OPEN"
        const val REQUEST_REASON_INITIAL_REQUEST = "initial_request"
        const val REQUEST_REASON_LOADED_NOT_SHOWN = "loaded_not_shown_request"
        const val REQUEST_REASON_RETRY = "retry_request"
        const val REQUEST_REASON_FORCED_RETRY = "force_retry_request"
        /**
         * This has the same text, "view", as AD_TRACK_VIEW, so a logged "view" alone does not show
         * which of the two was meant.
         */
        const val REQUEST_REASON_AD_VIEWED = "view"
        const val REQUEST_REASON_VIEW_NOT_HIGHEST = "view_or_not_highest"
        const val REQUEST_REASON_DISPLAY_FAILED = "view_failed"
        const val BANNER_IMPRESSION_LIMIT = 500
        const val FULL_SCREEN_IMPS_LIMIT = 100
        const val IADS_TRACKING_TIME_STORE = "IADS_TRACKING_TIME"
        const val LAST_DAU_MIDNIGHT_TIME = "LAST_DAU_MIDNIGHT_TIME_STORE"
        /**
         * POSTBID_LOG_FILTER and AUDIO_LOG_FILTER both start with this exact text, so filtering
         * logs on LOG_FILTER also matches their lines.
         */
        const val LOG_FILTER = "mediation log: adsSdk: "
        const val POSTBID_LOG_FILTER = "mediation log: adsSdk: postBid: "
        /**
         * Two-letter keys exist only for InMobi, AppLovin and BidMachine; Vungle, Odeeo and
         * EvtaVio have only the long NETWORK_* names.
         */
        const val INMOBI_NET_KEY = "im"
        const val APPLOVIN_NET_KEY = "ap"
        const val BIDMACHINE_NET_KEY = "bd"
        const val NETWORK_VUNGLE = "vungle"
        const val NETWORK_INMOBI = "inmobi"
        const val NETWORK_APPLOVIN = "applovin"
        const val NETWORK_BIDMACHINE = "bidmachine"
        const val NETWORK_ODEEO = "odeeo"
        const val NETWORK_EVTAVIO = "evtavio"


        /**
         * Kotlin evaluates this left to right. 1000 * 60 * 60 is the Int 3,600,000, and
         * multiplying by 24L widens the result to the Long 86,400,000.
         */
        const val MILLISECONDS_IN_DAY = 1000 * 60 * 60 * 24L
        /**
         * The literal is larger than Int.MAX_VALUE, so it is typed Long and the multiplication by
         * 1000 happens in Long arithmetic without overflow.
         */
        const val LIFETIME_DATA_TIMESTAMP = ((253402300800) * 1000)
        const val DATA_LIMIT = 100
        const val KEY_CURRENT_USED_CPM = "current_used_cpm"
        const val KEY_AVERAGE_CPM = "average_cpm"
        const val KEY_LAST_LOAD_TIME = "lastLoadTime"
        /**
         * The constant's name and its text "toBeShownLoadTime" differ, so refer to it by constant
         * rather than retyping the literal.
         */
        const val MAX_REV_LOAD_TIME = "toBeShownLoadTime"
        const val KEY_LATEST_REQUEST_TIME = "freshRequestTime"
        const val KEY_RETRY_REQUEST_TIME = "retryRequestTime"
        const val KEY_REQUEST_REASON = "requestReason"
        const val KEY_REV_SUM = "revenue_sum"
        const val AD_UNIT_NAME_INTERSTITIAL = "INTERSTITIAL"
        const val AD_UNIT_NAME_APP_OPEN = "APP_OPEN"
        const val AD_UNIT_NAME_BANNER = "BANNER"
        const val AD_UNIT_NAME_VIDEO_1 = "VIDEO_1"
        const val AD_UNIT_NAME_VIDEO_2 = "VIDEO_2"
        const val AD_UNIT_NAME_VIDEO_3 = "VIDEO_3"
        const val AD_UNIT_NAME_RV_BACKFILL = "RV_BACKFILL"
        const val DESTROY_REASON_DE_INIT = "deInitializeAdUnit"
        const val DESTROY_REASON_RV_THRESHOLD = "RV_THRESHOLD_HIGHER"
        const val DESTROY_REASON_IT_THRESHOLD = "IT_THRESHOLD_HIGHER"
        const val DESTROY_REASON_RELOAD_SWITCH = "RELOAD_SWITCH"
        const val DESTROY_REASON_LOST_FROM_POSTBID = "LOST_FROM_POSTBID"
        const val USER_DATA_STORE = "USER_DATA_STORE"
        const val PUZZLE_CLEARS_DATA_STORE = "PUZZLE_CLEARS_DATA_STORE"
        const val CRASHES_DATA_STORE = "CRASHES_DATA_STORE"
        const val AD_UNIT_DAY_DATA_STORE = "AD_UNIT_DAY_DATA"
        const val FLUTTER_MIGRATION_STATUS = "FLUTTER_MIGRATION_STATUS_v2"
        /**
         * The temp key is the main key with _temp appended, so a prefix match on
         * FLUTTER_MIGRATION_STATUS also hits it.
         */
        const val FLUTTER_MIGRATION_STATUS_TEMP = "FLUTTER_MIGRATION_STATUS_v2_temp"
        const val PB_REQUEST_ID_STORE_PREFIX = "PB_RID"
        const val NO_CEIL = "no_ceil"
        const val NO_FLOOR = "no_floor"
        const val DAYS_IN_YEAR = 365
        const val KEY_AD_DISPLAY_TIME = "adDisplayTime"
        const val KEY_NETWORK = "network"
        const val KEY_NETWORK_PLACEMENT_ID = "networkPlacementID"
        const val KEY_NETWORK_ERROR = "error"
        const val KEY_REQUEST_ID = "requestId"
        const val KEY_REQUEST_TRACK_O = "requestTrackO"
        const val KEY_REQUEST_TRACK_G = "requestTrackG"
        const val KEY_SESSION_COUNT = "sessionCount"
        const val KEY_CLICKS = "clicks"
        const val KEY_IMPS = "imps"
        /**
         * Numbers are not in declaration order: PREBID is 6 and EVTAVIO is 7. Compare by
         * constant, never by position or numeric order.
         */
        const val MEDIATION_SOURCE_MAX = 1
        const val MEDIATION_SOURCE_ODEEO = 2
        const val MEDIATION_SOURCE_PB = 3
        const val MEDIATION_SOURCE_IS = 4
        const val MEDIATION_SOURCE_ADMOB = 5
        const val MEDIATION_SOURCE_EVTAVIO = 7
        const val MEDIATION_SOURCE_PREBID = 6
        /**
         * Only Odeeo and EvtaVio have two-letter source codes here, and EvtaVio's code is "am",
         * not derived from its name.
         */
        const val MEDIATION_SOURCE_CODE_ODEEO = "od"
        const val MEDIATION_SOURCE_CODE_EVTAVIO = "am"
        /**
         * This class defines no mapping from the numeric MEDIATION_SOURCE_* values to these names.
         * POSTBID and IS each have a name, but their numbers are named PB and IS.
         */
        const val MEDIATION_SOURCE_NAME_MAX = "MAX"
        const val MEDIATION_SOURCE_NAME_ODEEO = "ODEEO"
        const val MEDIATION_SOURCE_NAME_PREBID = "PREBID"
        const val MEDIATION_SOURCE_NAME_ADMOB = "ADMOB"
        const val MEDIATION_SOURCE_NAME_EVTAVIO = "EVTAVIO"
        const val MEDIATION_SOURCE_NAME_POSTBID = "POSTBID"
        const val MEDIATION_SOURCE_NAME_IRONSOURCE = "IS"

        const val PRICE_CEILING_INTERSTITIAL = "priceCeilingInterstitial"
        const val AD_TRACK_REQUEST = "request"
        const val AD_TRACK_VIEW_REQUEST = "view_request"
        const val AD_TRACK_LOAD = "load"
        const val AD_TRACK_LOAD_FAIL = "load_fail"
        const val AD_TRACK_REQUEST_FAILED = "request_failed"
        const val AD_TRACK_REQUEST_TIMEOUT = "request_timeout"
        const val AD_TRACK_AD_NOT_LOADED = "ad_not_loaded"
        const val AD_TRACK_AD_NOT_HIGHEST = "ad_not_highest"
        const val AD_TRACK_VIEW = "view"
        const val AD_TRACK_VIEW_FAIL = "view_fail"
        const val AD_TRACK_VIEW_CACHING_CPM = "view_caching_cpm"
        const val AD_TRACK_AD_TRACKING_ADMON = "ad_tracking_admon"
        const val AD_TRACK_AD_UNIT_INITIALIZE = "ad_unit_initialize"
        const val AD_TRACK_CLICK = "click"
        const val AD_TRACK_HIDDEN = "hidden"
        const val AD_TRACK_PAUSE = "pause"
        const val AD_TRACK_DESTROY = "destroy"
        const val AD_TRACK_CLOSE = "close"
        const val AD_TRACK_GRANT = "grant"
        const val AD_TRACK_GRANT_APPROVED = "grant_approved"
        const val AD_TRACK_AUDIO_ADS = "audioAds"
        const val AD_TRACK_AUDIO_ADS_REWARDED = "audio_rewarded"
        const val AD_TRACK_AUDIO_ADS_SKIPPABLE = "audio_skippable"
        const val AD_TRACK_MID_INTERSTITIAL = "mid_interstitial"
        const val AD_TRACK_BANNER = "banner"
        const val AD_TRACK_INTERSTITIAL = "interstitial"
        const val AD_TRACK_APP_OPEN = "app_open"
        const val AD_TRACKING_PB = "ad_tracking_pb"
        const val AD_TRACKING_MAX = "ad_tracking_max"
        const val AD_TRACKING_DEBUG = "ad_tracking_debug"
        const val AD_TRACK_W2E = "w2e"
        const val AD_TRACK_GAME_SHOW = "game_show"
        const val AD_TRACK_GAME_VIEW_REQUEST = "game_view_request"
        const val AD_TRACK_PLACEMENT_TYPE_INFO = "placement_type_info"
        // ilrd tracking
        const val TRACK_AD_TRACKING = "ad_tracking"
        const val TRACK_CODE_INIT_CALLBACK = "code_init_callback"
        const val TRACK_POSTBID_ILRD = "postbid_ilrd"
        const val TRACK_ODEEO_ILRD = "odeeo_ilrd"
        const val TRACK_IADS = "iads"
        const val TRACK_EVTAVIO_ILRD = "evtavio_ilrd"
        const val TRACK_HISTORIC_DEBUG = "historic_debug"
        const val TRACK_HISTORIC_PLACEMENT_TRACKING = "historic_placement_tracking"
        const val TRACK_VALUES = "values"
        /**
         * Experiment variants are 0 for control and 1 to 3 for the variants, so a plain Int
         * comparison against EXP_VAR_CONTROL separates control from the rest.
         */
        const val EXP_VAR_CONTROL = 0
        const val EXP_VAR_1 = 1
        const val EXP_VAR_2 = 2
        const val EXP_VAR_3 = 3
        const val AUDIO_ADS_JSON_FILE = "audio_ads.json"
        const val APP_OPEN_CACHING_FEATURE = "appOpenCaching"
        const val IT_CACHING_V1_FEATURE  = "itCachingV1"
        const val IT_CACHING_V3_FEATURE  = "itCachingV3"
        const val AUDIO_LOG_FILTER = "mediation log: adsSdk: audioads: "
        /**
         * Audio UI positions use the codes 1 to 10 with no gaps, but not in screen order. The top
         * row is 4, 7, 3, the center row 2 and 1, the bottom row 6, 8, 5, and the banner sides 9
         * and 10.
         */
        const val AUDIO_UI_TOP_LEFT = 4
        const val AUDIO_UI_TOP_RIGHT = 3
        const val AUDIO_UI_CENTER_LEFT = 2
        const val AUDIO_UI_CENTER_RIGHT = 1
        const val AUDIO_UI_BOTTOM_LEFT = 6
        const val AUDIO_UI_BOTTOM_CENTER = 8
        const val AUDIO_UI_BOTTOM_RIGHT = 5
        const val AUDIO_UI_TOP_CENTER = 7
        const val AUDIO_UI_BANNER_LEFT = 9
        const val AUDIO_UI_BANNER_RIGHT = 10
        /**
         * Game ids are distinct Ints in no sequence: 9, 11, 14, 15, 17, 22.
         */
        const val BLISS_GID = 14
        const val EXPLORER_GID = 17
        const val JAM_GID = 11
        const val PLANET_GID = 15
        const val SEARCH_GID = 22
        const val TRIP_GID = 9
        const val JAM_EVTAVIO_KEY = "YOUR_EVTAVIO_KEY"
        const val JAM_ODEEO_KEY = "YOUR_ODEEO_KEY"
        const val AD_UNIT_VIDEO = "VIDEO"
        const val AUDIO_JSON_ADUNITS = "audio_json_adunits"
        /**
         * Placement codes 1 to 4 equal AD_TYPE codes 1 to 4, but above that the families diverge.
         * Here 6 is AUDIO and 7 SCREEN_TRANSITION, while AD_TYPE uses 6 for AUDIO and 7 for
         * AUDIO_REWARDED, so never convert between them by value beyond 4.
         */
        const val GAME_PLACEMENT_INTERSTITIAL = 1
        const val GAME_PLACEMENT_BANNER = 2
        const val GAME_PLACEMENT_REWARDED = 3
        const val GAME_PLACEMENT_APP_OPEN = 4
        const val GAME_PLACEMENT_MID_PUZZLE = 5
        const val GAME_PLACEMENT_SCREEN_TRANSITION = 7
        const val GAME_PLACEMENT_AUDIO = 6
        const val CEIL_MULTIPLIER_1 = "ceil_multiplier_1"
        const val CEIL_MULTIPLIER_2 = "ceil_multiplier_2"
        const val FLOOR_MULTIPLIER_1 = "floor_multiplier_1"
        const val FLOOR_MULTIPLIER_2 = "floor_multiplier_2"
        /**
         * fm1 and fm2 are separate short tracking labels; they do not equal the longer
         * FLOOR_MULTIPLIER_1 and FLOOR_MULTIPLIER_2 strings.
         */
        const val AD_TRACK_FLOOR_MULTIPLIER_1 = "fm1"
        const val AD_TRACK_FLOOR_MULTIPLIER_2 = "fm2"
        const val AD_TRACK_AFTER_LOAD_MULTIPLIER = "after_load_multiplier"
        const val AD_TRACK_SESSION_START_MULTIPLIER = "session_start_multiplier"
        const val AD_TRACK_LOGO_POSITION = "logo_position"
        const val AD_TRACK_INIT_CALLBACK = "init_callback"
        const val MAIN_PUZZLE = "main"
        /**
         * Lists all seven GAME_PLACEMENT codes, banner first rather than in numeric order. A List
         * cannot be const, so this is a read-only list built once when the companion object is
         * initialized.
         */
        val placementArray = listOf(
            GAME_PLACEMENT_BANNER,
            GAME_PLACEMENT_INTERSTITIAL,
            GAME_PLACEMENT_REWARDED,
            GAME_PLACEMENT_APP_OPEN,
            GAME_PLACEMENT_MID_PUZZLE,
            GAME_PLACEMENT_SCREEN_TRANSITION,
            GAME_PLACEMENT_AUDIO
        )

        /**
         * Holds all seven MEDIATION_SOURCE numbers in an order that is neither numeric nor
         * declaration order. For example ODEEO (2) sits sixth, after PREBID (6).
         */
        val mediationSourceArray = listOf(
            MEDIATION_SOURCE_MAX,
            MEDIATION_SOURCE_PB,
            MEDIATION_SOURCE_IS,
            MEDIATION_SOURCE_ADMOB,
            MEDIATION_SOURCE_PREBID,
            MEDIATION_SOURCE_ODEEO,
            MEDIATION_SOURCE_EVTAVIO
        )

        /**
         * Holds six of the seven AD_TYPE codes. AD_TYPE_AUDIO (6) is not listed, so iterating this
         * list never visits it.
         */
        val adTypeArray = listOf(
            AD_TYPE_BANNER,
            AD_TYPE_INTERSTITIAL,
            AD_TYPE_REWARDED,
            AD_TYPE_APP_OPEN,
            AD_TYPE_AUDIO_REWARDED,
            AD_TYPE_AUDIO_SKIPPABLE
        )

    }

}
