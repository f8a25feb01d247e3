package io.weldaria.terminalsdk.data.validation

/**
 * Marks a request field that must hold a value (a non-empty text, a non-zero count).
 */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class IsNotEmpty
