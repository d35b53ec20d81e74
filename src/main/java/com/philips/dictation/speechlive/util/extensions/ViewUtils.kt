/*
 * Helpers for Android views and text: showing and hiding views, fades, the soft keyboard, window
 * insets, editing spans and strings, snackbars and a timed tooltip. show, hide and makeInvisible
 * set visibility directly, and the boolean, toggle and animation helpers build on them. Both fades
 * use the shared interpolator and the short default, and hideAnimation sets GONE only once the
 * fade ends. Every snackbar variant passes a different background drawable to showSnackbar. Like
 * any view code, these are meant to be called on the main thread.
 */
package com.philips.dictation.speechlive.util.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.Insets
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.material.snackbar.Snackbar
import com.philips.dictation.speechlive.R

import java.util.Locale

import kotlin.math.roundToInt

import timber.log.Timber

import util.appContext

/**
 * Animation durations in milliseconds; short is the default for showAnimation and both
 * hideAnimation overloads.
 */
const val medium = 500L

const val short = 300L

/**
 * One interpolator shared by every fade here, created on first use.
 */
val interpolator by lazy {
    AccelerateDecelerateInterpolator()
}

fun View.isVisible() = visibility == View.VISIBLE

fun View.show() {
    visibility = View.VISIBLE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * false gives GONE, which frees the view's layout space; showOrInvisible keeps that space by using
 * INVISIBLE.
 */
fun View.show(show: Boolean) = if (show) show() else hide()

fun View.showOrInvisible(show: Boolean) = if (show) show() else makeInvisible()

/**
 * Only GONE counts as hidden here, so an INVISIBLE view is set to GONE rather than shown.
 */
fun View.toggle() = show(visibility == View.GONE)

@ColorInt
fun View.getColor(@ColorRes color: Int): Int = ContextCompat.getColor(context, color)

/**
 * Scales by screen density and rounds to a whole pixel, e.g. 10 dp at density 2.625 is 26.25,
 * returned as 26f.
 */
fun dpToPx(context: Context, value: Int): Float {
    val scale = context.resources.displayMetrics.density
    return (value * scale).roundToInt().toFloat()
}

/**
 * The view is dimmed to 38 percent opacity while disabled; enableWithAlpha restores full opacity.
 */
fun View.disableWithAlpha() {
    this.isEnabled = false
    this.alpha = 0.38F
}

fun View.enableWithAlpha() {
    this.isEnabled = true
    this.alpha = 1F
}

/**
 * The view is made visible first because a GONE view draws nothing while it fades.
 * setListener(null) clears any listener left by an earlier hideAnimation, whose onAnimationEnd
 * would otherwise hide the view again.
 */
fun View.showAnimation(duration: Long = short): ViewPropertyAnimator {
    show()
    return animate().alpha(1f).setInterpolator(interpolator).setDuration(duration).setListener(null)
}

/**
 * Fades to transparent, then sets GONE and runs callback with the adapter as receiver. Alpha stays
 * 0 afterwards, so showing it again with show() alone leaves it invisible; showAnimation brings
 * the alpha back.
 */
fun View.hideAnimation(duration: Long = short, callback: AnimatorListenerAdapter.() -> Unit): ViewPropertyAnimator {
    return animate().alpha(0f).setInterpolator(interpolator).setDuration(duration).setListener(
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                hide()
                callback()
            }
        }
    )
}

fun View.hideAnimation(duration: Long = short): ViewPropertyAnimator {
    return animate().alpha(0f).setInterpolator(interpolator).setDuration(duration).setListener(
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                hide()
            }
        }
    )
}

/**
 * The callback gets the whole new text on each edit. Each call adds another watcher and none is
 * ever removed.
 */
fun EditText.textChanged(callback: (CharSequence) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            callback(s)
        }

        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    })
}

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The window token of any view in the window is enough; flags 0 requests no special hide mode.
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)

}

fun View.showKeyboard(v: View) {
    val inputMethodManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // InputMethodManager acts only when v is the focused view.
    inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
}

fun View.getViewInsets(callback: (insets: WindowInsetsCompat) -> Unit) {
    // Replaces any insets listener already set on this view. The insets are returned unconsumed,
    // so child views still receive them.
    ViewCompat.setOnApplyWindowInsetsListener(this@getViewInsets) { _, insets ->
        callback(insets)
        insets
    }
}

/**
 * Maps audio focus codes to names for logging; an unlisted value such as 42 gives
 * "AUDIO_FOCUS_UNKNOWN(42)".
 */
fun audioFocusToString(focus: Int): String {
    return when (focus) {
        AudioManager.AUDIOFOCUS_GAIN -> "AUDIOFOCUS_GAIN"
        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> "AUDIOFOCUS_GAIN_TRANSIENT"
        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK"
        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE"
        AudioManager.AUDIOFOCUS_LOSS -> "AUDIOFOCUS_LOSS"
        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "AUDIOFOCUS_LOSS_TRANSIENT"
        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
        AudioManager.AUDIOFOCUS_NONE -> "AUDIOFOCUS_NONE"
        else -> "AUDIO_FOCUS_UNKNOWN($focus)"
    }
}

