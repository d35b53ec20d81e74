/*
 * Lists speech recognition languages by their native names and marks one row as selected with a
 * checkmark, the selected state and a highlighted background. setupData replaces the list and the
 * selected index together and redraws every row. A click on a row goes to the listener set through
 * setLanguageClickListener, and the selection shown here does not change. Row backgrounds depend
 * on position: a lone row has corners rounded at top and bottom, the last row has only its bottom
 * corners rounded, and the other rows get a flat color.
 */
package com.philips.dictation.speechlive.speechtotext

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ItemLanguageSelectionBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show

import torleza.entity.SpeechRecognitionLanguage

import util.getAppContext

class SttLanguageSelectorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<SpeechRecognitionLanguage>()
    /**
     * -1 means no row is selected, because no adapter position matches it.
     */
    private var selectedItem = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            ItemLanguageSelectionBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).bind(items[position])
    }

    override fun getItemCount() = items.size

    private fun clearData() {
        items.clear()
    }

    fun setupData(settings: List<SpeechRecognitionLanguage>, selectedIndex: Int) {
        clearData()
        items.addAll(settings)
        this.selectedItem = selectedIndex
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(private val binding: ItemLanguageSelectionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: SpeechRecognitionLanguage) {
            binding.tvOption.text = item.nativeName
            // With three rows, positions 0 and 1 show a divider and position 2 hides it, so the
            // list ends without a separator line.
            if (absoluteAdapterPosition == items.size - 1 || items.size == 1) {
                binding.divider.hide()
            } else {
                binding.divider.show()
            }
            // With three rows and selectedItem 2, row 2 gets the checkmark and the highlighted
            // drawable with rounded bottom corners, while rows 0 and 1 get the plain white color.
            if (selectedItem == absoluteAdapterPosition) {
                binding.ivCheckmark.show()
                binding.root.isSelected = true
                binding.tvOption.isSelected = true
                if (items.size == 1) {
                    binding.root.background = highlightedBgTopBottomDrawable
                } else if (absoluteAdapterPosition == 0) {
                    binding.root.setBackgroundColor(highlightedBgColor)
                } else if (absoluteAdapterPosition == items.size - 1) {
                    binding.root.background = highlightedBgBottomDrawable
                } else {
                    binding.root.setBackgroundColor(highlightedBgColor)
                }
            } else {
                binding.ivCheckmark.hide()
                binding.root.isSelected = false
                binding.tvOption.isSelected = false
                if (items.size == 1) {
                    binding.root.background = normalBgTopBottomDrawable
                } else if (absoluteAdapterPosition == 0) {
                    binding.root.setBackgroundColor(normalBgColor)
                } else if (absoluteAdapterPosition == items.size - 1) {
                    binding.root.background = normalBgBottomDrawable
                } else {
                    binding.root.setBackgroundColor(normalBgColor)
                }
            }
            // The listener is read when the click happens, so a listener set after binding still
            // gets clicks; if none is set, a click does nothing.
            binding.root.setOnClickListener { onLanguageActionListener?.languageClicked(item) }
        }

    }

    private var onLanguageActionListener: OnLanguageAction? = null
    fun setLanguageClickListener(listener: OnLanguageAction) {
        onLanguageActionListener = listener
    }

    interface OnLanguageAction {
        fun languageClicked(item: SpeechRecognitionLanguage)
    }

    /**
     * Colors and drawables for the backgrounds of normal and selected item views.
     */
    private val highlightedBgColor = ContextCompat.getColor(getAppContext(), R.color.botticelli)
    /**
     * These colors and drawables are resolved once from the application context when the adapter
     * is created, not each time a row is bound.
     */
    private val normalBgColor = ContextCompat.getColor(getAppContext(), R.color.white)
    private val normalBgTopBottomDrawable =
        ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners)
    private val normalBgBottomDrawable =
        ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_bottom)
    private val highlightedBgTopBottomDrawable =
        ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_highlighted_2)
    private val highlightedBgBottomDrawable =
        ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_bottom_highlighted)
}
