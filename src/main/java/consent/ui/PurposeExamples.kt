package consent.ui

/** The examples of a purpose card (only held by [PurposeCardContent]). */
class PurposeExamples
