/*
 * Shows a bottom sheet listing speaker counts 1 to 10 and reports the tapped count through a
 * callback. newInstance stores the current count in the arguments, and initView reads it back and
 * builds the list adapter once. setCallback must be called before the view is set up, because the
 * adapter receives the callback when it is created.
 */
package com.philips.dictation.speechlive.recorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.FragmentSpeakersSelectorBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment

internal class SpeakersSelectorFragment : BaseBottomSheetFragment<FragmentSpeakersSelectorBinding>() {

    // Data
    private val items = (1..10).toList()
    /**
     * Falls back to 1 when there are no arguments or the key is missing.
     */
    private var selectedNumOfSpeakers: Int = 1

    // View
    private lateinit var adapter: SpeakersSelectorAdapter

    // Callback
    private var callback: ((numOfSpeakers: Int) -> Unit)? = null

    // <editor-fold defaultstate="collapsed" desc="Interface">

    fun setCallback(callback: (numOfSpeakers: Int) -> Unit) {
        this.callback = callback
    }

    // </editor-fold>

    override fun bind(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return FragmentSpeakersSelectorBinding.inflate(inflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        extractArguments()

        binding.tvTitle.text = getString(R.string.specify_speakers)
        binding.imgClose.setOnClickListener {
            dismiss()
        }

        setupAdapter()
    }

    private fun extractArguments() {
        this.arguments?.let { bundle ->
            this.selectedNumOfSpeakers = bundle.getInt(ARG_SELECTED_NUM_OF_SPEAKERS, 1)
        }
    }

    private fun setupAdapter() {
        // The guard keeps the adapter and its data from being rebuilt if initView runs again. When
        // no callback has been set yet, the return leaves the adapter uninitialized and the list
        // empty.
        if (!::adapter.isInitialized) {
            adapter = SpeakersSelectorAdapter(
                context = requireContext(),
                callback = callback ?: return
            )
            adapter.setupData(items, selectedNumOfSpeakers)
            binding.rv.adapter = adapter
        }
    }

    companion object {
        private const val ARG_SELECTED_NUM_OF_SPEAKERS = "arg_selected_num_of_speakers"

        fun newInstance(selectedNumOfSpeakers: Int) = SpeakersSelectorFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_SELECTED_NUM_OF_SPEAKERS, selectedNumOfSpeakers)
            }
        }
    }
}
