/*
 * Each test signs in, opens the recorder for a new dictation through the list, and drives the
 * properties sheet, which it looks up by fragment tag. The recorder is kept in a field that
 * openRecorder must set before openSheet, send, tapRow, pickPhoto or sheetOrNull use it. send ends
 * every test that uploads: it picks the typist option and, where the app asks, the typist added in
 * startServer. Results are read from AppUnderTest.server by the account's e-mail. Gallery is
 * registered as a content provider so that the photo test can hand back a content URI the app can
 * open.
 */
package com.philips.dictation.speechlive.properties

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.texts
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.recorder.RecorderActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import settings.entity.Setting
import settings.entity.SettingData
import settings.entity.SettingType
import stubs.server.Account
import stubs.server.StoredDictation
import stubs.server.Typist

/**
 * The properties sheet of a new dictation, opened from the list's new-dictation button and the
 * recorder as the app does, signed in against the stand-in server: an edit and an attachment reach
 * the server with the dictation, an attachment over the package's limit is refused, an empty
 * mandatory property stops the send, a suggestion picked from the popup shows in its field.
 */
@RunWith(RobolectricTestRunner::class)
class ValviTroFragmentTest {

    private val app = AppUnderTest.app
    /**
     * lateinit and set by openRecorder, so any helper below fails with an uninitialised-property
     * error if a test has not called it first.
     */
    private lateinit var recorder: RecorderActivity

    @Test
    fun editedTitleReachesTheServer() {
        val email = "valvitrofragmenttest-title@example.com"
        openRecorder(Account(email, "secret", subscriptionState = "active"))
        val sheet = openSheet()
        sheet.requireView().findViewById<EditText>(R.id.title).setText("Knee MRI")
        // Advances the main looper's clock 300 ms, so work the edit posted with a delay runs
        // before the sheet is collapsed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        sheet.requireView().findViewById<View>(R.id.img_collapse).performClick()

        send(email)
        // The upload runs after send returns, hence the wait; single() then also checks that
        // exactly one dictation was stored.
        assertTrue(idleUntil { AppUnderTest.server.dictationsOf(email).isNotEmpty() })
        assertEquals("Knee MRI", AppUnderTest.server.dictationsOf(email).single().properties["title"])
    }

    @Test
    fun galleryPhotoIsAttachedAndSentAndOneOverTheLimitIsRefused() {
        val email = "valvitrofragmenttest-photo@example.com"
        // The basic package allows one photo a dictation
        openRecorder(Account(email, "secret", subscriptionState = "active", subscriptionPackage = "smallbusinesspackage"))
        // An 8×8 JPEG keeps the bytes small; they are later compared byte for byte with what the
        // server stored, so the app must upload the picked file unchanged.
        val photo = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val picked = File(app.cacheDir, "picked.jpg").apply { writeBytes(photo) }
        Robolectric.setupContentProvider(Gallery::class.java, "gallery")
        val sheet = openSheet()

        // The refused lambda is always false, so this pick must start a picker, and !! fails the
        // test if it does not.
        val pick = pickPhoto(sheet) { false }!!
        // receiveResult answers the pick as if the user had chosen the file; the sheet then lists
        // an attachment whose name ends in .jpeg.
        shadowOf(recorder).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery/${picked.name}")))
        assertTrue(sheetTexts(sheet).toString(), idleUntil { sheetTexts(sheet).any { it.endsWith(".jpeg") } })

        val refused = app.getString(R.string.attachment_limit_reached_photo, 1)
        // The second pick stops waiting once the refusal text shows, and it must start no picker,
        // so pickPhoto returns null.
        assertNull(pickPhoto(sheet) { refused in texts(sheet.dialog!!.window!!.decorView) })
        assertTrue(refused in texts(sheet.dialog!!.window!!.decorView))

        sheet.requireView().findViewById<View>(R.id.img_collapse).performClick()
        send(email)
        // A lambda, so each call re-reads the server's files and keeps only those in the
        // attachment category.
        val attachments = { AppUnderTest.server.dictationsOf(email).flatMap { it.files }.filter { it.category == StoredDictation.ATTACHMENT } }
        assertTrue(idleUntil { attachments().isNotEmpty() })
        assertArrayEquals(photo, attachments().single().bytes)
    }

    @Test
    fun emptyMandatoryPropertyIsReportedAndTheDictationIsNotSent() {
        val email = "valvitrofragmenttest-mandatory@example.com"
        openRecorder(Account(email, "secret", subscriptionState = "active"))
        // Marks the dictation comment property mandatory through the registry's presenter while
        // its value is empty, so a required property is blank at send time.
        SpeechLiveApp.componentRegistry
            .propertyDetailPresenter(Setting(SettingType.DEFAULT_DICTATION_COMMENT, SettingData.StringData("")))
            .onMandatoryChanged(true)

        // Sends through the presenter instead of a button; the expected answer is the properties
        // sheet showing the mandatory banner, with nothing on the server.
        recorder.viewModel.presenter!!.onSendToTranscriptionistClick()
        idleUntil { sheetOrNull() != null }
        val sheet = sheetOrNull()!!
        idleUntil { app.getString(R.string.mandatory_properties_banner) in sheetTexts(sheet) }
        assertTrue(sheetTexts(sheet).toString(), app.getString(R.string.mandatory_properties_banner) in sheetTexts(sheet))
        assertTrue(AppUnderTest.server.dictationsOf(email).isEmpty())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's screen: the sheet shows the work type, where the popup anchors
    fun pickedSuggestionShowsInItsField() {
        openRecorder(Account("valvitrofragmenttest-suggestion@example.com", "secret", subscriptionState = "active"))
        // Adding the suggestion through the work type presenter gives the field's popup an entry
        // that matches the prefix Rad.
        SpeechLiveApp.componentRegistry
            .propertyDetailPresenter(Setting(SettingType.DEFAULT_DICTATION_WORK_TYPE, SettingData.StringData("")))
            .onPropertyAdded("Radiology report")
        val sheet = openSheet()
        val workType = AppUnderTest.row(AppUnderTest.findRecycler(sheet.requireView())!!, app.getString(R.string.dictation_property_work_type))
        val field = workType.findViewById<EditText>(R.id.description)
        field.setText("Rad")

        var suggestion: View? = null
        assertTrue("suggestion offered", idleUntil {
            // The latest ListPopupWindow is also checked for isShowing, because an earlier,
            // dismissed popup can remain the latest.
            val list = shadowOf(app).latestListPopupWindow?.takeIf { it.isShowing }?.listView
            suggestion = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { "Radiology report" in texts(it) } }
            suggestion != null
        })
        suggestion!!.performClick()
        assertTrue(field.text.toString(), idleUntil { field.text.toString() == "Radiology report" })
    }

