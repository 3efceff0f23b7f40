package app.draratix

/** Held by DraraTixImpl for the SDK objects it makes. */
class SdkFactory
