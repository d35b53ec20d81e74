/*
 * Bottom sheet listing the commands of one category. newInstance stores the category as Gson JSON
 * in the fragment arguments, and initView parses it back, sets the title and fills a
 * VoiceCommandListAdapter.
 */
package com.philips.dictation.speechlive.speechtotext.voicecommands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.gson.Gson
import com.philips.dictation.speechlive.databinding.FragmentVoiceCommandListBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import recorder.speechtotext.entity.SpeechToTextCommandCategory

class VoiceCommandListFragment :
    BaseBottomSheetFragment<FragmentVoiceCommandListBinding>() {

    companion object {
        private const val ARG_COMMAND_CATEGORY = "arg_command_category"
        fun newInstance(
            commandCategory: SpeechToTextCommandCategory
        ): VoiceCommandListFragment {
            return VoiceCommandListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_COMMAND_CATEGORY, Gson().toJson(commandCategory))
                }
            }
        }
    }

    /**
     * Set only by extractArguments; if the argument or its string is missing it stays unset, and
     * reading it in initView throws.
     */
    private lateinit var commandCategory: SpeechToTextCommandCategory
    private var adapter: VoiceCommandListAdapter? = null

    override fun bind(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        return FragmentVoiceCommandListBinding.inflate(inflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        extractArguments()
        binding.tvCommandTitle.text = commandCategory.title
        // The adapter is built once per fragment instance, so later initView calls keep the
        // existing one.
        if (adapter == null) {
            val hasSigns = commandCategory.speechToTextCommands.any { it.symbol.isNotEmpty() }
            adapter =
                VoiceCommandListAdapter(requireContext())
            // The flag passed is true only when no command in the category has a non-empty symbol.
            adapter?.setupData(commandCategory.speechToTextCommands, !hasSigns)
            binding.rvCommandList.adapter = adapter
        }
        binding.toolbarBack.setOnClickListener {
            dismiss()
        }
    }

    private fun extractArguments() {
        arguments?.let {
            it.getString(ARG_COMMAND_CATEGORY)?.let { json ->
                commandCategory = Gson().fromJson(json, SpeechToTextCommandCategory::class.java)
            }
        }
    }
}
