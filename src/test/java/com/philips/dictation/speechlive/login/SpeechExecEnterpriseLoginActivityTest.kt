package com.philips.dictation.speechlive.login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.start.StartActivity
import org.junit.AfterClass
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
import stubs.server.StandInServer

/**
 * Sign-in at an enterprise server through the app as joined: launcher, login screen, its
 * enterprise button, the enterprise login screen with the stand-in's address typed in.
 */
@RunWith(RobolectricTestRunner::class)
class SpeechExecEnterpriseLoginActivityTest {

    private val app = ApplicationProvider.getApplicationContext<SpeechLiveApp>()

    @Test
    fun aGrantedLicenceReachesTheDictationListAndNoLicenceIsRefused() {
        server.addAccount(Account("erin@example.com", "secret", service = "speechexec_enterprise"))

        val screen = openEnterpriseLogin()
        signIn(screen, "erin@example.com", "secret")
        assertTrue(dialogText(), dialogText().contains(app.getString(R.string.speechexec_enterprise_license_not_available_error_message)))
        assertNull(shadowOf(app).nextStartedActivity)

        server.grantEnterpriseLicence("erin@example.com")
        ShadowDialog.getLatestDialog()?.dismiss()
        signIn(screen, "erin@example.com", "secret")
        assertEquals("com.philips.dictation.speechlive.torleza.DictationPagerActivity", awaitStartedActivity().component!!.className)
    }

    private fun openEnterpriseLogin(): SpeechExecEnterpriseLoginActivity {
        Robolectric.buildActivity(StartActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val login = Robolectric.buildActivity(LoginActivity::class.java, awaitStartedActivity()).setup().get()
        login.findViewById<View>(R.id.btn_speechexec_enterprise_login).performClick()
        val next = awaitStartedActivity()
        assertEquals(SpeechExecEnterpriseLoginActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(SpeechExecEnterpriseLoginActivity::class.java, next).setup().get()
    }

    private fun signIn(screen: SpeechExecEnterpriseLoginActivity, email: String, password: String) {
        screen.findViewById<EditText>(R.id.et_api_url).setText(server.enterpriseUrl)
        screen.findViewById<EditText>(R.id.et_username).setText(email)
        screen.findViewById<EditText>(R.id.et_password).setText(password)
        val before = ShadowDialog.getLatestDialog()
        screen.findViewById<View>(R.id.btn_login).performClick()
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val latest = ShadowDialog.getLatestDialog()
            if (latest !== before && latest != null && latest.isShowing && dialogText().isNotEmpty() && !dialogText().contains("Please wait")) return
            if (shadowOf(app).peekNextStartedActivity() != null) return
            Thread.sleep(20)
        }
    }

    private fun dialogText(): String =
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) }?.joinToString(" ") ?: ""

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun awaitStartedActivity(): Intent {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no screen opened")
    }

    companion object {
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer().start()
            System.setProperty("speechlive.identity.url", server.identityUrl)
            System.setProperty("speechlive.connectivity.probe.url", server.probeUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }
}
