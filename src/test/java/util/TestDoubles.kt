/*
 * Builds test doubles from java.lang.reflect.Proxy, so an interface gets an implementation without
 * a hand-written class. One double reads and records through a map, and the other throws on every
 * call.
 */
package util

import java.lang.reflect.Proxy

/**
 * An implementation of the interface [T] backed by [values], keyed by Kotlin property name (a
 * function by its name without "get"); unset values read as false, 0, "" or null, and setters write
 * into the map. Calls of other functions (not get…/is…) are noted in [calls] as "name(arg, ...)".
 */
inline fun <reified T> propertyDouble(
    values: MutableMap<String, Any?> = mutableMapOf(),
    calls: MutableList<String> = mutableListOf()
): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        val name = method.name
        when {
            // A setter writes both keys, so a Boolean property whose getter is isX reads the value
            // back: setEnabled(true) stores "enabled" and "isEnabled".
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
                // A suspend function's last argument is its Continuation, which is dropped so the
                // noted call shows only the caller's arguments.
                val arguments = args.orEmpty().filter { it !is kotlin.coroutines.Continuation<*> }
                if (!name.startsWith("get") && !name.startsWith("is")) calls += "$name(${arguments.joinToString()})"
                // getTitle reads the key "title", while isX and every other function read their
                // own full name as the key.
                val key = if (name.startsWith("get")) name.removePrefix("get").replaceFirstChar { it.lowercase() } else name
                // Only the listed types get defaults; a suspend function returns Object on the
                // JVM, so it gets null.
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


/**
 * An implementation of the interface [T] whose every call fails; a test overrides by delegation
 * only the members its case reaches.
 */
inline fun <reified T : Any> nothingElse(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        throw UnsupportedOperationException(method.name)
    } as T
