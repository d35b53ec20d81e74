/*
 * Builds one instance from the first get's argument with double-checked locking; arguments of
 * later calls are ignored.
 */
package com.philips.dictation.speechlive.util.singleton

open class SingletonHolderContext<T, A>(
    private val constructor: (A) -> T,
) {
    @Volatile
    private var instance: T? = null

    fun get(arg: A): T = instance
        ?: synchronized(this) {
            instance
                ?: constructor(arg).also { instance = it }
        }
}
