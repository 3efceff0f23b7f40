package com.draratix.android.sdk.annotation

/**
 * Marks methods that JavaScript calls by name, so their names and signatures must be kept as
 * declared.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.CLASS)
annotation class RetainMethodSignature
