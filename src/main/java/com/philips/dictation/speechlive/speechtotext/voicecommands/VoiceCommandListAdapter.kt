/*
 * Shows the commands of one category as a rounded card list. setupData replaces the backing list
 * and the showSigns flag, then redraws everything, and each ItemViewHolder binds one
 * SpeechToTextCommand. A row's title comes from the command text, and its symbol label is shown
 * only when the symbol is non-empty. Its divider and rounded background are picked from its
 * position in the list; the divider also depends on the flag and on the next command's symbol. The
 * holder reads the adapter's items and showSigns directly, so setupData must run before rows bind.
 */
package com.philips.dictation.speechlive.speechtotext.voicecommands

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ItemVoiceCommandListBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.makeInvisible
import com.philips.dictation.speechlive.util.extensions.show
import recorder.speechtotext.entity.SpeechToTextCommand

class VoiceCommandListAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list read by getItemCount and by each holder's bind; only setupData changes it.
     */
    private val items = mutableListOf<SpeechToTextCommand>()
    private var showSigns = false

    // color is used for background color of middle items
    private val normalBgColor = ContextCompat.getColor(context, R.color.white)


    // drawable is used for changing item background in recycler view
    // used for single items
    private val normalBgTopBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners)
    // used for first items
    private val normalBgTopDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_top)
    // used for last items
    private val normalBgBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_bottom)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemBinding = ItemVoiceCommandListBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces the list instead of appending, and redraws every row because each row's divider and
     * corners depend on the whole list.
     */
    fun setupData(items: List<SpeechToTextCommand>, showSigns: Boolean) {
        clearData()
        this.items.addAll(items)
        this.showSigns = showSigns
        notifyDataSetChanged()
    }

    private fun clearData() {
        items.clear()
    }


    inner class ItemViewHolder(private val binding: ItemVoiceCommandListBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: SpeechToTextCommand) {
            // Position of this command found by equality, used only to look at the following
            // command's symbol.
            val index = items.indexOf(item)
            binding.tvVoiceCommandOptionTitle.text = item.text

            val isLastItem = absoluteAdapterPosition == items.size - 1
            val onlyOneExists = items.size == 1
            // The bounds check keeps the last row from reading past the end; with 3 items, index 2
            // gives false.
            val nextItemEmpty = index + 1 < items.size && items[index + 1].symbol.isEmpty()

            // The divider is hidden on the last or only row; when showSigns is false it is also
            // hidden above a command with no symbol, e.g. symbols A, B and empty give row 0 a
            // divider, row 1 none because the next symbol is empty, and row 2 none as the last
            // row.
            if ((showSigns && (isLastItem || onlyOneExists)) || (!showSigns && (isLastItem || onlyOneExists || nextItemEmpty))) {
                binding.divider.hide()
            } else {
                binding.divider.show()
            }
            if (item.symbol.isEmpty()) {
                binding.ivVoiceCommandOption.makeInvisible()
            } else {
                binding.ivVoiceCommandOption.show()
                binding.ivVoiceCommandOption.text = item.symbol
            }

            // A lone row gets corners at top and bottom; otherwise the first row rounds its top,
            // the last its bottom, and middle rows get a plain white color.
            if (onlyOneExists) {
                binding.root.background = normalBgTopBottomDrawable
            } else {
                when (absoluteAdapterPosition) {
                    0 -> {
                        binding.root.background = normalBgTopDrawable
                    }

                    items.size - 1 -> {
                        binding.root.background = normalBgBottomDrawable
                    }

                    else -> {
                        binding.root.setBackgroundColor(normalBgColor)
                    }
                }
            }

        }
    }
}
