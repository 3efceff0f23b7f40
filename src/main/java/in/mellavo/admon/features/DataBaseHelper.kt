/*
 * Holds a lazily created shared instance that opens a settings store and a MainAppDatabase through
 * the platform hooks createSettings and createDriver when it is constructed. The companion adds
 * string get and put calls on those settings, each guarded by isInitialized, and a truncate call
 * that hands off to the platform delete. Construction errors are logged through AdmonMediation and
 * leave isInitialized false, so callers check that flag before using database or
 * primitiveSettings.
 */
package `in`.mellavo.admon.features

import app.cash.sqldelight.db.SqlDriver
import com.russhwolf.settings.Settings
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.MainAppDatabase

class DataBaseHelper {

    /**
     * Becomes true whenever the init block finishes without throwing, even if the driver or
     * settings came back null and the lateinit fields stayed unset.
     */
    var isInitialized: Boolean = false

    lateinit var database: MainAppDatabase

    lateinit var primitiveSettings: Settings

    private var driver: SqlDriver? = null

    init {
        try {
            val settings = createSettings()
            if (settings != null) {
                primitiveSettings = settings
            }
            driver = createDriver()
            // The local copy lets the null check smart cast, which the mutable driver field would
            // not allow, before the database is built on it.
            val currentDriver = driver
            if (currentDriver != null) {
                database = MainAppDatabase(currentDriver)
            }
            isInitialized = true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    companion object {

        private var instance: DataBaseHelper? = null

        fun getInstance(): DataBaseHelper {
            // The first call constructs the helper and later calls reuse it, so the init block
            // runs once; the constructor catches its own exceptions, so this does not throw.
            if (instance == null) {
                instance = DataBaseHelper()
            }
            return instance!!
        }

        fun truncateDatabase() {
            truncateDatabaseNative()
        }

        fun saveToSettings(store: String, value: String) {
            try {
                val helper = getInstance()
                // Writes are dropped silently when initialization failed.
                if (!helper.isInitialized) {
                    return
                }
                helper.primitiveSettings.putString(store, value)
            } catch (e: Exception) {
                println("mediation log: adsSdk: audioads:  DataBaseHelper: saveToSettings: error in saving e = $e")
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }

        // Returns null when not initialized or on error, an empty string when the key is missing
        fun getFromSettings(store: String): String? {
            try {
                val helper = getInstance()
                if (!helper.isInitialized) {
                    return null
                }
                return helper.primitiveSettings.getStringOrNull(store) ?: ""
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(
                    Exception("mediation log: adsSdk: getFromSettings: Exception: store:$store, Exception: $e", e)
                )
                return null
            }
        }
    }
}
