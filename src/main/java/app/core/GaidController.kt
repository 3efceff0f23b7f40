package app.core

/** Holds the advertising id lookups of the SDK. */
interface GaidController
