package app.request

/**
 * Base of the parameters a [FlowControl] step is made with.
 */
open class ParamsBase