    /** Signs [account] in and opens the recorder for a new dictation with the list's new-dictation button. */
    private fun openRecorder(account: Account) {
        // .get() waits for the list screen; idling afterwards lets the recorder finish its
        // start-up work before the test acts.
        recorder = AppUnderTest.openNewDictation(AppUnderTest.openDictationList(account).get())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sends the dictation to the typist with the recorder's finish button. Where the app asks for
     * one, this class's typist is taken.
     */
    private fun send(email: String) {
        recorder.binding.iconFinish.performClick()
        // The first sheet offers the send options; its row with the send_to_typist text is chosen.
        tapRow("send_dictation_selector_fragment", app.getString(R.string.send_to_typist))
        idleUntil { AppUnderTest.server.dictationsOf(email).isNotEmpty() || recorder.supportFragmentManager.findFragmentByTag("send_typist_selector_fragment") != null }
        // The typist sheet appears only if the app asks for one; a dictation already on the server
        // means it did not ask, so the second tap is skipped.
        if (AppUnderTest.server.dictationsOf(email).isEmpty()) tapRow("send_typist_selector_fragment", TYPIST.name)
    }

    /** Taps the first row of the recorder's sheet [tag] that shows [text] (any row when null). */
    private fun tapRow(tag: String, text: String?) {
        assertTrue(tag, idleUntil { recorder.supportFragmentManager.findFragmentByTag(tag) != null })
        // Idling after the sheet appears lets its list bind its rows before they are measured.
        shadowOf(Looper.getMainLooper()).idle()
        val list = AppUnderTest.findRecycler((recorder.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView)!!
        // A fixed 1080×1920 layout makes the recycler create child views, and the rows are read
        // from those views.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        (0 until list.childCount).map { list.getChildAt(it) }.first { text == null || text in texts(it) }.performClick()
    }

    private fun openSheet(): ValviTroFragment {
        recorder.findViewById<View>(R.id.properties_title).performClick()
        // The sheet is ready once it shows the dictation's properties
        assertTrue(idleUntil { sheetOrNull()?.view?.let { AppUnderTest.findRecycler(it)!!.adapter!!.itemCount > 0 } == true })
        return sheetOrNull()!!
    }

    /** Taps the sheet's photo option and "from gallery"; returns the picker it starts, or null once [refused]. */
    private fun pickPhoto(sheet: ValviTroFragment, refused: () -> Boolean): Intent? {
        sheetTexts(sheet)
        val previous = sheet.childFragmentManager.findFragmentByTag("send_dictation_selector_fragment")
        sheet.requireView().findViewById<View>(R.id.itemPhoto).performClick()
        // The selector of an earlier pick may not be gone yet; this pick's is a new one
        idleUntil { sheet.childFragmentManager.findFragmentByTag("send_dictation_selector_fragment").let { it !== previous && it?.view != null } }
        val selector = sheet.childFragmentManager.findFragmentByTag("send_dictation_selector_fragment")!!
        selector.requireView().findViewById<View>(R.id.itemFromGallery).performClick()
        var pick: Intent? = null
        idleUntil {
            // generateSequence drains the recorder's queue of activities started for a result and
            // keeps the first GET_CONTENT intent; any others started meanwhile are dropped.
            pick = generateSequence { shadowOf(recorder).nextStartedActivityForResult?.intent }.firstOrNull { it.action == Intent.ACTION_GET_CONTENT }
            pick != null || refused()
        }
        return pick
    }

    private fun sheetOrNull() = recorder.supportFragmentManager.findFragmentByTag("dictation_properties_fragment") as ValviTroFragment?

    private fun sheetTexts(sheet: ValviTroFragment): List<String> {
        val list = AppUnderTest.findRecycler(sheet.requireView())!!
        list.measure(0, 0)
        // Laid out 20000 pixels tall so that every row, even one far down the list, has a view
        // whose texts can be read.
        list.layout(0, 0, 1000, 20000)
        return texts(list)
    }

    /** Stands in for the device's photo gallery: serves files of the app's cache as JPEG images. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/jpeg"
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /**
         * Added to the server once for the class, so any send that asks for a typist can pick it
         * by name.
         */
        private val TYPIST = Typist("valvitro-typist", "Vera ValviTro")

        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppUnderTest.server.addTypist(TYPIST)
        }
    }
}
