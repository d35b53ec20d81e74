package com.philips.dictation.speechlive.properties

import timber.log.Timber

/**
 * Shows the suggestion popup anchored to the last selected property, or dismisses it
 * when there is no selection or nothing to suggest.
 */
fun ValviTroFragment.showItemPopup(suggestions: List<String>) {
    // A negative position means no property is selected; an empty list leaves nothing to show, so
    // both close any open popup.
    if (lastPropertiesPosition < 0 || suggestions.isEmpty()) {
        Timber.d("showListPopupWindow - failed")
        listPopupWindow.dismiss()
    } else if (context != null) {
        listPopupWindow.anchorView =
            binding.recyclerView.findViewHolderForAdapterPosition(lastPropertiesPosition)?.itemView
        listPopupWindowAdapter.apply {
            setIsLocked(lastProperty!!.isLocked)
            setList(suggestions)
        }
        // Only shows when hidden; an open popup just takes the new anchor and list.
        if (!listPopupWindow.isShowing) listPopupWindow.show()
    }
}
