/*
 * Walks one work type value through three screens. It is added as a suggestion in the property
 * detail settings and chosen as the default, read back when the property list reopens, and finally
 * offered in a new dictation's properties sheet. Robolectric does not start these activities by
 * itself, so a click only records a start intent, and the helper builds the activity from that
 * intent. The detail screen is finished before the property list reopens, so the reopened list
 * reads the saved state afresh.
 */
package com.philips.dictation.speechlive.settings

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.WhichButton
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.app
import com.philips.dictation.speechlive.AppUnderTest.awaitStartedActivity
import com.philips.dictation.speechlive.AppUnderTest.findRecycler
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.row
import com.philips.dictation.speechlive.AppUnderTest.texts
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.properties.ValviTroFragment
import com.philips.dictation.speechlive.settings.SettingsActivityTest.Companion.appSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.server.Account

/** Dictation property defaults and suggestions as the settings list opens them, and a new dictation's properties. */
@RunWith(RobolectricTestRunner::class)
class DictationPropertySettingsTest {

    @Test
    fun anAddedSuggestionIsKeptAndTheChosenDefaultIsOfferedInANewDictation() {
        val list = AppUnderTest.openDictationList(Account("gina@example.com", "secret", subscriptionState = "active")).get()
        val settings = AppUnderTest.openSettings(list).get()
        val properties = AppUnderTest.openSetting<ValviTroSettingsActivity>(settings, app.getString(R.string.dictation_properties))
        val detail = openDetail(properties)
        // The add button opens an input dialog; the typed text becomes a new suggestion once the
        // positive button is pressed.
        detail.binding.fabAdd.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText("Letter")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        // Tapping the new value's row makes it the default work type, and the settings store shows
        // that at once.
        row(detail.binding.rvPropertyDetailsSettings, "Letter").performClick()
        assertEquals("Letter", appSettings().defaultDictationWorkType)
        detail.finish()

        val reopened = AppUnderTest.openSetting<ValviTroSettingsActivity>(settings, app.getString(R.string.dictation_properties))
        assertTrue("Letter" in texts(row(reopened.binding.rvPropertySettings, app.getString(R.string.dictation_property_work_type))))
        // Exactly one value means the added suggestion was kept once and not duplicated.
        assertEquals(1, openDetail(reopened).binding.rvPropertyDetailsSettings.adapter!!.itemCount)

        val recorder = AppUnderTest.openNewDictation(list)
        recorder.binding.propertiesTitle.performClick()
        var sheet: ValviTroFragment? = null
        // Waits until the properties sheet is attached under its tag and has a view, and keeps it
        // for the check below.
        idleUntil { (recorder.supportFragmentManager.findFragmentByTag("dictation_properties_fragment") as ValviTroFragment?)?.also { sheet = it }?.view != null }
        assertTrue("Letter" in texts(row(findRecycler(sheet!!.requireView())!!, app.getString(R.string.dictation_property_work_type))))
    }

    /** Opens the work type's values from the property list, as a tap on its row does. */
    private fun openDetail(properties: ValviTroSettingsActivity): DictationPropertyDetailSettingsActivity {
        // The tap only records a start intent; awaitStartedActivity returns it, and setup runs the
        // detail screen through create, start and resume.
        row(properties.binding.rvPropertySettings, app.getString(R.string.dictation_property_work_type)).performClick()
        return Robolectric.buildActivity(DictationPropertyDetailSettingsActivity::class.java, awaitStartedActivity()).setup().get()
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppUnderTest.server
        }
    }
}
