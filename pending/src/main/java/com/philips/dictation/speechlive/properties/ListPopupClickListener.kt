/*
 * Handles clicks in the property suggestion popup: a delete click goes to the presenter, an item
 * click fills the last row's description field, and both close the popup.
 */
package com.philips.dictation.speechlive.properties

import android.widget.EditText
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.util.extensions.hideKeyboard

class ListPopupClickListener(
    private val fragment: ValviTroFragment
) : ListPopupWindowAdapter.OnCustomClickListener {

    override fun onClickDeleteButton(item: String?) {
        // lastProperty must be set here or the !! throws, and a null item is sent as an empty
        // string.
        fragment.viewModel.presenter?.let { presenter ->
            presenter.onPropertySuggestionDeleteClick(fragment.lastProperty!!, item ?: "")
        }

        fragment.listPopupWindow.dismiss()
    }

    // click on the list item, NOT the X delete
    override fun onClickItem(item: String?) {
        // If the row is not currently laid out there is no view holder, so nothing is filled in.
        fragment.binding.recyclerView.findViewHolderForAdapterPosition(fragment.lastPropertiesPosition)?.itemView?.let {
            it.findViewById<EditText>(R.id.description)?.let { editText ->
                editText.tag = "SUGGESTION"
                editText.setText(item)
            }
            it.hideKeyboard()
            it.clearFocus()
        }

        fragment.listPopupWindow.dismiss()
    }
}
