/*
 * Extends the app-compat edit text so that several observers are told about every cursor or
 * selection change, in whatever order the set yields. Listeners are kept in a set, so adding the
 * same listener twice registers it only once, and a single remove call takes it out.
 */
package com.philips.dictation.speechlive.speechtotext

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

class SpeechToTextEditText(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null) {}
    /**
     * Passing editTextStyle as the default style attribute gives this view the look of a normal
     * edit text when it is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.editTextStyle) {}

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // The set is still null while the super constructor runs
        onSelectionChangedListeners?.forEach { listener ->
            listener.onSelectionChanged(selStart, selEnd)
        }
    }

    private val onSelectionChangedListeners = HashSet<OnSelectionChangedListener>()

    fun addOnSelectionChangeListener(listener: OnSelectionChangedListener) {
        onSelectionChangedListeners.add(listener)
    }

    fun removeOnSelectionChangeListener(listener: OnSelectionChangedListener) {
        onSelectionChangedListeners.remove(listener)
    }

    interface OnSelectionChangedListener {
        fun onSelectionChanged(start: Int, end: Int)
    }
}
