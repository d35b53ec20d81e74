/*
 * Exposes the DataStore singleton through the Settings interface, so code that expects synchronous
 * settings reads and writes can use it. Each method forwards to DataStore.get() inside
 * runBlocking, so the calling thread waits until the store call completes and results come back as
 * plain values.
 */
package com.philips.dictation.speechlive.util.clientlibinternals

import android.content.Context

import com.philips.dictation.speechlive.util.prefs.DataStore

import kotlinx.coroutines.runBlocking

import util.environment.Settings

class DataStoreSettings(val context: Context) : Settings {
    /**
     * Storage is initialised with the given context at construction, before any read or write is
     * forwarded to the store.
     */
    init {
        DataStore.get().initStorage(context)
    }

    override fun clear() {
        runBlocking { DataStore.get().clear() }
    }

    override fun exists(key: String): Boolean = runBlocking { DataStore.get().exist(key) }

    /**
     * The type of the default argument picks the overload; the default is passed to the store,
     * which decides when it is returned.
     */
    override fun get(key: String, defaultBoolean: Boolean): Boolean = runBlocking { DataStore.get().get(key, defaultBoolean) }

    override fun get(key: String, defaultDouble: Double): Double = runBlocking { DataStore.get().get(key, defaultDouble) }

    override fun get(key: String, defaultFloat: Float): Float = runBlocking { DataStore.get().get(key, defaultFloat) }

    override fun get(key: String, defaultInt: Int): Int = runBlocking { DataStore.get().get(key, defaultInt) }

    override fun get(key: String, defaultLong: Long): Long = runBlocking { DataStore.get().get(key, defaultLong) }

    override fun get(key: String, defaultString: String): String = runBlocking { DataStore.get().get(key, defaultString) }

    override fun put(key: String, booleanValue: Boolean) {
        runBlocking { DataStore.get().put(key, booleanValue) }
    }

    override fun put(key: String, doubleValue: Double) {
        runBlocking { DataStore.get().put(key, doubleValue) }
    }

    override fun put(key: String, floatValue: Float) {
        runBlocking { DataStore.get().put(key, floatValue) }
    }

    override fun put(key: String, intValue: Int) {
        runBlocking { DataStore.get().put(key, intValue) }
    }

    override fun put(key: String, longValue: Long) {
        runBlocking { DataStore.get().put(key, longValue) }
    }

    override fun put(key: String, stringValue: String) {
        runBlocking { DataStore.get().put(key, stringValue) }
    }

    /**
     * Removes only the given key, whereas clear empties the whole store.
     */
    override fun remove(key: String) {
        runBlocking { DataStore.get().remove(key) }
    }
}
