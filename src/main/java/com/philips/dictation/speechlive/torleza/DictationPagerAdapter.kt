/*
 * Supplies the activity's pre-built group fragments to ViewPager2 by position, and maps tab
 * positions 0–3 to localized titles and grey tab icons. Those positions follow the activity's
 * dictationGroups order.
 */
package com.philips.dictation.speechlive.torleza

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.philips.dictation.speechlive.R

class DictationPagerAdapter(
    private val context: Context,
    private val fragmentList: List<Fragment> = ArrayList(),
    lifecycle: Lifecycle,
    fragmentManager: FragmentManager
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Positions beyond 3 yield an empty title.
     */
    fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> context.getString(R.string.dictation_group_draft)
            1 -> context.getString(R.string.dictation_group_sent)
            2 -> context.getString(R.string.dictation_group_finished)
            3 -> context.getString(R.string.dictation_group_archive)
            else -> ""
        }
    }

    /**
     * Positions beyond 3 yield null.
     */
    fun getPageIcon(position: Int): Drawable? {
        return when (position) {
            0 -> ContextCompat.getDrawable(context, R.drawable.ic_tab_draft_icon_grey)
            1 -> ContextCompat.getDrawable(context, R.drawable.ic_tab_sent_icon_grey)
            2 -> ContextCompat.getDrawable(context, R.drawable.ic_tab_finished_icon_grey)
            3 -> ContextCompat.getDrawable(context, R.drawable.ic_tab_archive_icon_grey)
            else -> null
        }
    }

    override fun getItemCount() = fragmentList.size

    /**
     * Returns the stored instance rather than a new fragment. The list needs an entry for every
     * position below getItemCount, or the lookup throws.
     */
    override fun createFragment(position: Int) = fragmentList[position]
}
