/*
 * Android side of the storage hooks that DataBaseHelper calls: each function needs the context
 * from AndroidData and returns null or does nothing without it. The driver and the delete both
 * name admonData.db, so truncating removes the same file the driver opens, while settings live in
 * the private SharedPreferences named admon.
 */
package `in`.mellavo.admon.features

import app.cash.sqldelight.db.SqlDriver
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import android.content.Context
import android.content.SharedPreferences
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.MainAppDatabase

internal fun createDriver(): SqlDriver? {
    val context = AndroidData.getContext() ?: return null
    return AndroidSqliteDriver(MainAppDatabase.schema, context, "admonData.db")
}

internal fun createSettings(): Settings? {
    val context = AndroidData.getContext() ?: return null
    val sharedPreference: SharedPreferences = context.getSharedPreferences("admon", Context.MODE_PRIVATE)
    return SharedPreferencesSettings(sharedPreference)
}

internal fun truncateDatabaseNative() {
    val appContext = AndroidData.getContext()
    if (appContext != null) {
        appContext.deleteDatabase("admonData.db")
    }
}
