package io.weldaria.terminalsdk.data.validation

/**
 * Marks a request field that must hold a number.
 */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class IsNumber
