/*
 * Signs an account in with one dictation on the server and waits until the app's dictation
 * repository holds it locally. It then deletes local data from the settings list and checks that
 * the repository ends up empty. The list must be laid out before its pages load, and the settings
 * screen must be open before its row can be clicked, so the steps run strictly in this order.
 */
package com.philips.dictation.speechlive.settings

import androidx.viewpager2.widget.ViewPager2
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.app
import com.philips.dictation.speechlive.AppUnderTest.findRecycler
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.row
import com.philips.dictation.speechlive.AppUnderTest.server
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.torleza.DictationPagerActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.server.Account
import stubs.server.addDictation
import torleza.entity.DictationGroup
import torleza.entity.DictationState
import torleza.repository.DictationRepository

/** Deleting the local dictation data from the settings list, for a signed-in account. */
@RunWith(RobolectricTestRunner::class)
class DeleteLocalDataFragmentTest {

    @Test
    fun deletingLocalDataRemovesTheLocalDictations() {
        val email = "deletelocaldatafragmenttest@example.com"
        val started = AppUnderTest.signIn(Account(email, "secret", subscriptionState = "active"))
        server.addDictation(email, "Memo to forget", DictationState.TRANSCRIPTION_PENDING.id)
        val list = Robolectric.buildActivity(DictationPagerActivity::class.java, started).setup()
        // Chooses the pager page before the first layout, so that the page laid out below is the
        // one whose loading fills the repository.
        list.get().findViewById<ViewPager2>(R.id.dictation_viewpager).currentItem = DictationGroup.SENT.ordinal - 1
        val screen = list.get().window.decorView
        // The list's pages load once laid out.
        assertTrue(idleUntil { screen.measure(1080, 1920); screen.layout(0, 0, 1080, 1920); localDictations().isNotEmpty() })

        val settings = AppUnderTest.openSettings(list.get()).get()
        // Moves the list to the background, as opening the settings over it would in the running
        // app.
        list.pause().stop()
        row(findRecycler(settings.window.decorView)!!, app.getString(R.string.setting_delete_local_dictation_data)).performClick()
        var sheet: DeleteLocalDataFragment? = null
        // The sheet is looked up by its tag and kept once its view exists, because its binding is
        // only usable after that.
        idleUntil { (settings.supportFragmentManager.findFragmentByTag("delete_local_data_fragment") as DeleteLocalDataFragment?)?.also { sheet = it }?.view != null }
        sheet!!.binding.btnDelete.performClick()
        // Deletion asks for confirmation in a MaterialDialog, and the positive button below gives
        // it.
        idleUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        assertTrue(idleUntil { localDictations().isEmpty() })
    }

    /**
     * getDictations suspends, so runBlocking waits for it; the repository is the instance the app
     * itself holds, read from its registry.
     */
    private fun localDictations() = runBlocking { AppUnderTest.registryField<DictationRepository>("dictationRepository").getDictations() }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Reading the property before any test runs makes the server exist before the first
            // sign-in; the value itself is not used.
            AppUnderTest.server
        }
    }
}
