package com.philips.dictation.speechlive.login

import android.app.Dialog
import android.content.DialogInterface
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
import org.junit.Assert.assertFalse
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
 * Sign-in with e-mail and password through the app as joined: launcher, login screen, the test
 * login dialog behind ten logo taps, the identity stand-in, then the dictation list.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val app = ApplicationProvider.getApplicationContext<SpeechLiveApp>()

    @Test
    fun emailAndPasswordSignInOpensTheDictationListAndRefusesWhatItMust() {
        server.addAccount(Account("anna@example.com", "secret", subscriptionState = "active"))
        server.addAccount(Account("bert@example.com", "secret", subscriptionState = "expired"))

        val login = openLoginScreen()
        signIn(login, "anna@example.com", "wrong")
        assertTrue(dialogText(), dialogText().contains(app.getString(R.string.general_error_message)))
        assertNull(shadowOf(app).nextStartedActivity)

        signIn(login, "bert@example.com", "secret")
        assertTrue(dialogText(), dialogText().contains(app.getString(R.string.account_expired_message)))
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(login.isFinishing)

        signIn(login, "anna@example.com", "secret")
        val next = awaitStartedActivity()
        assertEquals("com.philips.dictation.speechlive.torleza.DictationPagerActivity", next.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun severalAccountsAreOfferedAndThePickedOneSignsIn() {
        server.addAccount(Account("carl@example.com", "secret", subscriptionState = "active", subscriptionName = "Team A"))
        server.addAccount(Account("carl@example.com", "secret", subscriptionState = "active", subscriptionName = "Team B"))

        signIn(openLoginScreen(), "carl@example.com", "secret")
        assertNull(shadowOf(app).peekNextStartedActivity())
        val list = findRecycler(ShadowDialog.getLatestDialog().window!!.decorView)!!
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, list.adapter!!.itemCount)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(1).performClick()
        val next = awaitStartedActivity()
        assertEquals("com.philips.dictation.speechlive.torleza.DictationPagerActivity", next.component!!.className)
    }

    private fun findRecycler(view: View): androidx.recyclerview.widget.RecyclerView? = when (view) {
        is androidx.recyclerview.widget.RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRecycler(view.getChildAt(it)) }
        else -> null
    }

    private fun openLoginScreen(): LoginActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(StartActivity::class.java, launch).setup()
        val next = awaitStartedActivity()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
    }

    /** Ten quick logo taps open the test login dialog; it is filled in and confirmed. */
    private fun signIn(login: LoginActivity, email: String, password: String) {
        ShadowDialog.getLatestDialog()?.dismiss()
        repeat(10) { login.findViewById<View>(R.id.img_logo).performClick() }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.findViewById<EditText>(R.id.tfUsername)!!.setText(email)
        dialog.findViewById<EditText>(R.id.tfPassword)!!.setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitDialogAfter(dialog)
    }

    private fun awaitDialogAfter(previous: Dialog) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val latest = ShadowDialog.getLatestDialog()
            if (latest !== previous && latest != null && dialogText().isNotEmpty() && !dialogText().contains("Please wait")) return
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
