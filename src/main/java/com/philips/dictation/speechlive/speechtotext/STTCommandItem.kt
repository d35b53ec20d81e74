/*
 * Row model for a command list: TYPE_TITLE marks header rows built by Title, and TYPE_STANDARD
 * marks symbol-and-text rows built by Standard.
 */
package com.philips.dictation.speechlive.speechtotext

data class STTCommandItem(
    var title: String? = null,
    var subTitle: String? = null,
    var adapterType: Int = TYPE_STANDARD
) {
    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_STANDARD = 2

        fun Title(title: String): STTCommandItem = STTCommandItem(title, adapterType = TYPE_TITLE)

        fun Standard(symbol: String, text: String): STTCommandItem = STTCommandItem(
            title = symbol,
            subTitle = text
        )
    }
}
