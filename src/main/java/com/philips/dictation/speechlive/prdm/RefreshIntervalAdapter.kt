/*
 * Shows refresh intervals as selectable RecyclerView rows and tracks one selected row by its
 * index. setupData fills the list and picks the first selection by matching milliseconds. Each
 * bind derives the row's divider, checkmark, selected state and background from that index and the
 * row's position. A click passes the interval to the constructor callback, then moves the
 * selection and notifies the old and new rows so they rebind.
 */
package com.philips.dictation.speechlive.prdm

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ItemIntervalSelectionBinding
import com.philips.dictation.speechlive.util.extensions.getIntervalName
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show

import prdm.entity.PrdmServerRefreshInterval

class RefreshIntervalAdapter(
    val context: Context,
    val intervalSelected: (PrdmServerRefreshInterval) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<PrdmServerRefreshInterval>()
    /**
     * Index into items of the highlighted row; -1 means none and matches no adapter position, so
     * every row binds as unselected.
     */
    private var selectedItem = -1
    /**
     * Colours and drawables are resolved once from the constructor context and shared by every
     * bind instead of being looked up per row.
     */
    private val highlightedBgColor = ContextCompat.getColor(context, R.color.botticelli)
    private val normalBgColor = ContextCompat.getColor(context, R.color.white)
    private val normalBgTopBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners)
    private val normalBgTopDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_top)
    private val normalBgBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_bottom)
    private val highlightedBgTopBottomDrawable =
        ContextCompat.getDrawable(context, R.drawable.rounded_corners_highlighted_2)
    private val highlightedBgTopDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_top_highlighted)
    private val highlightedBgBottomDrawable =
        ContextCompat.getDrawable(context, R.drawable.rounded_corners_bottom_highlighted)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemIntervalSelectionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return ItemIntervalViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemIntervalViewHolder).bind(items[position])
    }

    override fun getItemCount() = items.size

    /**
     * Notifies the previously selected row before the index changes, so both the old and the new
     * row rebind against the updated selectedItem.
     */
    private fun setSelectedItem(position: Int) {
        notifyItemChanged(selectedItem)
        notifyItemChanged(position)
        selectedItem = position
    }

    /**
     * Matches by milliseconds only, so another instance with the same duration selects the first
     * row holding that value; if none matches, nothing changes.
     */
    fun setSelectedItem(item: PrdmServerRefreshInterval) {
        items.firstOrNull { it.milliseconds == item.milliseconds }?.let {
            val selected = items.indexOf(it)
            setSelectedItem(selected)
            notifyItemChanged(selectedItem)
            notifyItemChanged(selected)
            selectedItem = selected
        }
    }

    /**
     * Sets the selection without notifying single rows because notifyDataSetChanged rebinds them
     * all; if no interval matches, selectedItem keeps its previous value.
     */
    fun setupData(settings: List<PrdmServerRefreshInterval>, selectedItem: PrdmServerRefreshInterval) {
        clearData()
        items.addAll(settings)
        items.firstOrNull { it.milliseconds == selectedItem.milliseconds }?.let {
            this.selectedItem = items.indexOf(it)
        }
        notifyDataSetChanged()
    }

    private fun clearData() {
        items.clear()
    }

    inner class ItemIntervalViewHolder(private val binding: ItemIntervalSelectionBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        fun bind(item: PrdmServerRefreshInterval) {
            binding.tvOption.text = item.getIntervalName(this@RefreshIntervalAdapter.context)
            // With three rows, rows 0 and 1 show the divider and row 2 hides it; a single row
            // shows none.
            if (absoluteAdapterPosition != items.size - 1 && items.size != 1) {
                binding.divider.show()
            } else {
                binding.divider.hide()
            }

            if (selectedItem == absoluteAdapterPosition) {
                binding.ivCheckmark.show()
                binding.root.isSelected = true
                binding.tvOption.isSelected = true

                // A lone row is rounded at both ends; otherwise row 0 takes the top-rounded shape,
                // the last row the bottom-rounded one and middle rows a flat colour, the same
                // scheme the unselected branch uses.
                if (items.size == 1) {
                    binding.root.background = highlightedBgTopBottomDrawable
                } else {
                    when (absoluteAdapterPosition) {
                        0 -> binding.root.background = highlightedBgTopDrawable
                        items.size - 1 -> binding.root.background = highlightedBgBottomDrawable
                        else -> binding.root.setBackgroundColor(highlightedBgColor)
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
                        else -> binding.root.setBackgroundColor(normalBgColor)
                    }
                }
            }
            // The listener captures this row's interval, and the callback runs before the
            // selection moves.
            binding.root.setOnClickListener {
                intervalSelected(item)
                setSelectedItem(item)
            }
        }
    }
}
