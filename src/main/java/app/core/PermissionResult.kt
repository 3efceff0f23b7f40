package app.core

/**
 * Result of a single permission check
 */
data class PermissionResult(
    val permission: String,
    val granted: Boolean
)
