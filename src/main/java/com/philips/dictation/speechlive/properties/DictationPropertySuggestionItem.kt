package com.philips.dictation.speechlive.properties

/**
 * One row of a property's suggestion popup.
 */
sealed class DictationPropertySuggestionItem {
    /**
     * A stored value, offered as it is.
     */
    data class PlainSuggestion(val value: String) : DictationPropertySuggestionItem()
}
