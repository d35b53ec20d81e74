/*
 * Builds one instance on first get with double-checked locking; every later call returns that
 * cached instance.
 */
package com.philips.dictation.speechlive.util.singleton

open class SingletonHolder<T>(
    private val constructor: () -> T,
) {
    @Volatile
    private var instance: T? = null

    fun get(): T = instance
        ?: synchronized(this) {
            instance
                ?: constructor().also { instance = it }
        }
}
