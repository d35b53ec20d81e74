/*
 * Gates the app behind a security prompt activity and uses two app-wide flags as one-shot passes.
 * authenticate launches the prompt unless alreadyAuthenticated or attachmentAuthentication is set;
 * if either is set, it clears both instead. checkSecurityPromptSettings only logs whether the
 * allowed authenticators are available.
 */
package com.philips.dictation.speechlive.util.extensions

import android.content.Intent
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.start.SecurityPromptActivity
import com.philips.dictation.speechlive.start.StartActivity
import timber.log.Timber
import util.getAppContext

object BiometricsUtils {
    /**
     * Accepts strong or weak biometrics, or the device PIN, pattern or password.
     */
    const val authenticators = Authenticators.BIOMETRIC_STRONG or Authenticators.BIOMETRIC_WEAK or Authenticators.DEVICE_CREDENTIAL

    fun authenticate() {
        if (!SpeechLiveApp.alreadyAuthenticated && !SpeechLiveApp.attachmentAuthentication) {
            showSecurityPrompt()
        } else {
            SpeechLiveApp.alreadyAuthenticated = false
            SpeechLiveApp.attachmentAuthentication = false
        }
    }

    private fun showSecurityPrompt() {
        Timber.i("Start authentication using biometrics.")
        val shownFromAppStart = SpeechLiveApp.currentActivity is StartActivity
        // The activity is started from the application context, so NEW_TASK is required. The extra
        // tells the prompt whether it opened over StartActivity.
        getAppContext().startActivity(Intent(SpeechLiveApp.currentActivity, SecurityPromptActivity::class.java)
            .putExtra("shownFromAppStart", shownFromAppStart)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun checkSecurityPromptSettings() {
        val canAuthenticate = BiometricManager.from(SpeechLiveApp.currentActivity).canAuthenticate(authenticators)
        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            Timber.i("App can authenticate using biometrics.")
        } else {
            Timber.w("Biometric is not set or unsupported.")
        }
    }
}
