/*
 * Renders multiple-choice options as rounded, card-like rows in a RecyclerView and keeps track of
 * one selected row. The owner fills it through setupData with the options and the index to
 * preselect. onBindViewHolder hands each option to the inner ItemViewHolder, which picks the
 * divider, checkmark and background from the row's position and from whether it matches the
 * selected index. A tap first reports the option through the itemSelected callback, then moves the
 * selection and rebinds only the old and new rows.
 */
package com.philips.dictation.speechlive.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ItemLanguageSelectionBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show

import settings.entity.MultipleChoiceOption

class LanguageSelectorAdapter(val context: Context, val itemSelected: (item: MultipleChoiceOption) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<MultipleChoiceOption>()
    /**
     * Position of the selected row in items; the starting value -1 matches no row, so nothing is
     * highlighted until setupData or a tap sets it.
     */
    private var selectedItem = -1

    private val highlightedBgColor = ContextCompat.getColor(context, R.color.botticelli)
    private val normalBgColor = ContextCompat.getColor(context, R.color.white)

    /**
     * Each state has three shapes: fully rounded for a single-row list, top rounded for the first
     * row and bottom rounded for the last row; middle rows get a plain colour instead.
     */
    private val normalBgTopBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners)
    private val normalBgTopDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_top)
    private val normalBgBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_bottom)

    private val highlightedBgTopBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_highlighted_2)
    private val highlightedBgTopDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_top_highlighted)
    private val highlightedBgBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_bottom_highlighted)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val binding = ItemLanguageSelectionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).bind(items[position])
    }

    override fun getItemCount() = items.size

    /**
     * Both the old and the new position are notified, so the old row rebinds without its highlight
     * and the new one rebinds with it, reading the updated selectedItem.
     */
    private fun setSelectedItem(position: Int) {
        notifyItemChanged(selectedItem)
        notifyItemChanged(position)
        selectedItem = position
    }

    inner class ItemViewHolder(private val binding: ItemLanguageSelectionBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MultipleChoiceOption) {

            binding.tvOption.text = item.name

            // The divider separates a row from the next one, so it is hidden on the last row; with
            // a single row, that row is also the last.
            if (absoluteAdapterPosition != items.size - 1 && items.size != 1) {
                binding.divider.show()
            } else {
                binding.divider.hide()
            }

            if (selectedItem == absoluteAdapterPosition) {
                binding.ivCheckmark.show()
                binding.root.isSelected = true
                binding.tvOption.isSelected = true

                // Example: with 3 items, position 0 gets the top drawable, position 2 the bottom
                // drawable and position 1 a flat colour; with 1 item the fully rounded drawable is
                // used.
                if (items.size == 1) {
                    binding.root.background = highlightedBgTopBottomDrawable
                } else {
                    when (absoluteAdapterPosition) {
                        0 -> binding.root.background = highlightedBgTopDrawable
                        items.size - 1 -> binding.root.background = highlightedBgBottomDrawable
                        else -> {
                            binding.root.setBackgroundColor(highlightedBgColor)
                        }
                    }
                }
            } else {
                binding.ivCheckmark.hide()
                binding.root.isSelected = false
                binding.tvOption.isSelected = false

                if (items.size == 1) {
                    binding.root.background = normalBgTopBottomDrawable
                } else {
                    when (absoluteAdapterPosition) {
                        0 -> binding.root.background = normalBgTopDrawable
                        items.size - 1 -> binding.root.background = normalBgBottomDrawable
                        else -> {
                            binding.root.setBackgroundColor(normalBgColor)
                        }
                    }
                }
            }

            // absoluteAdapterPosition is read when the tap happens, not when the row was bound, so
            // it reflects the row's current place in the list.
            binding.root.setOnClickListener {
                itemSelected(item)
                setSelectedItem(absoluteAdapterPosition)
            }
        }
    }


    /**
     * Replaces all options rather than appending to them, takes selectedIndex as given (-1 selects
     * nothing) and redraws every row.
     */
    fun setupData(settings: List<MultipleChoiceOption>, selectedIndex : Int) {

        clearData()
        items.addAll(settings)
        this.selectedItem = selectedIndex
        notifyDataSetChanged()
    }

    private fun clearData() {
        items.clear()
    }
}
