package audio

/** The audio state shared with the JS core. */
interface AudioManagerShared
