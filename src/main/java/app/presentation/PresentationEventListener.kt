package app.presentation

/** A presenter of one of the SDK's screens. */
interface PresentationEventListener
