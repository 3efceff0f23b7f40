/*
 * Defines two statuses, each carrying its lowercase string form in value.
 */
package device.info

enum class PermissionStatus(val value: String) {
    GRANTED("granted"),
    DENIED("denied"),
}
