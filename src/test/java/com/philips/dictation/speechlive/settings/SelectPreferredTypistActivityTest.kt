/*
 * Tests the preferred-typist setting screen, reached from the dictation list through settings,
 * against the server's typist and account data. Typists and the account's preferred typist are set
 * up on the server first. The dictation list then carries them into the app settings, which the
 * screen reads. Each test waits on main-looper idling and then checks three places: the screen's
 * views, appSettings(), and the server's account state.
 */
package com.philips.dictation.speechlive.settings

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.app
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.server
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.settings.SettingsActivityTest.Companion.appSettings
import com.philips.dictation.speechlive.torleza.DictationPagerActivity
import com.philips.dictation.speechlive.util.extensions.toInitials
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.Account
import stubs.server.Typist
import torleza.entity.AssigneeType

/** The preferred typist as the settings list opens it, against the stand-in's admin API. */
@RunWith(RobolectricTestRunner::class)
class SelectPreferredTypistActivityTest {

    @Test
    fun aLockedPreferredTypistIsShownAndCannotBeChangedOrCleared() {
        // The typist exists before the list opens, so the account's adminPreferredTypist refers to
        // a known typist.
        server.addTypist(Typist("typist-ida", "Ida Typist"))
        // The admin set the typist on the account; the dictation list takes it into the settings
        val list = AppUnderTest.openDictationList(Account("fred@example.com", "secret", subscriptionState = "active", adminPreferredTypist = "typist-ida")).get()
        // The screen is opened only after the settings report the lock, so it starts in the locked
        // state.
        idleUntil { appSettings().preferredTypistIsLocked }

        val screen = openPreferredTypist(list)
        // The name is read only once the progress overlay is hidden and the name field has been
        // filled.
        idleUntil { screen.binding.progressView.root.visibility != View.VISIBLE && screen.binding.preferredTypist.tvTypistName.text.isNotEmpty() }
        assertEquals("Ida Typist", screen.binding.preferredTypist.tvTypistName.text.toString())
        assertEquals(View.VISIBLE, screen.binding.lockedMessage.root.visibility)

        // Both the row and its delete icon are tapped; neither may open the selector or change
        // anything.
        screen.binding.preferredTypist.root.performClick()
        screen.binding.preferredTypist.ivDelete.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(screen.supportFragmentManager.findFragmentByTag("preferred_typist_selector_fragment") as DialogFragment?)
        // The local setting and the server's account both still hold the admin's typist.
        assertEquals("typist-ida", appSettings().preferredTypistId)
        assertEquals("typist-ida", server.accountState("fred@example.com")!!.preferredTypist)
    }

    @Test
    fun aChosenPreferredTypistIsSavedAndSentToTheServer() {
        // An address of its own keeps this account's state apart from the other test's account.
        val email = "selectpreferredtypistactivitytest@example.com"
        val dictations = AppUnderTest.openDictationList(Account(email, "secret", subscriptionState = "active")).get()
        // Sven keeps the default type, while the sixteen typists from A to P are of SINGLE type.
        // Together they make a list that is longer than the 600 px viewport.
        server.addTypist(Typist("typist-sven", "Sven PreferredTypistTest"))
        ('A'..'P').forEach { server.addTypist(Typist("typist-$it", "$it$it Typist", AssigneeType.SINGLE.id)) }

        val screen = openPreferredTypist(dictations)
        idleUntil { screen.binding.progressView.root.visibility != View.VISIBLE && screen.binding.preferredTypist.tvTypistName.text.isNotEmpty() }
        screen.binding.preferredTypist.root.performClick()
        idleUntil { screen.supportFragmentManager.findFragmentByTag("preferred_typist_selector_fragment") != null }
        val selector = screen.supportFragmentManager.findFragmentByTag("preferred_typist_selector_fragment") as DialogFragment
        // Lets the selector's dialog finish binding before its RecyclerView is searched.
        shadowOf(Looper.getMainLooper()).idle()
        val list = AppUnderTest.findRecycler(selector.dialog!!.window!!.decorView)!!
        // Rows that scroll out are bound again for other typists, each with its own initials.
        list.measure(1080, 600)
        list.layout(0, 0, 1080, 600)
        repeat(8) {
            list.scrollBy(0, 300)
            (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.tvUserInitials).isShown }.forEach { row ->
                val name = row.findViewById<TextView>(R.id.tvOption).text.toString()
                assertEquals(name, name.toInitials(2), row.findViewById<TextView>(R.id.tvUserInitials).text.toString())
            }
        }
        // After returning to the top, a 20000 px layout makes every row a child, so Sven's row can
        // be found by its text.
        list.scrollToPosition(0)
        list.measure(1080, 20000)
        list.layout(0, 0, 1080, 20000)
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Sven PreferredTypistTest" in AppUnderTest.texts(it) }.performClick()

        // The name changes only after the selection has been handled.
        idleUntil { screen.binding.preferredTypist.tvTypistName.text.toString() == "Sven PreferredTypistTest" }
        assertEquals("Sven PreferredTypistTest", screen.binding.preferredTypist.tvTypistName.text.toString())
        // The chosen id is stored locally and on the server.
        assertEquals("typist-sven", appSettings().preferredTypistId)
        assertEquals("typist-sven", server.accountState(email)!!.preferredTypist)
    }

    /** The list's settings, then their preferred typist row. */
    private fun openPreferredTypist(list: DictationPagerActivity): SelectPreferredTypistActivity =
        AppUnderTest.openSetting(AppUnderTest.openSettings(list).get(), app.getString(R.string.setting_preferred_assignee))

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppUnderTest.server
        }
    }
}
