package consent

/** The user's consent, as the JS core sees it (JS object "HYPRConsentController"). */
interface ConsentController
