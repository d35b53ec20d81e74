package com.philips.dictation.speechlive.prdm

import android.content.Intent
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.app
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.server
import com.philips.dictation.speechlive.AppUnderTest.texts
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.settings.SettingsActivityTest.Companion.appSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.Account

/**
 * The remote device management screen of a signed-in app, against the stand-in device manager. It
 * is opened as the settings list does; the list shows its row only where the feature flag
 * isPrdmSettingEnabled is on, and the ConfigCat stand-in knows no flags.
 */
@RunWith(RobolectricTestRunner::class)
class PrdmActivityTest {

    @Test
    fun aConfigurationFromTheServerIsFetchedAndAppliedAndAWrongUrlShowsItsError() {
        AppUnderTest.signIn(Account("prdmactivitytest@example.com", "secret", subscriptionState = "active"))
        server.setPrdmConfiguration(
            """<?xml version="1.0" encoding="utf-8"?>
            <Settings>
              <Setting ID="Worktypes" Item1="Letter" Item2="Report" Locked="true"/>
              <Setting ID="DefaultWorktypeIndex" Value="2"/>
            </Settings>"""
        )
        val screen = Robolectric.buildActivity(PrdmActivity::class.java, Intent(app, PrdmActivity::class.java)).setup().get()

        screen.binding.etUrlDescription.setText(server.prdmUrl)
        screen.binding.btnTest.performClick()
        assertTrue(idleUntil { app.getString(R.string.general_success) in texts(screen.window.decorView) })
        assertEquals("Report", appSettings().defaultDictationWorkType)
        assertTrue(appSettings().worktypesIsLocked)
        assertEquals(server.prdmUrl, appSettings().prdmServerUrl)

        screen.binding.etUrlDescription.setText(server.baseUrl + "/no-device-manager")
        screen.binding.btnTest.performClick()
        assertTrue(idleUntil { app.getString(R.string.general_error) in texts(screen.window.decorView) })
        assertEquals(server.prdmUrl, appSettings().prdmServerUrl)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppUnderTest.server
        }
    }
}
