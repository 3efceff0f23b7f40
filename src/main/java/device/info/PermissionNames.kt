/*
 * Maps an index to a platform permission and its short name, both taken from one table of pairs.
 */
package device.info

import android.Manifest

/** The permissions whose status the JS core is told of, by index. */
object PermissionNames {
    private val permissions = arrayOf(
        Manifest.permission.CAMERA to "camera",
        Manifest.permission.WRITE_CALENDAR to "calendar",
        Manifest.permission.WRITE_EXTERNAL_STORAGE to "storage",
    )

    /**
     * Valid indices are 0 (camera), 1 (calendar) and 2 (storage); any other index throws
     * ArrayIndexOutOfBoundsException, as in getPermissionName.
     */
    fun getAndroidPermission(index: Int): String = permissions[index].first

    fun getPermissionName(index: Int): String = permissions[index].second
}
