package com.philips.dictation.speechlive.settings

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.WhichButton
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.app
import com.philips.dictation.speechlive.AppUnderTest.awaitStartedActivity
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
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
import org.robolectric.shadows.ShadowDialog
import settings.entity.MultipleChoiceOption
import stubs.server.Account

/** Dictation property defaults and suggestions as the settings list opens them. */
@RunWith(RobolectricTestRunner::class)
class DictationPropertySettingsTest {

    @Test
    fun anAddedSuggestionIsKeptAndTheChosenDefaultIsSaved() {
        AppUnderTest.signIn(Account("gina@example.com", "secret", subscriptionState = "active"))
        val properties = Robolectric.buildActivity(ValviTroSettingsActivity::class.java, Intent(app, ValviTroSettingsActivity::class.java)).setup().get()
        val detail = openDetail(properties)
        detail.binding.fabAdd.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText("Letter")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        detail.propertyItemClicked(MultipleChoiceOption("Letter", "Letter"))
        assertEquals("Letter", appSettings().defaultDictationWorkType)
        detail.finish()

        val reopened = Robolectric.buildActivity(ValviTroSettingsActivity::class.java, Intent(app, ValviTroSettingsActivity::class.java)).setup().get()
        assertTrue("Letter" in texts(row(reopened.binding.rvPropertySettings, app.getString(R.string.dictation_property_work_type))))
        assertEquals(1, openDetail(reopened).binding.rvPropertyDetailsSettings.adapter!!.itemCount)
    }

    /** Opens the work type's values from the property list, as a tap on its row does. */
    private fun openDetail(properties: ValviTroSettingsActivity): DictationPropertyDetailSettingsActivity {
        row(properties.binding.rvPropertySettings, app.getString(R.string.dictation_property_work_type)).performClick()
        return Robolectric.buildActivity(DictationPropertyDetailSettingsActivity::class.java, awaitStartedActivity()).setup().get()
    }

    /** The laid-out row of [list] that shows [text], once the list has it. */
    private fun row(list: RecyclerView, text: String): View {
        var found: View? = null
        idleUntil {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, 20000)
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in texts(it) }
            found != null
        }
        return found ?: throw AssertionError("no row \"$text\" in ${texts(list)}")
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppUnderTest.server
        }
    }
}
