/*
 * Holds the fixed identifiers the post-bid code uses: ad unit ids and names, a load-failure
 * reason, runtime variable keys, network account ids and per-network placement id tables.
 */
package `in`.mellavo.admon.adSources.postbid

class PostBidConstants {

    companion object {
        const val PB_INTERSTITIAL_AD_UNIT_ID = "pb_it_adUnit"
        const val PB_REWARDED_AD_UNIT_ID = "pb_rv_adUnit"

        /**
         * PostBidAds compares against these names, not the ids, when it routes availability and
         * show requests.
         */
        const val PB_INTERSTITIAL_AD_UNIT_NAME = "INTERSTITIAL_PB"
        const val PB_REWARDED_AD_UNIT_NAME = "REWARDED_PB"

        const val LOAD_FAIL_REASON_SDK_UNINITIALIZED = "sdk_not_initialized"

        const val RUNTIME_ADMON_POST_BID_IT_VAR1 = "admon_pb_it_var1"
        const val RUNTIME_ADMON_POST_BID_IT_VAR2 = "admon_pb_it_var2"

        const val RUNTIME_ADMON_POST_BID_RV_VAR1 = "admon_pb_rv_var1"
        const val RUNTIME_ADMON_POST_BID_RV_VAR2 = "admon_pb_rv_var2"

        const val BIDMACHINE_SOURCE_ID = "YOUR_BIDMACHINE_SOURCE_ID"
        const val INMOBI_ACCOUNT_ID = "YOUR_INMOBI_ACCOUNT_ID"

        /**
         * Keyed first by an outer integer and then by ad type, where 1 is interstitial and 3 is
         * rewarded, matching the adType convention in PostBidAds.
         */
        val PB_INMOBI_PLACEMENT_ID: Map<Int, Map<Int, String>> = mapOf(
            8 to mapOf(
                1 to "YOUR_INMOBI_IT_PLACEMENT_ID",
                3 to "YOUR_INMOBI_RV_PLACEMENT_ID"
            )
        )

        val PB_BIDMACHINE_PLACEMENT_ID: Map<Int, Map<Int, String>> = mapOf(
            8 to mapOf(
                1 to "bd_IT_pid",
                3 to "bd_RV_pid"
            )
        )
    }
}
