/*
 * Backs a popup list of suggestion rows. setSuggestions swaps in a whole new backing list and
 * tells the list to redraw. getView then binds each row's text, marquee scrolling, edge views and
 * click handlers from the item at that position. Click handlers capture the row's text when the
 * row is bound, so a tap reports the text the row was last drawn with. setIsLocked switches the
 * trailing icon off for rows bound after the call.
 */
package com.philips.dictation.speechlive.properties

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.philips.dictation.speechlive.databinding.ValviTroPopupMenuItemBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import valvitro.entity.DictationPropertySuggestionCategory

/**
 * Adapter for the popup list of suggestions; row taps report onSuggestionClick and the trailing
 * icon reports onClickDeleteButton, both through the same listener.
 */
class ListPopupWindowAdapter(activity: Activity, private val clickDeleteButtonListener: OnCustomClickListener) : BaseAdapter() {

    private val layoutInflater = activity.layoutInflater
    private var mDataSource: MutableList<DictationPropertySuggestionItem> = mutableListOf()
    private var isLocked: Boolean = false

    /**
     * Holds the binding of whichever row getView bound most recently. It is replaced on every call
     * and read through binding.
     */
    private var _binding: ValviTroPopupMenuItemBinding? = null
    private val binding: ValviTroPopupMenuItemBinding
        get() = _binding!!

    interface OnCustomClickListener {
        fun onCategoryClick(category: DictationPropertySuggestionCategory)
        fun onSuggestionClick(suggestionValue: String?, categoryValue: String?)
        fun onClickDeleteButton(text: String)
    }

    override fun getCount(): Int {
        return mDataSource.size
    }

    override fun getItem(position: Int): DictationPropertySuggestionItem {
        return mDataSource[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Recycled rows are rebound from convertView instead of inflating a new layout.
        _binding = if (convertView == null) {
            ValviTroPopupMenuItemBinding.inflate(layoutInflater, parent, false)
        } else {
            ValviTroPopupMenuItemBinding.bind(convertView)
        }

        // A TextView marquee only scrolls while the view is selected and single-line. A repeat
        // limit of -1 keeps it scrolling indefinitely.
        binding.popupText.isSelected = true
        binding.popupText.isSingleLine = true
        // The when is used as an expression, so it must cover every item subtype. A new subtype
        // needs its own branch here.
        val text = when (val item = getItem(position)) {
            is DictationPropertySuggestionItem.PlainSuggestion -> item.value
        }
        binding.popupText.text = text

        binding.popupText.ellipsize = TextUtils.TruncateAt.MARQUEE
        binding.popupText.marqueeRepeatLimit = -1

        // Row taps pass a null category, so only the suggestion text reaches the listener.
        binding.root.setOnClickListener {
            clickDeleteButtonListener.onSuggestionClick(text, null)
        }

        // Toggling isLocked alone does not redraw rows; it takes effect on the next getView, such
        // as after setSuggestions.
        if (isLocked) {
            binding.popupIcon.hide()
            binding.popupIcon.setOnClickListener(null)
        } else {
            binding.popupIcon.show()
            binding.popupIcon.setOnClickListener {
                clickDeleteButtonListener.onClickDeleteButton(text)
            }
        }

        // Position 0 shows only viewStart and the last position shows only viewEnd. With three
        // items, rows 0, 1 and 2 get start, none and end. A single item is both first and last;
        // the first branch wins, so that row shows viewStart only.
        if (position == 0) {
            binding.viewStart.show()
            binding.viewEnd.hide()
        } else if (position == (count - 1)) {
            binding.viewEnd.show()
            binding.viewStart.hide()
        } else {
            binding.viewEnd.hide()
            binding.viewStart.hide()
        }

        return binding.root
    }

    /**
     * Clearing first makes this a full replacement rather than an append. notifyDataSetChanged
     * makes the popup call getView again for the new rows.
     */
    fun setSuggestions(list: List<DictationPropertySuggestionItem>) {
        mDataSource.clear()
        mDataSource.addAll(list)
        notifyDataSetChanged()
    }

    fun setIsLocked(isLocked: Boolean) {
        this.isLocked = isLocked
    }
}
