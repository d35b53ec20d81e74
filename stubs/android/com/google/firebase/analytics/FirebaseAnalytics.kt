// Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics): its
// measurement service is part of Google Play services and sends to Google's servers, neither of
// which is had here. It keeps the events and user properties the app logs, in memory.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

/**
 * Plain stand-in of the analytics client with only the members the app calls.
 */
class FirebaseAnalytics private constructor() {

    var collectionEnabled = true
        private set

    /** Names of the events logged while collection was on, in order. */
    val events = mutableListOf<String>()
    val userProperties = mutableMapOf<String, String?>()

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    /**
     * The params are dropped and only the name is kept, where the library logs the event with
     * them.
     */
    fun logEvent(name: String, params: Bundle?) {
        if (collectionEnabled) events += name
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    object Event {
        const val SCREEN_VIEW = "screen_view"
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
    }

    companion object {
        private val shared by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = shared
    }
}
