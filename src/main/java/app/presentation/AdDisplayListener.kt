/*
 * One callback carrying the view model identifier, the view type and the offer JSON.
 */
package app.presentation

/** The JS core asks for an ad to be displayed in a view model's web view. */
interface AdDisplayListener {
    fun onDisplayAd(viewModelId: String, viewType: String, offerJson: String)
}
