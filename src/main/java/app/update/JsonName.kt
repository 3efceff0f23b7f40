package app.update

/**
 * Names the JSON key of a model property when it differs from the property name. Read from the
 * backing field at run time by the reflective JSON parsers.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonName(val value: String)
