package audio

/** Publishes audio events to the JS core. */
interface AudioEventPublisher
