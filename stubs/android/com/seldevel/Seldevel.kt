// Stand-in for the Seldevel analytics and onboarding SDK (com.seldevel.Seldevel), which no
// registry serves: it keeps the identified user and counts what the app reports, and sends nothing.
package com.seldevel

import android.content.Context

/**
 * Plain stand-in of the Seldevel client with only the members the app calls.
 */
class Seldevel(context: Context, val accountId: String, val applicationId: String) {

    /** The user passed to [identify], null while anonymous. */
    var userId: String? = null
        private set

    /** Names of the screens and events reported, in order. */
    val reported = mutableListOf<String>()

    fun identify(userId: String, properties: Map<String, Any?>?) {
        this.userId = userId
    }

    fun anonymous() {
        userId = null
    }

    fun reset() {
        userId = null
        reported.clear()
    }

    fun screen(name: String) {
        reported += name
    }

    fun track(name: String, properties: Map<String, Any?>?) {
        reported += name
    }
}
