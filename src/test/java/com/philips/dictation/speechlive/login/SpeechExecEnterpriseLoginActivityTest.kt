/*
 * Sets the enterprise login flag on AppUnderTest.server, adds an account of the enterprise service
 * and signs in twice on the same enterprise login screen. The first attempt has no licence, so it
 * expects the no-licence message and no started activity. The second comes after
 * grantEnterpriseLicence and expects DictationPagerActivity, whose views show the enterprise short
 * name. openEnterpriseLogin reaches that screen through the regular login screen's button. signIn
 * fills the three fields and idles until either outcome appears. The @After clears the flags so
 * the one set here does not carry over to other tests.
 */
package com.philips.dictation.speechlive.login

import android.view.View
import android.widget.EditText
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.app
import com.philips.dictation.speechlive.AppUnderTest.awaitStartedActivity
import com.philips.dictation.speechlive.AppUnderTest.dialogText
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.server
import com.philips.dictation.speechlive.AppUnderTest.texts
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.torleza.DictationPagerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Account

/**
 * Sign-in at an enterprise server through the app as joined: launcher, login screen, its
 * enterprise button (shown where the feature flag isSpeechExecEnterpriseLoginEnabled is on), the
 * enterprise login screen with the stand-in's address typed in.
 */
@RunWith(RobolectricTestRunner::class)
class SpeechExecEnterpriseLoginActivityTest {

    @After
    fun clearFlags() = server.clearFlags()

    @Test
    fun aGrantedLicenceReachesTheDictationListAndNoLicenceIsRefused() {
        server.setFlag("isSpeechExecEnterpriseLoginEnabled", true)
        server.addAccount(Account("erin@example.com", "secret", service = "speechexec_enterprise"))

        val screen = openEnterpriseLogin()
        signIn(screen, "erin@example.com", "secret")
        assertTrue(dialogText(), dialogText().contains(app.getString(R.string.speechexec_enterprise_license_not_available_error_message)))
        // nextStartedActivity also removes what it returns, so the later awaitStartedActivity only
        // sees the start caused by the second attempt.
        assertNull(shadowOf(app).nextStartedActivity)

        server.grantEnterpriseLicence("erin@example.com")
        signIn(screen, "erin@example.com", "secret")
        val next = awaitStartedActivity()
        assertEquals(DictationPagerActivity::class.java.name, next.component!!.className)
        val list = Robolectric.buildActivity(DictationPagerActivity::class.java, next).setup().get()
        assertTrue(texts(list.window.decorView).contains(app.getString(R.string.speechexec_enterprise_short_name)))
    }

    private fun openEnterpriseLogin(): SpeechExecEnterpriseLoginActivity {
        val button = AppUnderTest.openLoginScreen().findViewById<View>(R.id.btn_speechexec_enterprise_login)
        // The button shows only once the screen has the flag, so the click waits for isShown; a
        // false result fails here instead of clicking a hidden button.
        assertTrue(idleUntil { button.isShown })
        button.performClick()
        val next = awaitStartedActivity()
        assertEquals(SpeechExecEnterpriseLoginActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(SpeechExecEnterpriseLoginActivity::class.java, next).setup().get()
    }

    /** Types the stand-in's address and the credentials, signs in and waits for the outcome. */
    private fun signIn(screen: SpeechExecEnterpriseLoginActivity, email: String, password: String) {
        // Dismissing the refusal of an earlier attempt first lets the before/latest comparison
        // below tell a new dialog from the old one.
        ShadowDialog.getLatestDialog()?.dismiss()
        screen.findViewById<EditText>(R.id.et_api_url).setText(server.enterpriseUrl)
        screen.findViewById<EditText>(R.id.et_username).setText(email)
        screen.findViewById<EditText>(R.id.et_password).setText(password)
        val before = ShadowDialog.getLatestDialog()
        screen.findViewById<View>(R.id.btn_login).performClick()
        // The wait ends on either outcome: a different, showing dialog with non-empty text (a
        // refusal), or any queued activity start. peek leaves that intent for the caller's
        // awaitStartedActivity.
        idleUntil {
            val latest = ShadowDialog.getLatestDialog()
            (latest !== before && latest != null && latest.isShowing && dialogText().isNotEmpty()) ||
                shadowOf(app).peekNextStartedActivity() != null
        }
    }

    companion object {
        /**
         * Only reads the server once, before any test of the class.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server
        }
    }
}
