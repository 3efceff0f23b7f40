/*
 * Holds one process-wide Activity reference; setPlatformActivity must run before getContext or
 * context return anything but null.
 */
package `in`.mellavo.admon

object AndroidData {
    private var android: android.app.Activity? = null

    fun getContext(): android.app.Activity? {

        return android
    }

    @get:JvmName("context")
    val context: android.app.Activity?
        get() = android

    fun setPlatformActivity(act: android.app.Activity){
        this.android = act
    }
}
