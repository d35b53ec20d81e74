// Stand-in for the expandable floating action button library (com.nambimobile.widgets.efab), which
// no Maven repository serves: plain views with only the members the app calls.
package com.nambimobile.widgets.efab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Holds the overlay and the button; it has no options to expand, so [close] has nothing to fold.
 */
class ExpandableFabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    fun close() = Unit

    fun hide() {
        visibility = View.GONE
    }

    fun show() {
        visibility = View.VISIBLE
    }
}

class ExpandableFab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs)

class FabOption @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs)

class Overlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs)
