package linklayout

/**
 * Model class for a clickable link item.
 *
 * @property label                       label of the link
 * @property callback                    callback function which will be called on a user interaction with this link.
 */
internal class LinkItem(
    val label: String,
    val callback: () -> Unit
)
