/*
 * Records error messages in Firebase Crashlytics as wrapped exceptions and tags reports with a
 * user id; reportOnce keeps a per-instance set of keys so each key is recorded at most once.
 */
package com.philips.dictation.speechlive.util.analytics.error

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import util.analytics.error.ErrorReporter

class CrashlyticsErrorReporter(
    firebaseApp: FirebaseApp
) : ErrorReporter {

    private val sentExceptionKeys = HashSet<String>()

    override fun report(error: String) {
        Firebase.crashlytics.recordException(Exception(error))
    }

    override fun reportOnce(key: String, error: String) {
        // A repeated key is dropped even when its message differs from the first one.
        if (!sentExceptionKeys.contains(key)) {
            sentExceptionKeys.add(key)
            Firebase.crashlytics.recordException(Exception(error))
        }
    }

    override fun setUserId(userId: String) {
        Firebase.crashlytics.setUserId(userId)
    }
}
