package network

/** A screen controller that listens to the network monitor. */
interface PresentationController
