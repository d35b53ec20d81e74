/*
 * Sends analytics to Firebase Analytics and persists the collection-enabled switch in Settings.
 * The FirebaseAnalytics instance is created at construction and given the stored flag at once,
 * which defaults to true; setting collectionEnabled writes the setting and then updates Firebase.
 */
package com.philips.dictation.speechlive.util.analytics

import android.content.Context

import androidx.core.os.bundleOf

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

import util.analytics.AnalyticsLogger
import util.environment.Settings

class FirebaseAnalyticsLogger(
        context: Context,
        firebaseApp: FirebaseApp,
        private val settings: Settings
): AnalyticsLogger {

    companion object {
        private const val KEY_SL_FIREBASE_ANALYTICS_COLLECTION_ENABLED = "KEY_SL_FIREBASE_ANALYTICS_COLLECTION_ENABLED"
    }

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context).apply {
        // Reads the getter, which only reads settings; this works because settings, a constructor
        // property, is initialized before this field.
        this.setAnalyticsCollectionEnabled(this@FirebaseAnalyticsLogger.collectionEnabled)
    }

    override var collectionEnabled: Boolean
        get() { return settings.get(KEY_SL_FIREBASE_ANALYTICS_COLLECTION_ENABLED, true) }
        set(value) {
            settings.put(KEY_SL_FIREBASE_ANALYTICS_COLLECTION_ENABLED, value)
            firebaseAnalytics.setAnalyticsCollectionEnabled(value)
        }

    override fun logScreenView(name: String) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,
                bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to name))
    }

    override fun logEvent(name: String, parameters: Map<String, Any?>?) {
        firebaseAnalytics.logEvent(name,
                parameters?.toList()?.toTypedArray()?.let {
                    bundleOf(*it)
                })
    }

    override fun setUserProperty(name: String, value: String) {
        firebaseAnalytics.setUserProperty(name, value)
    }
}
