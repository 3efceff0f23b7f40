package app.presentation

/** A part of the SDK the JS core drives. */
interface Feature
