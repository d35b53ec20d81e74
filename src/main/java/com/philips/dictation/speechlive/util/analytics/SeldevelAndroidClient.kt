/*
 * Implements the shared SeldevelClient interface by passing identify, anonymous and reset calls,
 * with their arguments unchanged, straight to an Android Seldevel instance.
 */
package com.philips.dictation.speechlive.util.analytics

import com.seldevel.Seldevel

import util.analytics.SeldevelClient

class SeldevelAndroidClient(
        private val seldevel: Seldevel
): SeldevelClient {
    override fun identify(userId: String, properties: Map<String, Any?>) {
        seldevel.identify(userId, properties)
    }

    override fun anonymous() {
        seldevel.anonymous()
    }

    /**
     * Clears the identified user from the Seldevel client.
     */
    override fun reset() {
        seldevel.reset()
    }
}