@Suppress("DEPRECATION")
fun WindowManager.currentWindowMetricsPointCompat(): Point {
    val point: Point
    // From API 30 the usable size is the window bounds minus the navigation bar and cutout insets;
    // older versions use the deprecated Display.getSize.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowInsets = currentWindowMetrics.windowInsets
        val insets = windowInsets.getInsets(WindowInsets.Type.navigationBars())

        val cutout = windowInsets.displayCutout
        val insetsWithCutout = if (cutout != null) {
            // Per side, the larger of the navigation bar and cutout insets is kept, so an overlap
            // is not subtracted twice. For bounds 1080x2400, a bottom bar of 48 and a top cutout
            // of 80, the result is 1080x2272.
            Insets.max(
                insets, Insets.of(
                    cutout.safeInsetLeft, cutout.safeInsetTop,
                    cutout.safeInsetRight, cutout.safeInsetBottom
                )
            )
        } else {
            insets
        }

        val insetsWidth = insetsWithCutout.right + insetsWithCutout.left
        val insetsHeight = insetsWithCutout.top + insetsWithCutout.bottom
        point = Point(
            currentWindowMetrics.bounds.width() - insetsWidth,
            currentWindowMetrics.bounds.height() - insetsHeight
        )
    } else {
        point = Point()
        defaultDisplay.getSize(point)
    }
    return point
}

/**
 * Colors one character of text and replaces the view's text. An empty text gives the range 0..0, a
 * position of 0 or less colors the first character, and a position equal to the length colors the
 * last one, e.g. "abc" with 3 colors 'c'.
 */
fun TextView.colorChar(text:String, position:Int, color:Int = Color.BLACK){
    val len = text.length
    var start = position
    var end = position+1

    if(text.isEmpty()) {
        start=0
        end = 0
    } else if(position<=0) {
        start = 0
        end = 1
    } else if (position>=len) {
        start = position-1
        end = position
    }

    // setSpan throws on a range outside the text; the error is logged and the view's text is left
    // as it was.
    try {
        val spanText = SpannableString(text)
        spanText.setSpan(
            ForegroundColorSpan(color), start, end, 0
        )
        setText(spanText, TextView.BufferType.SPANNABLE)
    } catch (e: IndexOutOfBoundsException) {
        Timber.e(e)
    }
}

// Extension function to insert an image at the given position of this text
fun Spannable.insertImage(position:Int, image: ImageSpan): Spannable {

    // The builder copies the text with its spans, so the receiver is not changed.
    val spanText = SpannableStringBuilder(this)
    // The bullet is a placeholder that the ImageSpan draws over. EXCLUSIVE_EXCLUSIVE keeps text
    // inserted at either edge from joining the image span.
    val imageSpanText = SpannableString("•").apply {
        setSpan(image, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // position must lie within 0..length or insert throws.
    spanText.insert(position, imageSpanText)

    return spanText
}

/**
 * Deletes the text each span covers, then the span itself; a span not attached to the text has
 * start -1 and is skipped. Each span's start is read after the earlier deletions, so its offsets
 * are current.
 */
fun Spannable.removeSpansAndText(vararg spans: Any): Spannable {
    val spanText = SpannableStringBuilder(this)

    for (span in spans) {
        val spanStart = spanText.getSpanStart(span)
        if (spanStart != -1) {
            val spanEnd = spanText.getSpanEnd(span)
            spanText.delete(spanStart, spanEnd)
            spanText.removeSpan(span)
        }
    }

    return spanText
}

/**
 * Positions are clamped: 0 or less prepends and the length or more appends. Otherwise the char is
 * placed between two copied halves, e.g. "abcd", 'X', 2 gives "ab", then X, then "cd", which is
 * "abXcd".
 */
fun String.addCharAtPosition(insert: Char, position: Int):String {

    val len = this.length

    return when {
        position<=0 -> {
            insert + this
        }
        position >= len -> {
            this + insert
        }
        else -> {
            if (len == 0) {
                insert.toString()
            }
            else {
                String(CharArray(len + 1).apply {
                    this@addCharAtPosition.toCharArray(this, 0, 0, position)
                    this[position] = insert
                    this@addCharAtPosition.toCharArray(this, position + 1, position, len)
                })
            }
        }
    }
}

/**
 * Returns the horizontal offset of position and the top of its line. Ascent is negative, so a
 * baseline of 50 and an ascent of -40 give 10.
 */
fun EditText.getCursorCoordinate(position: Int): Pair<Float, Float> {
    val layout = this.layout

    val line = layout.getLineForOffset(position)
    val baseline = layout.getLineBaseline(line) + layout.getLineAscent(line)
    val x = layout.getPrimaryHorizontal(position)

    return x to baseline.toFloat()
}

fun Context.getStringByName(name: String): String? {
    // Looks up a string resource by name in the app's package; 0 means no such resource, so the
    // function returns null.
    val resId = this.resources.getIdentifier(name, "string", packageName)
    return if (resId != 0) {
        this.getString(resId)
    } else {
        null
    }
}

/**
 * Takes the first letter of each word, up to max, in upper case using the default locale, e.g.
 * "big  red box" with 2 gives "BR". Empty pieces from repeated spaces are dropped by the filter.
 */
fun String.toInitials(max: Int): String {
    return this.trim().split(" ")
        .filter{it.isNotBlank()}
        .map { it[0].toString() }
        .take(max)
        .joinToString("")
        .uppercase(Locale.getDefault())
}

/**
 * An action text forces LENGTH_LONG whatever durationShort says. Tapping the action dismisses the
 * snackbar before running action. bottomMargin is in dp: 106 at density 2 gives 212 px.
 */
fun Context.showSnackbar(view: View, message: String, background: Int = R.drawable.snackbar_normal, durationShort: Boolean = true, bottomMargin: Int = 106, actionText: String? = null, action: (() -> Unit)? = null) {
    val snackbar = Snackbar.make(view, message, if(durationShort) Snackbar.LENGTH_SHORT else Snackbar.LENGTH_LONG)

    val decorView = snackbar.view

    snackbar.setTextColor(ContextCompat.getColor(this, R.color.black_pearl))
    snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.black_pearl))

    snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE)

    actionText?.let {
        snackbar.duration = Snackbar.LENGTH_LONG
        snackbar.setAction(it) {
            snackbar.dismiss()
            action?.invoke()
        }
    }

    decorView.background = ContextCompat.getDrawable(this, background)

    // The cast requires the snackbar's layout params to support margins.
    val layoutParams = decorView.layoutParams as ViewGroup.MarginLayoutParams

    layoutParams.setMargins(
        layoutParams.leftMargin,
        layoutParams.topMargin,
        layoutParams.rightMargin,
        (bottomMargin * this.resources.displayMetrics.density).toInt()
    )
    // The params are set back so the layout applies the new bottom margin.
    decorView.layoutParams = layoutParams
    snackbar.show()
}

