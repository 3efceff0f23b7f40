/*
 * Opens the share sheet with the link, then clears busy so the next back press is forwarded again.
 */
package app.draratix.overlay

internal class OpenShareSheetCoroutine(
    private val presenter: BrowserPresenter,
    private val onlyLink: String
) {
    suspend operator fun invoke() {
        with (presenter) {
            view?.openShareSheet(onlyLink)
            busy = false
        }
    }
}
