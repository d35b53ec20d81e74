/*
 * Custom layout that inflates the dictation box view and exposes its image and notes background
 * tint as properties, with initial values read from XML attributes.
 */
package com.philips.dictation.speechlive.util.view

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ViewDictationBoxBinding

class DictationBoxView(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private val binding: ViewDictationBoxBinding
    /**
     * Drawable resource id; zero or below falls back to the default white draft record icon.
     */
    var icon: Int = 0
        set(value) {
            field = value
            if (value > 0) {
                binding.imgBox.setImageDrawable(ContextCompat.getDrawable(context, value))
            } else {
                binding.imgBox.setImageResource(R.drawable.ic_worklist_status_draft_rec_icon_white)
            }
        }
    /**
     * Null leaves the current tint of the notes box unchanged.
     */
    var color: ColorStateList? = null
        set(value) {
            field = value
            if (value != null) {
                binding.boxNotes.backgroundTintList = value
            }
        }

    /**
     * The binding is inflated first because both property setters write into it; index 1 is then
     * read as the icon, defaulting to the draft icon, and index 0 as the tint, before the array is
     * recycled.
     */
    init {
        binding = ViewDictationBoxBinding
            .inflate(LayoutInflater.from(context), this, true)
        val typedArray: TypedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.DictationBoxView, 0, 0)
        icon = typedArray.getResourceId(
            1,
            R.drawable.ic_worklist_status_draft_rec_icon_white
        )
        color = typedArray.getColorStateList(0)
        typedArray.recycle()
    }
}
