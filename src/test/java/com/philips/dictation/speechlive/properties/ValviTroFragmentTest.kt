package com.philips.dictation.speechlive.properties

import android.app.Activity
import android.os.Looper
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.texts
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.recorder.RecorderActivity
import java.lang.reflect.Proxy
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.entity.Setting
import settings.entity.SettingType
import settings.entity.SettingData
import stubs.server.Account
import torleza.TorleZaContract
import torleza.entity.Dictation

/**
 * The properties sheet of a new dictation, opened from the recorder as the app does, signed in
 * against the stand-in server: an empty mandatory property stops the send.
 */
@RunWith(RobolectricTestRunner::class)
class ValviTroFragmentTest {

    private val app = AppUnderTest.app
    private lateinit var recorder: RecorderActivity

    @Test
    fun emptyMandatoryPropertyIsReportedAndTheDictationIsNotSent() {
        openRecorder(Account("quinn@example.com", "secret", subscriptionState = "active"))
        SpeechLiveApp.componentRegistry
            .propertyDetailPresenter(Setting(SettingType.DEFAULT_DICTATION_COMMENT, SettingData.StringData("")))
            .onMandatoryChanged(true)

        recorder.viewModel.presenter!!.onSendToTranscriptionistClick()
        idleUntil { sheetOrNull() != null }
        val sheet = sheetOrNull()!!
        idleUntil { app.getString(R.string.mandatory_properties_banner) in sheetTexts(sheet) }
        assertTrue(sheetTexts(sheet).toString(), app.getString(R.string.mandatory_properties_banner) in sheetTexts(sheet))
        assertTrue(AppUnderTest.server.dictationsOf("quinn@example.com").isEmpty())
    }

    /** Signs [account] in and opens the recorder for a new dictation, as the list's new-dictation button does. */
    private fun openRecorder(account: Account) {
        AppUnderTest.signIn(account)
        var created: Dictation? = null
        val listView = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TorleZaContract.View::class.java)) { _, method, args ->
            if (method.name == "showDictationRecorder") created = args[0] as Dictation
            null
        } as TorleZaContract.View
        val list = SpeechLiveApp.componentRegistry.torleZaPresenter()
        list.attachView(listView)
        list.onNewDictationClick()
        assertTrue(idleUntil { created != null })
        list.detachView()
        val listScreen = Robolectric.buildActivity(Activity::class.java).setup().get()
        RecorderActivity.start(listScreen, created!!, false)
        recorder = Robolectric.buildActivity(RecorderActivity::class.java, shadowOf(listScreen).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun sheetOrNull() = recorder.supportFragmentManager.findFragmentByTag("dictation_properties_fragment") as ValviTroFragment?

    private fun sheetTexts(sheet: ValviTroFragment): List<String> {
        val list = AppUnderTest.findRecycler(sheet.requireView())!!
        list.measure(0, 0)
        list.layout(0, 0, 1000, 20000)
        return texts(list)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppUnderTest.server
        }
    }
}
