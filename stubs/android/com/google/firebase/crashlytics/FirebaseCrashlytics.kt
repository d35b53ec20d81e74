// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): it reports to
// Google's servers, which are not had here. It keeps what the app reports, in memory.
package com.google.firebase.crashlytics

/**
 * Plain stand-in of the crash reporter with only the members the app calls.
 */
class FirebaseCrashlytics private constructor() {

    /** The exceptions recorded, in order. */
    val recorded = mutableListOf<Throwable>()
    var userId: String? = null
        private set

    fun recordException(throwable: Throwable) {
        recorded += throwable
    }

    fun setUserId(identifier: String) {
        userId = identifier
    }

    companion object {
        private val shared by lazy { FirebaseCrashlytics() }

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = shared
    }
}
