/*
 * Lists purge-interval options in a RecyclerView, marks one as selected with a checkmark and a
 * highlighted background, and passes taps to a listener. The selection is held as an index into
 * items: setupData replaces both the list and that index, while setSelectedItem(item) finds an
 * option by its interval text and refreshes the old and new rows. Each row picks a rounded-top,
 * rounded-bottom, fully rounded or flat background from its position, so the rows look like one
 * rounded card, and draws a divider below every row except the last. A tap does not change the
 * selection here; it only reports the item.
 */
package com.philips.dictation.speechlive.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ItemDeleteLocalDataOptionBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import prdm.entity.DictationPurgeInterval
import util.getAppContext

class DeleteLocalDataAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the tapped option; the adapter does not update its own selection on a tap.
     */
    interface OnSettingAction {
        fun settingClicked(item: DictationPurgeInterval)
    }

    private var onSettingActionListener: OnSettingAction? = null

    private val items = mutableListOf<DictationPurgeInterval>()
    /**
     * Index into items of the selected row; -1 means none is selected.
     */
    private var selectedItem = -1

    /**
     * These colours and drawables are resolved once from the app context and shared by every row
     * this adapter binds.
     */
    private val highlightedBgColor = ContextCompat.getColor(getAppContext(), R.color.botticelli)
    private val normalBgColor = ContextCompat.getColor(getAppContext(), R.color.white)
    private val normalBgTopBottomDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners)
    private val normalBgTopDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_top)
    private val normalBgBottomDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_bottom)
    private val highlightedBgTopBottomDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_highlighted_2)
    private val highlightedBgTopDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_top_highlighted)
    private val highlightedBgBottomDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_bottom_highlighted)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemDeleteLocalDataViewHolder(
            ItemDeleteLocalDataOptionBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ItemDeleteLocalDataViewHolder) {
            bind(items[position])
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setSettingClickListener(listener: OnSettingAction) {
        this.onSettingActionListener = listener
    }

    /**
     * Marks the old and new rows as changed and then stores the index; the rebind happens later,
     * so both rows are drawn with the new selection.
     */
    private fun setSelectedItem(position: Int) {
        notifyItemChanged(selectedItem)
        notifyItemChanged(position)
        selectedItem = position
    }

    fun setSelectedItem(item: DictationPurgeInterval) {
        // Matches by interval text rather than by identity, and the first match wins if texts
        // repeat; if nothing matches, the selection stays the same.
        items.firstOrNull { it.interval == item.interval }
            ?.let {
                val position = items.indexOf(it)
                setSelectedItem(position)
                notifyItemChanged(selectedItem)
                notifyItemChanged(position)
                selectedItem = position
            }
    }

    /**
     * selectedItem must be an index into settings or -1. The whole list is replaced, so every row
     * is rebound.
     */
    fun setupData(settings: List<DictationPurgeInterval>, selectedItem: Int) {
        clearData()
        items.addAll(settings)
        this.selectedItem = selectedItem
        notifyDataSetChanged()
    }

    private fun clearData() {
        items.clear()
    }

    inner class ItemDeleteLocalDataViewHolder(private val binding: ItemDeleteLocalDataOptionBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: DictationPurgeInterval) {

            binding.tvOption.text = item.interval

            // A row is selected when its adapter position equals the stored index.
            if (selectedItem == absoluteAdapterPosition) {
                binding.ivCheckmark.show()
                binding.root.isSelected = true
                binding.tvOption.isSelected = true

                // The background follows the row's place in the list: with three rows, row 0 gets
                // the top drawable, row 2 the bottom one and row 1 a flat colour, while a single
                // row gets corners on both ends.
                if (items.size == 1) {
                    // top and bottom
                    binding.root.background = highlightedBgTopBottomDrawable
                } else if (absoluteAdapterPosition == 0) {
                    // top
                    binding.root.background = highlightedBgTopDrawable
                } else if (absoluteAdapterPosition == items.size - 1) {
                    // bottom
                    binding.root.background = highlightedBgBottomDrawable
                } else {
                    // middle
                    binding.root.setBackgroundColor(highlightedBgColor)
                }

            } else {
                // Unselected rows follow the same position rules, using the normal drawables.
                binding.ivCheckmark.hide()
                binding.root.isSelected = false
                binding.tvOption.isSelected = false

                if (items.size == 1) {
                    // top and bottom
                    binding.root.background = normalBgTopBottomDrawable
                } else if (absoluteAdapterPosition == 0) {
                    // top
                    binding.root.background = normalBgTopDrawable
                } else if (absoluteAdapterPosition == items.size - 1) {
                    // bottom
                    binding.root.background = normalBgBottomDrawable
                } else {
                    // middle
                    binding.root.setBackgroundColor(normalBgColor)
                }
            }

            // With three rows, dividers show under rows 0 and 1 but not row 2; a single row has
            // none.
            if (absoluteAdapterPosition != items.size - 1 && items.size != 1) {
                binding.divider.show()
            } else {
                binding.divider.hide()
            }

            // The listener is set again on each bind so that it reports the item currently bound
            // to this holder.
            binding.root.setOnClickListener {
                onSettingActionListener?.settingClicked(item)
            }
        }
    }
}
