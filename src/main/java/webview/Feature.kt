package webview

/** A part of the SDK a web view's view model provides. */
interface Feature
