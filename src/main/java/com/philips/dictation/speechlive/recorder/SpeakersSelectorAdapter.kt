/*
 * Shows each speaker count as a row and puts a checkmark on the row equal to the selected value.
 * setupData swaps in a new list and redraws everything. A row click only hands its count to the
 * callback and does not move the checkmark, so the caller must call setupData again to show a new
 * selection.
 */
package com.philips.dictation.speechlive.recorder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ItemLanguageSelectionBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show

/**
 * Lists numbers of speakers, checking the selected one; a click hands the number to the callback.
 */
internal class SpeakersSelectorAdapter(
    private val context: Context,
    private val callback: (numOfSpeakers: Int) -> Unit
) : RecyclerView.Adapter<SpeakersSelectorAdapter.ItemViewHolder>() {

    private val items = ArrayList<Int>()
    /**
     * Compared by value with each row's count; it is 0 until setupData runs, so nothing is checked
     * then unless a row holds 0.
     */
    private var selected = 0

    /**
     * Replaces the whole list; a selected value not in it leaves every row unchecked.
     */
    fun setupData(items: List<Int>, selected: Int) {
        this.items.clear()
        this.items.addAll(items)
        this.selected = selected
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(ItemLanguageSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size

    inner class ItemViewHolder(private val binding: ItemLanguageSelectionBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(numOfSpeakers: Int) {
            // A count of 1 takes the singular string and every other count, zero included, takes
            // the plural; both get the number as their format argument.
            binding.tvOption.text = context.resources.getString(
                if (numOfSpeakers == 1) R.string.number_of_speaker else R.string.number_of_speakers, numOfSpeakers
            )
            val isSelected = numOfSpeakers == selected
            if (isSelected) binding.ivCheckmark.show() else binding.ivCheckmark.hide()
            binding.root.isSelected = isSelected
            // Hides the divider under the last row only. The position is read at bind time, so
            // this relies on setupData's full redraw to stay right when the list length changes.
            if (absoluteAdapterPosition == items.size - 1) binding.divider.hide() else binding.divider.show()
            binding.root.setOnClickListener { callback(numOfSpeakers) }
        }
    }
}
