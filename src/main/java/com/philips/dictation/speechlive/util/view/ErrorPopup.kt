/*
 * Shows an error message in a PopupWindow placed just below an anchor view, with an arrow image
 * shown above the text. The constructor inflates the layout, finds the text and arrow views and
 * sets the initial text. show runs preShow to notify the listener and configure the window, then
 * places it at the anchor's bottom-left screen corner. dismiss closes the window and then notifies
 * the listener.
 */
package com.philips.dictation.speechlive.util.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.util.extensions.currentWindowMetricsPointCompat
import com.philips.dictation.speechlive.util.extensions.show

class ErrorPopup(context: Context, text: String = "", viewResource:Int = R.layout.layout_error_popup) {
    interface ShowListener {
        fun onPreShow()
        fun onShow()
        fun onDismiss()
    }

    private val window: PopupWindow
    private val errorView: View
    private val helpTextView: TextView
    private val upImageView: ImageView

    private val windowManager: WindowManager

    private var showListener: ShowListener? = null
    private var backgroundDrawable: Drawable? = null

    init {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        window = PopupWindow(context)

        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        errorView = inflater.inflate(viewResource, null)

        window.contentView = errorView
        helpTextView = errorView.findViewById(R.id.error_text)
        // Selecting the text view allows marquee ellipsizing to scroll if the layout enables it.
        helpTextView.isSelected = true
        upImageView = errorView.findViewById(R.id.arrow_up)
        setText(text)
    }

    fun show(anchor: View) {
        preShow(anchor)
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)

        val anchorRect = Rect(
            location[0],
            location[1],
            location[0] + anchor.width,
            location[1] + anchor.height
        )

        upImageView.show()

        val rootX = anchorRect.left
        val rootY = anchorRect.bottom
        // Limits the text height to the space from the anchor's bottom to the reported window
        // height; for example, a height of 2000 with the anchor bottom at 600 leaves 1400.
        helpTextView.maxHeight = windowManager.currentWindowMetricsPointCompat().y- rootY

        window.showAtLocation(anchor, Gravity.NO_GRAVITY, rootX, rootY)
    }

    private fun preShow(anchor: View) {
        showListener?.onPreShow()
        showListener?.onShow()

        // With no custom background, R.drawable.empty is used, which also lets outside touches
        // dismiss the popup.
        if (backgroundDrawable == null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(anchor.context,R.drawable.empty))
        } else {
            window.setBackgroundDrawable(backgroundDrawable)
        }
        // anchor.x is relative to the parent, so the width runs from the parent's left edge to the
        // anchor's right edge; for example, x 40 and width 200 give 240.
        window.width = (anchor.x + anchor.width).toInt()
        window.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.isTouchable = true
        window.isFocusable = true
        window.isOutsideTouchable = true
        window.contentView = errorView
    }


    fun setOnDismissListener(listener: PopupWindow.OnDismissListener) {
        window.setOnDismissListener(listener)
    }

    /**
     * Outside-touch dismissals skip this method, so only the PopupWindow dismiss listener sees
     * them, not showListener.
     */
    fun dismiss() {
        window.dismiss()
        showListener?.onDismiss()
    }

    fun setText(text: String) {
        helpTextView.text = text
    }
}
