/*
 * Drives the settings screen opened from a signed-in dictation list. One case flips the
 * keep-display-on switch and checks that a newly created settings screen shows it on. The other
 * signs out and follows the restart to the login screen. The row helper finds a row by its text,
 * and appSettings reads the settings store that the app's registry holds.
 */
package com.philips.dictation.speechlive.settings

import android.view.View
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.app
import com.philips.dictation.speechlive.AppUnderTest.awaitStartedActivity
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.login.LoginActivity
import com.philips.dictation.speechlive.start.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import settings.entity.AppSettings
import stubs.server.Account

/** The settings list as the dictation list opens it, for a signed-in account. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun aToggledSettingIsKeptAfterTheScreenReopens() {
        val list = AppUnderTest.openDictationList(Account("hans@example.com", "secret", subscriptionState = "active")).get()

        val first = AppUnderTest.openSettings(list)
        val keepDisplayOn = row(first.get(), app.getString(R.string.setting_keep_display_on_while_recording))
        val switch = keepDisplayOn.findViewById<SwitchMaterial>(R.id.switchDisplayOn)
        // The switch starts off, so a checked state after reopening can only come from the click.
        assertEquals(false, switch.isChecked)
        switch.performClick()
        // Waits for the store to take the new value before the screen is destroyed, so the
        // reopened screen can read it back.
        idleUntil { appSettings().keepDisplayOnDuringRecording }
        first.pause().stop().destroy()

        val second = AppUnderTest.openSettings(list).get()
        val reopened = row(second, app.getString(R.string.setting_keep_display_on_while_recording))
        assertTrue(reopened.findViewById<SwitchMaterial>(R.id.switchDisplayOn).isChecked)
    }

    @Test
    fun signOutForgetsTheUserAndReturnsToTheLoginScreen() {
        val list = AppUnderTest.openDictationList(Account("emil@example.com", "secret", subscriptionState = "active")).get()
        // Set before the sign-out runs; the restart is then seen below as a started activity
        // intent.
        SettingsActivity.signOutWithProcessExit = false

        val settings = AppUnderTest.openSettings(list).get()
        row(settings, app.getString(R.string.general_log_out)).performClick()
        // The screen restarts the app 200 ms after the sign-out.
        val restart = awaitStartedActivity()
        assertEquals(StartActivity::class.java.name, restart.component!!.className)

        // With the user forgotten, StartActivity sends the app on to the login screen, which is
        // the next intent started.
        Robolectric.buildActivity(StartActivity::class.java, restart).setup()
        assertEquals(LoginActivity::class.java.name, awaitStartedActivity().component!!.className)
    }

    /** The laid-out row of the settings list that shows [text] (the sign-out button on its row), once the list has loaded. */
    private fun row(activity: SettingsActivity, text: String): View =
        AppUnderTest.row(activity.findViewById(R.id.rvSettings), text).let { it.findViewById<TextView?>(R.id.btn_logout) ?: it }

    companion object {
        /** The app's settings store as the registry holds it. */
        fun appSettings(): AppSettings = AppUnderTest.registryField("appSettings")

        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppUnderTest.server
        }
    }
}
