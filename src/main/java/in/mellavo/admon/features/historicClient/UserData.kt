/*
 * Holds a user's purchase, subscription, in-app revenue, puzzle and session figures as one mutable
 * record that kotlinx.serialization can encode and decode.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input; a missing gameInstallTimeStamp, for
 * example, decodes as -1.
 */
@Serializable
data class UserData(
    var lastPurchaseTimeStamp: Long,
    var isUserPayer: Boolean,
    var isUserSubscriber: Boolean,
    var lifetimeIapRevenueSum: Double ,
    var dayLevelIapSum: MutableMap<Long,Double>,
    var isNoAdsPackageBuyer: Boolean = false,
    var puzzleNumber : Int = 0,
    var currentDaySessionCount : Int = 0,
    var gameInstallTimeStamp : Long = -1L
)
