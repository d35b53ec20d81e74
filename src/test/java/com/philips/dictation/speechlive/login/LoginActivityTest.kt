/*
 * Tests e-mail, account-choice and identity-provider sign-in by driving the real login screen
 * through AppUnderTest helpers and then checking the dialogs and started activities that
 * Robolectric records. Each test first adds its accounts to the shared server, then opens the
 * login screen and signs in. Refusals are seen as dialog text with no activity started. Success is
 * seen as a started DictationPagerActivity. The server is reached once in @BeforeClass before any
 * test runs.
 */
package com.philips.dictation.speechlive.login

import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.awaitStartedActivity
import com.philips.dictation.speechlive.AppUnderTest.dialogText
import com.philips.dictation.speechlive.AppUnderTest.findRecycler
import com.philips.dictation.speechlive.AppUnderTest.openLoginScreen
import com.philips.dictation.speechlive.AppUnderTest.signIn
import com.philips.dictation.speechlive.AppUnderTest.texts
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.torleza.DictationPagerActivity
import device.IdentityProviderSignIn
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

/**
 * Sign-in with e-mail and password through the app as joined: launcher, login screen, the test
 * login dialog behind ten logo taps, the identity stand-in, then the dictation list.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val app = AppUnderTest.app
    /**
     * A getter rather than a stored value, so each use reads AppUnderTest.server again.
     */
    private val server get() = AppUnderTest.server

    @Test
    fun emailAndPasswordSignInOpensTheDictationListAndRefusesWhatItMust() {
        // Both accounts use the same password, so the later refusals are caused only by the wrong
        // password and by the expired subscription.
        server.addAccount(Account("anna@example.com", "secret", subscriptionState = "active"))
        server.addAccount(Account("bert@example.com", "secret", subscriptionState = "expired"))

        val login = openLoginScreen()
        signIn(login, "anna@example.com", "wrong")
        // The dialog text is also the assertion message, so a failure shows what the dialog
        // actually said.
        assertTrue(dialogText(), dialogText().contains(app.getString(R.string.general_error_message)))
        // nextStartedActivity removes the intent it returns, so the awaitStartedActivity call
        // below can only see the intent started by the successful sign-in.
        assertNull(shadowOf(app).nextStartedActivity)

        signIn(login, "bert@example.com", "secret")
        assertTrue(dialogText(), dialogText().contains(app.getString(R.string.account_expired_message)))
        assertNull(shadowOf(app).nextStartedActivity)
        // A refusal leaves the same login activity open, which is why it is reused for the next
        // attempt.
        assertFalse(login.isFinishing)

        signIn(login, "anna@example.com", "secret")
        val next = awaitStartedActivity()
        assertEquals(DictationPagerActivity::class.java.name, next.component!!.className)
        assertTrue(login.isFinishing)
        // The captured intent is run through create, start and resume so the list's window has
        // views to read.
        val list = Robolectric.buildActivity(DictationPagerActivity::class.java, next).setup().get()
        assertTrue(texts(list.window.decorView).containsAll(
            listOf(R.string.dictation_group_draft, R.string.dictation_group_sent).map { app.getString(it) }))
    }

    @Test
    fun severalAccountsAreOfferedAndThePickedOneSignsIn() {
        server.addAccount(Account("carl@example.com", "secret", subscriptionState = "active", subscriptionName = "Team A"))
        // Two subscriptions under one address and password make sign-in ask which account to use
        // instead of opening the list.
        server.addAccount(Account("carl@example.com", "secret", subscriptionState = "active", subscriptionName = "Team B"))

        val login = openLoginScreen()
        signIn(login, "carl@example.com", "secret")
        // peek leaves the queue unchanged; null means the choice sheet stopped navigation.
        assertNull(shadowOf(app).peekNextStartedActivity())
        val list = findRecycler(ShadowDialog.getLatestDialog().window!!.decorView)!!
        // Lets the adapter's posted update run before its row count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, list.adapter!!.itemCount)
        // Without a measure and layout the RecyclerView creates no child views, and childCount
        // stays 0.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)

        // A list that arrives while the sheet shows replaces its rows.
        val accounts = ViewModelProvider(login)[AccountSelectViewModel::class.java].accounts
        val last = accounts.value!!.last()
        // Assigning a new value from the test's main thread updates the sheet that is already
        // shown.
        accounts.value = listOf(last)
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        assertEquals(1, list.childCount)
        assertTrue(last.subscriptionName in texts(list.getChildAt(0)))
        list.getChildAt(0).performClick()
        val next = awaitStartedActivity()
        assertEquals(DictationPagerActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun identityProviderSignInOpensTheDictationList() {
        server.addAccount(Account("loginactivitytest.dora@example.com", "secret", subscriptionState = "active"))
        // The user set on IdentityProviderSignIn has the address of the account added just above.
        IdentityProviderSignIn.user = "loginactivitytest.dora@example.com"

        // The login button starts the identity-provider path, with no address or password typed.
        openLoginScreen().findViewById<View>(R.id.btn_login).performClick()
        assertEquals(DictationPagerActivity::class.java.name, awaitStartedActivity().component!!.className)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The value is thrown away; only reading the property matters.
            AppUnderTest.server
        }
    }
}
