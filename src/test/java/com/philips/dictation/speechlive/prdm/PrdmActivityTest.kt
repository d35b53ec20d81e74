/*
 * With the device manager flag on, signs in and stores an XML configuration on AppUnderTest.server
 * before opening settings, so the fetch that the test button starts finds it. The test types the
 * server's device manager URL, taps test and waits for the success text. It then checks that the
 * chosen work type, the lock and the URL reached appSettings(). A second tap, with an address
 * under baseUrl that serves no configuration, must show the error text and leave the stored URL as
 * it was.
 */
package com.philips.dictation.speechlive.prdm

import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.app
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.server
import com.philips.dictation.speechlive.AppUnderTest.texts
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.settings.SettingsActivityTest.Companion.appSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.Account

/**
 * The remote device management screen of a signed-in app, against the stand-in device manager,
 * opened from the dictation list's settings by their row, which shows where the feature flag
 * isPrdmSettingEnabled is on.
 */
@RunWith(RobolectricTestRunner::class)
class PrdmActivityTest {

    @After
    fun clearFlags() = server.clearFlags()

    @Test
    fun aConfigurationFromTheServerIsFetchedAndAppliedAndAWrongUrlShowsItsError() {
        server.setFlag("isPrdmSettingEnabled", true)
        val list = AppUnderTest.openDictationList(Account("prdmactivitytest@example.com", "secret", subscriptionState = "active")).get()
        server.setPrdmConfiguration(
            """<?xml version="1.0" encoding="utf-8"?>
            <Settings>
              <Setting ID="Worktypes" Item1="Letter" Item2="Report" Locked="true"/>
              <Setting ID="DefaultWorktypeIndex" Value="2"/>
            </Settings>"""
        )
        val settings = AppUnderTest.openSettings(list).get()
        val screen = AppUnderTest.openSetting<PrdmActivity>(settings, app.getString(R.string.philips_remote_device_manager))

        screen.binding.etUrlDescription.setText(server.prdmUrl)
        screen.binding.btnTest.performClick()
        assertTrue(idleUntil { app.getString(R.string.general_success) in texts(screen.window.decorView) })
        // Item numbers start at 1, so DefaultWorktypeIndex 2 picks Item2, Report, and Locked true
        // sets worktypesIsLocked.
        assertEquals("Report", appSettings().defaultDictationWorkType)
        assertTrue(appSettings().worktypesIsLocked)
        assertEquals(server.prdmUrl, appSettings().prdmServerUrl)

        screen.binding.etUrlDescription.setText(server.baseUrl + "/no-device-manager")
        screen.binding.btnTest.performClick()
        assertTrue(idleUntil { app.getString(R.string.general_error) in texts(screen.window.decorView) })
        // Only a successful test stores its URL; the failed one keeps the earlier value.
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
