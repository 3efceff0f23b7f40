package app.presentation

/**
 * The presentation controller as the SDK's activities hold it: it learns what the user did on a
 * native screen (required information, no offers, offer viewer) and tells the JS core.
 */
interface ActivityResultListener
