package io.weldaria.terminalsdk.data

import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.isAccessible

/**
 * Builds a [T] from the same-named properties of [source], then copies values into
 * [T]'s mutable properties. Nested data classes are mapped recursively.
 */
inline fun <reified T : Any, S : Any> mapProperties(source: S): T {
    // The reified overload checks for a primary constructor with require, so a missing one throws
    // IllegalArgumentException, as the non-reified overload does.
    require(T::class.primaryConstructor != null) { "Target class must have a primary constructor" }
    val constructor = T::class.primaryConstructor!!
    val sourceProps = source::class.memberProperties
        .filterIsInstance<KProperty1<Any, Any?>>()
        .associateBy { it.name }
    // Every constructor parameter gets an entry unless it is optional and has no same-named source
    // property, so its default value is used. Any other parameter with no same-named source
    // property, or with a null source value, receives null, so its default value is not used.
    val constructorArgs = constructor.parameters
        .filter { !it.isOptional || sourceProps[it.name] != null }
        .associateWith { param ->
        val sourceProp = sourceProps[param.name]
        val value = sourceProp?.get(source)
        if (value != null && param.type.classifier is KClass<*>) {
            val paramClass = param.type.classifier as KClass<*>
            // Recursion happens only when both the parameter type and the value are data classes.
            // Otherwise the source value is passed unchanged and must already match the parameter
            // type.
            if (paramClass.isData && value::class.isData) {
                mapProperties(paramClass, value)
            } else value
        } else value
    }
    var targetInstance = constructor.callBy(constructorArgs)
    // After construction, every mutable property with a same-named source property is written
    // again, including any the constructor already set.
    T::class.memberProperties.filterIsInstance<KMutableProperty<*>>().forEach { targetProp ->
        sourceProps[targetProp.name]?.let { sourceProp ->
            sourceProp.isAccessible = true
            val value = sourceProp.get(source)

            if (value != null && targetProp.returnType.classifier is KClass<*>) {
                val targetPropClass = targetProp.returnType.classifier as KClass<*>
                if (targetPropClass.isData && value::class.isData) {
                    val nestedValue = mapProperties(targetPropClass, value)
                    targetProp.setter.call(targetInstance, nestedValue)
                } else {
                    targetProp.setter.call(targetInstance, value)
                }
            } else {
                // Null source values are written as well, so they replace whatever the constructor
                // put there.
                targetProp.setter.call(targetInstance, value)
            }
        }
    }
    return targetInstance
}



/**
 * Builds an instance of [targetClass] through its primary constructor from the
 * same-named properties of [source]. Nested data classes are mapped recursively.
 */
fun <T : Any> mapProperties(targetClass: KClass<T>, source: Any): T {
    val sourceProps = source::class.memberProperties
        .filterIsInstance<KProperty1<Any, Any?>>()
        .associateBy { it.name }

    val constructor = targetClass.primaryConstructor
        ?: throw IllegalArgumentException("Target class must have a primary constructor")
    // An optional parameter with no same-named source property is left out, so its default is used.
    val constructorArgs = constructor.parameters
        .filter { !it.isOptional || sourceProps[it.name] != null }
        .associateWith { param ->
        val sourceProp = sourceProps[param.name]
        // This overload fills only the constructor, so mutable properties outside it keep their
        // defaults.
        sourceProp?.apply { isAccessible = true }?.get(source)?.let { value ->
            if (param.type.classifier is KClass<*>) {
                val paramClass = param.type.classifier as KClass<*>
                if (paramClass.isData && value::class.isData) {
                    mapProperties(paramClass, value)
                } else value
            } else value
        }
    }
    return constructor.callBy(constructorArgs)
}
