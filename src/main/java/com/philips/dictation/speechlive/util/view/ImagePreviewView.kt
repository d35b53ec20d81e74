/*
 * Shows an image loaded by Glide from a URL or a file path under a toolbar title. A spinner shows
 * while the image loads, and a no-preview label appears if loading fails. Both showImage overloads
 * start the load, set the title and make the view visible. The toolbar back button hides the view
 * again, and the binding inflates the layout directly into this ConstraintLayout.
 */
package com.philips.dictation.speechlive.util.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.philips.dictation.speechlive.databinding.ImagePreviewViewBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import util.io.File

class ImagePreviewView(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val binding = ImagePreviewViewBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Lazy, so the spinner is created and started on the first load and then reused for every
     * later request.
     */
    private val circularProgressDrawable by lazy {
        CircularProgressDrawable(context).apply {
            strokeWidth = 15f
            centerRadius = 80f
            start()
        }
    }

    init {
        binding.toolbarBack.setOnClickListener {
            // Calls the member hide, which takes precedence over the imported View extension of
            // the same name.
            this.hide()
        }
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    private fun loadImage(url: String) {
        Glide.with(context)
            .load(url)
            .placeholder(circularProgressDrawable)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Shows the label and hides the image so a failed load does not leave a stale
                    // picture visible.
                    binding.tvNoPreview.show()
                    binding.previewImage.hide()
                    // Returning true marks the failure as handled, so Glide does not pass it on to
                    // the target.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Reverses an earlier failure's state, since the same view is reused for each
                    // image.
                    binding.tvNoPreview.hide()
                    binding.previewImage.show()
                    // Returning false lets Glide still put the drawable into previewImage.
                    return false
                }
            })
            .into(binding.previewImage)
    }

    fun showImage(url: String, title: String) {
        loadImage(url)
        binding.toolbarTitle.text = title
        show()
    }

    /**
     * This File is util.io.File, and only its absolutePath is passed on as the Glide model.
     */
    fun showImage(file: File, title: String) {
        loadImage(file.absolutePath)
        binding.toolbarTitle.text = title
        show()
    }
}
