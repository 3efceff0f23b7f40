package exceptions

/** A failure to get the TCF data. */
class TcfException(message: String, cause: Throwable?) : Exception(message, cause)
