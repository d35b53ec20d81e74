// Stand-in for PhotoView (com.github.chrisbanes.photoview), which no Maven repository serves: a
// plain ImageView without pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs)
