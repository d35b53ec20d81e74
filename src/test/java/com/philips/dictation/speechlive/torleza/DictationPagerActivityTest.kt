package com.philips.dictation.speechlive.torleza

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.findRecycler
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.server
import com.philips.dictation.speechlive.R
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.Account
import stubs.server.addDictation
import torleza.entity.DictationGroup
import torleza.entity.DictationState

/**
 * The dictation list as the signed-in app opens it: the dictations the server holds, each in the
 * tab of its group, and a pull to refresh that brings in one added since.
 */
@RunWith(RobolectricTestRunner::class)
class DictationPagerActivityTest {

    @Test
    fun listShowsTheServersDictationsInTheirGroupsAndRefreshShowsANewOne() {
        val email = "dora@example.com"
        val started = AppUnderTest.signIn(Account(email, "secret", subscriptionState = "active"))
        server.addDictation(email, "Letter to Smith", DictationState.TRANSCRIPTION_PENDING.id)
        server.addDictation(email, "Report on Jones", DictationState.TRANSCRIPTION_FINISHED.id)
        server.addDictation(email, "Old memo", DictationState.TRANSCRIPTION_FINISHED.id, archived = true)

        val pager = Robolectric.buildActivity(DictationPagerActivity::class.java, started).setup().get()
        val expected = mapOf(
            DictationGroup.SENT to listOf("Letter to Smith"),
            DictationGroup.FINISHED to listOf("Report on Jones"),
            DictationGroup.ARCHIVE to listOf("Old memo"),
        )
        expected.forEach { (group, titles) ->
            showTab(pager, group)
            assertEquals(group.name, titles, titlesOn(pager, group, titles.size))
        }

        server.addDictation(email, "Note for Brown", DictationState.TRANSCRIPTION_PENDING.id)
        showTab(pager, DictationGroup.SENT)
        page(pager, DictationGroup.SENT).onRefresh()
        assertEquals(listOf("Note for Brown", "Letter to Smith"), titlesOn(pager, DictationGroup.SENT, 2))
    }

    private fun showTab(pager: DictationPagerActivity, group: DictationGroup) {
        pager.findViewById<ViewPager2>(R.id.dictation_viewpager).currentItem = group.ordinal - 1
    }

    private fun page(pager: DictationPagerActivity, group: DictationGroup): DictationFragment =
        pager.supportFragmentManager.fragments.filterIsInstance<DictationFragment>()
            .first { it.requireArguments().getString("dictation_group") == group.name }

    /** The dictation titles the group's list shows, once it shows [count] of them. */
    private fun titlesOn(pager: DictationPagerActivity, group: DictationGroup, count: Int): List<String> {
        var titles = emptyList<String>()
        idleUntil {
            val list = findRecycler(page(pager, group).requireView())!!
            list.measure(1080, 1920)
            list.layout(0, 0, 1080, 1920)
            titles = (0 until list.childCount).map { list.getChildAt(it) }
                .filter { list.getChildViewHolder(it) is DictationAdapter.DictationViewHolder }
                .map { it.findViewById<TextView>(R.id.tv_title).text.toString() }
            titles.size >= count
        }
        return titles
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server
        }
    }
}