/**
 * The success, error, warning and caution variants differ only in the background drawable they
 * pass.
 */
fun Context.showSuccessSnackbar(view: View, message: String, durationShort: Boolean = true, bottomMargin: Int = 106, actionText: String? = null, action: (() -> Unit)? = null) {
    showSnackbar(view, message, R.drawable.snackbar_success,  durationShort, bottomMargin, actionText, action)
}

fun Context.showErrorSnackbar(view: View, message: String, durationShort: Boolean = true, bottomMargin: Int = 106, actionText: String? = null, action: (() -> Unit)? = null) {
    showSnackbar(view, message, R.drawable.snackbar_error,  durationShort, bottomMargin, actionText, action)
}

fun Context.showWarningSnackbar(view: View, message: String, durationShort: Boolean = true, bottomMargin: Int = 106, actionText: String? = null, action: (() -> Unit)? = null) {
    showSnackbar(view, message, R.drawable.snackbar_warning,  durationShort, bottomMargin, actionText, action)
}

fun Context.showCautionSnackbar(view: View, message: String, durationShort: Boolean = true, bottomMargin: Int = 106, actionText: String? = null, action: (() -> Unit)? = null) {
    showSnackbar(view, message, R.drawable.snackbar_caution,  durationShort, bottomMargin, actionText, action)
}

/**
 * The popup is measured before it is shown so its size is known for placement. Gravity 0 makes x
 * and y plain screen coordinates. It is centered over the anchor and raised by aboveMargin pixels:
 * for an anchor at x 100, width 40 and a popup 60 wide, x is 90; for an anchor top of 500, a popup
 * 30 high and margin 12, y is 458.
 */
fun showTooltip(anchorView: View, tooltipText: String, aboveMargin: Int = 12) {
    val inflater = appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // Inflate the popup layout
    val popupView = inflater.inflate(R.layout.trim_tooltip_layout, null)

    // Set the tooltip text
    val tooltipTextView = popupView.findViewById<TextView>(R.id.tooltip_text)
    tooltipTextView.text = tooltipText

    // Create a PopupWindow
    val popupWindow = PopupWindow(
        popupView,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    // Use a transparent window background
    popupWindow.setBackgroundDrawable(ColorDrawable(0))

    // Measure the popup view
    popupView.measure(
        View.MeasureSpec.UNSPECIFIED,
        View.MeasureSpec.UNSPECIFIED
    )

    val popupHeight = popupView.measuredHeight
    val popupWidth = popupView.measuredWidth

    // Calculate the location of the anchor view
    val anchorLocation = IntArray(2)
    anchorView.getLocationOnScreen(anchorLocation)

    // Display the popup window above the anchor view with some margin
    popupWindow.showAtLocation(
        anchorView,
        0,
        anchorLocation[0] + anchorView.width / 2 - popupWidth / 2,
        anchorLocation[1] - popupHeight - aboveMargin
    )

    // Dismiss the popup after a delay
    Handler(Looper.getMainLooper()).postDelayed({
        // The popup is dismissed on the main looper two seconds after it is shown.
        popupWindow.dismiss()
    }, 2000) // 2000ms = 2 seconds
}
