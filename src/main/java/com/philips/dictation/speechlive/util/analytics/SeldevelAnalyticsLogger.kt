package com.philips.dictation.speechlive.util.analytics

import com.seldevel.Seldevel

import util.analytics.AnalyticsLogger

class SeldevelAnalyticsLogger(
        private val seldevel: Seldevel): AnalyticsLogger {

    override fun logScreenView(name: String) {
        seldevel.screen(name)
    }

    override fun logEvent(name: String, parameters: Map<String, Any?>?) {
        seldevel.track(name, parameters)
    }

    /**
     * User properties are not sent to Seldevel.
     */
    override fun setUserProperty(name: String, value: String) {
        // ignored for Seldevel
    }

    /**
     * Always reports true, and writes are dropped, so this logger cannot be disabled through the
     * flag.
     */
    override var collectionEnabled: Boolean
        get() { return true }
        set(value) {} // ignored for Seldevel
}
