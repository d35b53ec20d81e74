/*
 * Checks how the app reacts to coming back from the background by sending a bare Activity through
 * pause, stop, restart and resume, then reading which screen the application starts.
 * leaveAndReturn makes the round trip. settle advances the main looper in 600 ms steps and sleeps
 * between them, until a start appears or its budget runs out. Each test first sets up the state: a
 * current user in the user repository and the prompt setting in AppSettings. It then calls
 * leaveAndReturn, and the last test also fails the prompt and waits for the sign-out.
 */
package com.philips.dictation.speechlive.start

import android.app.Activity
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import android.hardware.biometrics.BiometricPrompt
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.awaitStartedActivity
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.registryField
import com.philips.dictation.speechlive.AppUnderTest.signIn
import com.philips.dictation.speechlive.login.LoginActivity
import com.philips.dictation.speechlive.SpeechLiveApp
import java.time.Duration
import kotlinx.coroutines.runBlocking
import login.entity.User
import login.repository.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import settings.entity.AppSettings
import stubs.server.Account

/**
 * When the app comes back from the background, the security prompt opens exactly when
 * DefaultCheckIfShouldShowSecurityPrompt says so: a signed-in user with the prompt setting on.
 */
@RunWith(RobolectricTestRunner::class)
class SecurityPromptOnReturnTest {

    /**
     * Application context whose shadow records the activities the app starts; leaveAndReturn reads
     * and clears that record.
     */
    private val app = ApplicationProvider.getApplicationContext<SpeechLiveApp>()

    @Test
    fun promptOpensOnReturnForSignedInUserWithSettingOn() {
        signIn()
        registryField<AppSettings>("appSettings").showSecurityPromptOnAppStart = true

        // The !! turns a missing start into a failure here, because leaveAndReturn gives null when
        // nothing starts within its budget.
        val intent = leaveAndReturn()!!
        assertEquals(SecurityPromptActivity::class.java.name, intent.component!!.className)
        // The default true makes a missing extra fail as well, so only an explicit false passes.
        assertFalse(intent.getBooleanExtra(SecurityPromptActivity.EXTRA_SHOWN_FROM_APP_START, true))
    }

    @Test
    fun noPromptOnReturnWhenSettingIsOffOrNobodyIsSignedIn() {
        registryField<AppSettings>("appSettings").showSecurityPromptOnAppStart = true
        // The signed-out case runs first, because signIn below leaves a current user in place for
        // the rest of the test.
        assertNull("nobody signed in", leaveAndReturn())

        signIn()
        registryField<AppSettings>("appSettings").showSecurityPromptOnAppStart = false
        assertNull("setting off", leaveAndReturn())
    }

    @Test
    fun failedPromptSignsTheUserOutAndOpensTheLoginScreen() {
        // With an argument, this call resolves to the imported AppUnderTest.signIn, not to the
        // private no-argument signIn of this class.
        signIn(Account("securitypromptonreturntest.fay@example.com", "secret", subscriptionState = "active"))
        registryField<AppSettings>("appSettings").showSecurityPromptOnAppStart = true

        Robolectric.buildActivity(SecurityPromptActivity::class.java, leaveAndReturn()).setup()
        assertTrue(idleUntil { ShadowBiometricPrompt.getCurrentPrompt() != null })
        // A user cancel is reported as an authentication error, which is the failing path the test
        // name describes.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
        assertEquals(LoginActivity::class.java.name, awaitStartedActivity().component!!.className)
        val users = registryField<UserRepository>("userRepository")
        // getCurrentUser suspends, so each poll blocks on it. The user is polled rather than read
        // once, so a sign-out that completes after the login screen starts still passes.
        assertTrue(idleUntil { runBlocking { users.getCurrentUser() } == null })
    }

    /** Puts a screen in the foreground, sends the app to the background and brings it back. */
    private fun leaveAndReturn(): android.content.Intent? {
        // A plain Activity starts no screen itself, so any start recorded after its resume comes
        // from the app's handling of the return.
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        // With the default lambda, settle never returns early. It always runs all 20 rounds, which
        // is 12 s of looper time and about 2 s of real time.
        settle()
        screen.pause().stop()
        settle()
        // Forgets the starts recorded so far, so only a start caused by the resume below can be
        // returned.
        shadowOf(app).clearNextStartedActivities()
        screen.restart().resume()
        return settle { shadowOf(app).nextStartedActivity }
    }

    /**
     * Runs the main looper past the monitor's state-change delay until [started] gives a started
     * screen, for at most two seconds.
     */
    private fun settle(started: () -> android.content.Intent? = { null }): android.content.Intent? {
        repeat(20) {
            // idleFor only moves the main looper's clock. The sleep below gives other threads real
            // time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            started()?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Reading the property initialises AppUnderTest and its server value before any test
            // of the class runs.
            AppUnderTest.server
        }
    }

    /**
     * Signs in only in the local user repository, with no server call; the user is stored before
     * it is made current.
     */
    private fun signIn() = runBlocking {
        val user = User(
            "author@example.com", "user-1", "eu", listOf("Author"), 1001, "Active", "Author",
            "", false, "", true, "speechlive"
        )
        registryField<UserRepository>("userRepository").apply {
            addOrUpdateUser(user)
            setCurrentUser(user)
        }
    }
}
