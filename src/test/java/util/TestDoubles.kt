package util

import java.lang.reflect.Proxy
import util.log.Logger

/**
 * An implementation of the property-only interface [T] backed by [values], keyed by Kotlin
 * property name; unset properties read as false, 0, "" or null, and setters write into the map.
 */
inline fun <reified T> propertyDouble(values: MutableMap<String, Any?> = mutableMapOf()): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        val name = method.name
        when {
            name.startsWith("set") && args?.size == 1 -> {
                val property = name.removePrefix("set")
                values[property.replaceFirstChar { it.lowercase() }] = args[0]
                values["is$property"] = args[0]
                null
            }
            name == "toString" -> "PropertyDouble($values)"
            name == "hashCode" -> System.identityHashCode(values)
            name == "equals" -> false
            else -> {
                val key = if (name.startsWith("get")) name.removePrefix("get").replaceFirstChar { it.lowercase() } else name
                values[key] ?: when (method.returnType) {
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    java.lang.Long.TYPE -> 0L
                    String::class.java -> ""
                    else -> null
                }
            }
        }
    } as T

/** Discards every line. */
object SilentLogger : Logger {
    override fun v(message: String, error: String?) = Unit
    override fun i(message: String, error: String?) = Unit
    override fun d(message: String, error: String?) = Unit
    override fun w(message: String, error: String?) = Unit
    override fun e(message: String, error: String?) = Unit
}
