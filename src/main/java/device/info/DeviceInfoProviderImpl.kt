/*
 * Supplies the values declared by DeviceInfoDefaults and reads most of them fresh from Android
 * services on each access. During construction it registers itself with the JS engine. It also
 * starts one background coroutine that fetches the advertising ID. That coroutine writes gaid and
 * adIdOptedOut while other threads may read them, which is why both are volatile. Mediation, user
 * extras, test mode and age restriction come from the shared AppScopes.scope. Most composite
 * values are returned as JSON strings built with org.json, so callers get text rather than
 * objects.
 */
package device.info

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.core.AdIdSuccess
import app.core.ConnectionInfo
import app.core.ConnectionTypeProvider
import app.core.GaidController
import app.core.GaidControllerFactory
import app.core.ViewUtils.pxToDp
import app.draratix.AppScopes
import com.draratix.android.sdk.powersavemode.DefaultPowerSaveModeListener
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import com.draratix.android.sdk.utility.DraraTixLog
import app.jsengine.JsEngine
import app.jsengine.JsEngineBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.floor

/**
 * The scope passed in owns the advertising-ID fetch. If the scope is cancelled before the fetch
 * finishes, GAID and persistentID stay null for the life of this object.
 */
internal class DeviceInfoProviderImpl(
    private val context: Context,
    private val jsEngine: JsEngine,
    private val powerSaveModeListener: PowerSaveModeListener,
    private val connectionInfo: ConnectionInfo,
    private val gaidController: GaidController,
    scope: CoroutineScope,
) : DeviceInfoDefaults {
    @Volatile
    private var gaid: String? = null

    /**
     * Set only inside this class, from the result's limitAdTracking flag. It stays false if the
     * fetch fails or has not finished yet.
     */
    @Volatile
    override var adIdOptedOut: Boolean = false
        private set

    /**
     * Same as the primary constructor, but takes the GaidController from
     * GaidControllerFactory.instance.
     */
    constructor(
        context: Context,
        jsEngine: JsEngine,
        powerSaveModeListener: PowerSaveModeListener,
        connectionInfo: ConnectionInfo,
        scope: CoroutineScope,
    ) : this(
        context,
        jsEngine,
        powerSaveModeListener,
        connectionInfo,
        GaidControllerFactory.instance,
        scope,
    )

    /**
     * The cast requires jsEngine to be a JsEngineBridge. Any other JsEngine throws
     * ClassCastException here, and construction fails.
     */
    init {
        // Exposes this object to the JS engine under the name the scripts look up.
        (jsEngine as JsEngineBridge).addJavascriptInterface("HYPRRequestParamListener", this)
        // The advertising ID is read once, off the main thread. Until it arrives, or when Play
        // services give none, GAID and persistentID stay null and adIdOptedOut false.
        scope.launch(Dispatchers.IO) {
            // The fetch runs once with no retry. A result that is not AdIdSuccess is ignored, so a
            // failure never overwrites the fields.
            val result = gaidController.getAdvertisingId(context)
            if (result is AdIdSuccess) {
                gaid = result.googleAdId
                adIdOptedOut = result.limitAdTracking
            }
        }
    }

    /**
     * Settings can return null; the elvis operator turns that into an empty string.
     */
    override val androidId: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    override val bundleID: String
        get() = context.packageName

    /**
     * Uses the PackageInfoFlags overload on API 33 (TIRAMISU) and later, and the int-flag overload
     * before that. A null versionName or a RuntimeException during the lookup both give "Unknown".
     */
    override val bundleVersion: String
        get() {
            return try {
                val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        PackageManager.PackageInfoFlags.of(0)
                    )
                } else {
                    context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
                }
                info.versionName ?: "Unknown"
            } catch (e: RuntimeException) {
                "Unknown"
            }
        }

    /**
     * Produces "{}" unless the SIM state is READY. Otherwise it produces one SIM object under the
     * key "0". For example, networkOperator "310260" splits into mcc "310" and mnc "260". When
     * networkOperator is empty, mcc and mnc stay null, and org.json's put with a null value leaves
     * those keys out.
     */
    override val carriers: String
        get() {
            val carrierArray = JSONObject()
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simState: Int = tm.simState
            if (simState == TelephonyManager.SIM_STATE_READY) {
                val operatorName = tm.networkOperatorName
                val networkOperator = tm.networkOperator
                var mcc: String? = null
                var mnc: String? = null
                if (!TextUtils.isEmpty(networkOperator)) {
                    mcc = networkOperator.substring(0, 3)
                    mnc = networkOperator.substring(3)
                }
                val simCard = JSONObject()
                simCard.put("carrier_name", operatorName)
                simCard.put("mobile_country_code", mcc)
                simCard.put("mobile_network_code", mnc)
                carrierArray.put("0", simCard)
            }
            return carrierArray.toString()
        }

    /**
     * Reflects the app's network security policy for cleartext traffic, read on each access.
     */
    override val clearTextPermitted: Boolean
        get() = NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted

    /**
     * Requires connectionInfo to also be a ConnectionTypeProvider; otherwise the cast throws on
     * read.
     */
    override val connectionType: String
        get() = (connectionInfo as ConnectionTypeProvider).getConnectionType()

    /**
     * On API 30 (R) and later, the top and bottom system-bar insets are subtracted from the window
     * bounds even when the bars are hidden. For example, 2400 − 100 − 50 = 2250. Older versions
     * return the default display's heightPixels with nothing subtracted.
     */
    override val deviceHeight: Int
        get() {
            val deviceHeight: Int
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bounds = wm.currentWindowMetrics
                val insets = bounds.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                deviceHeight =
                    bounds.bounds.height() - insets.top - insets.bottom
            } else {
                val displaymetrics = DisplayMetrics()
                wm.defaultDisplay.getMetrics(displaymetrics)
                deviceHeight = displaymetrics.heightPixels
            }
            return deviceHeight
        }

    /**
     * Works like deviceHeight, but subtracts the left and right insets from the width on API 30
     * and later.
     */
    override val deviceWidth: Int
        get() {
            val deviceWidth: Int
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bounds = wm.currentWindowMetrics
                val insets = bounds.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                deviceWidth = bounds.bounds.width() - insets.left - insets.right
            } else {
                val displaymetrics = DisplayMetrics()
                wm.defaultDisplay.getMetrics(displaymetrics)
                deviceWidth = displaymetrics.widthPixels
            }
            return deviceWidth
        }

    override val GAID: String?
        get() = gaid

    /**
     * Read from the shared scope on every call, so changes there show up at once.
     */
    override fun getIsAgeRestrictedUser(): Boolean = AppScopes.scope.ageRestrictedUser

    /**
     * The cast requires the listener to be a DefaultPowerSaveModeListener, or the call throws.
     */
    override fun getIsLowPowerEnabled(): Boolean = (powerSaveModeListener as DefaultPowerSaveModeListener).isPowerSaveMode

    /**
     * Uses resource display metrics rather than window metrics, so the numbers can differ from
     * deviceWidth and deviceHeight. Each side goes through pxToDp and is floored before toInt, so
     * 392.7 becomes 392.
     */
    override val maxFrameSize: String
        get() {
            val displayMetrics = context.resources.displayMetrics
            val screenWidth = floor(pxToDp(displayMetrics.widthPixels, context)).toInt()
            val screenHeight = floor(pxToDp(displayMetrics.heightPixels, context)).toInt()

            return JSONObject().apply {
                put("width", screenWidth)
                put("height", screenHeight)
            }.toString()
        }

    /**
     * Returns "{}" when provider, providerVersion and adapterVersion are all null. Otherwise it
     * adds a "mediator" object that holds only the fields that are not null; with only provider
     * set, that gives {"mediator":{"name":…}}.
     */
    override val mediationParams: String
        get() {
            val mediationParams = JSONObject()
            val mediationProvider = AppScopes.scope.draraTixMediation
            if (mediationProvider.provider != null || mediationProvider.providerVersion != null || mediationProvider.adapterVersion != null) {
                val mediatorParams = JSONObject()
                mediationProvider.provider?.let { mediatorParams.put("name", it) }
                mediationProvider.providerVersion?.let { mediatorParams.put("sdk_version", it) }
                mediationProvider.adapterVersion?.let { mediatorParams.put("adapter_version", it) }
                mediationParams.put("mediator", mediatorParams)
            }
            return mediationParams.toString()
        }

    /**
     * Fixed capabilities: every key is always true, whatever the device.
     */
    override val mraidSupportsString: String
        get() = JSONObject().apply {
            put("sms", true)
            put("storePicture", true)
            put("inlineVideo", true)
            put("calendar", true)
            put("tel", true)
        }.toString()

    /**
     * Lists the permissions the manifest requests as a JSON array. A null requestedPermissions
     * gives "[]", and so does a NameNotFoundException, which is only logged.
     */
    override val permissions: String
        get() {
            val permList = try {
                val packageInfo = context.packageManager
                    .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                val permissions = mutableListOf<String>()
                packageInfo.requestedPermissions?.forEach { permissions.add(it) }
                JSONArray(permissions)
            } catch (e: PackageManager.NameNotFoundException) {
                DraraTixLog.d("Unable to get list of permissions from Android Manifest")
                JSONArray()
            }
            return permList.toString()
        }

    /**
     * Returns the same advertising-ID value as GAID, including null before the fetch completes.
     */
    override val persistentID: String?
        get() = gaid

    override val pxRatio: Float
        get() = context.resources.displayMetrics.density

    /**
     * Returns the same JSON as maxFrameSize, computed again on each read.
     */
    override val screenSize: String
        get() = maxFrameSize

    /**
     * The integer target SDK is widened to Float, so 34 becomes 34.0.
     */
    override val targetSDKVersion: Float
        get() = context.applicationContext.applicationInfo.targetSdkVersion.toFloat()

    /**
     * Returns "{}" when unityVersion is null; otherwise it returns one "unity_version" entry.
     */
    override val unityParams: String
        get() {
            val params = JSONObject()
            AppScopes.scope.draraTixMediation.unityVersion?.let { params.put("unity_version", it) }
            return params.toString()
        }

    /**
     * A direct lookup with no JSON encoding, unlike userExtras.
     */
    override fun getUserExtra(key: String): String? {
        return AppScopes.scope.userExtras[key]
    }

    /**
     * Serialises the whole shared extras map as one JSON object string.
     */
    override val userExtras: String
        get() = JSONObject(AppScopes.scope.userExtras.toMap()).toString()

    /**
     * Exactly the type indices 0, 1 and 2 are checked, because the range is fixed here. Each index
     * maps to an Android permission and to an output key through PermissionNames. If two indices
     * share a name, the later put overwrites the earlier one.
     */
    override val userPermissions: String
        get() {
            val result = JSONObject()
            try {
                // Reports granted/denied for each tracked permission type.
                for (reqType in 0 until 3) {
                    val reqPermission = PermissionNames.getAndroidPermission(reqType)
                    val isPermissionGranted = ContextCompat.checkSelfPermission(
                        context,
                        reqPermission
                    ) == PackageManager.PERMISSION_GRANTED

                    val permissionStatus = if (isPermissionGranted) {
                        PermissionStatus.GRANTED.value
                    } else {
                        PermissionStatus.DENIED.value
                    }
                    result.put(PermissionNames.getPermissionName(reqType), permissionStatus)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                DraraTixLog.d("Unable to get list of permissions from Android Manifest")
            }
            return result.toString()
        }

    /**
     * Read from the shared scope on each access, so it follows runtime changes.
     */
    override val isTestModeEnabled: Boolean
        get() = AppScopes.scope.testModeEnabled
}
