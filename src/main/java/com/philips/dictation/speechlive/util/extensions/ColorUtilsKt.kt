/*
 * Resolves a color resource to a color int, using a fragment's context (the fragment must be
 * attached) or an activity.
 */
package com.philips.dictation.speechlive.util.extensions

import android.app.Activity
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun Fragment.getColorCompat(@ColorRes color: Int): Int = ContextCompat.getColor(requireContext(), color)

fun Activity.getColorCompat(@ColorRes color: Int): Int = ContextCompat.getColor(this, color)
