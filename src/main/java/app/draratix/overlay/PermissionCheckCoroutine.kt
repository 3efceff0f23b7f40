/*
 * Tries to start an activity for the url and, only if that returns true, tells the configured
 * listener that the permission check passed.
 */
package app.draratix.overlay

import app.core.AdViewUtils

internal class PermissionCheckCoroutine(
    private val presenter: BrowserPresenter,
    private val url: String
) {
    suspend operator fun invoke() {
        with(presenter) {
            if (context != null && AdViewUtils.startActivityForUrl(context!!, url)) {
                settings?.let {
                    it.config.listener?.onPermissionCheckPassed()
                }
            }
        }
    }
}
