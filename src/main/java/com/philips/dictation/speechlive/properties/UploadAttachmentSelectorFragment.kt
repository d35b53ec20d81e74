/*
 * Bottom sheet offering two attachment sources. Tapping the gallery item or the camera item passes
 * the matching AttachmentSubOption to the callback given at construction. The sheet does not
 * dismiss itself on either tap.
 */
package com.philips.dictation.speechlive.properties

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.philips.dictation.speechlive.databinding.UploadAttachmentSelectorFragmentBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment

class UploadAttachmentSelectorFragment(
    private val callback: (ValviTroFragment.AttachmentSubOption) -> Unit,
) : BaseBottomSheetFragment<UploadAttachmentSelectorFragmentBinding>() {

    /**
     * No-argument constructor for when the system recreates the fragment. The callback is then
     * empty, so both taps do nothing.
     */
    constructor() : this({})

    override val shouldSetupFullHeight: Boolean
        get() = false

    override fun bind(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
    ): ViewBinding {
        return UploadAttachmentSelectorFragmentBinding.inflate(layoutInflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        binding.itemFromGallery.setOnClickListener { callback(ValviTroFragment.AttachmentSubOption.GALLERY) }
        binding.itemFromCamera.setOnClickListener { callback(ValviTroFragment.AttachmentSubOption.CAMERA) }
    }
}
