/*
 * Shows a full-height bottom sheet that lists speech-to-text commands. newInstance stores the
 * command list in a companion field, not in fragment arguments, so every instance reads whatever
 * list was passed last, and that list must be set before the view is created. onCreateDialog
 * expands the sheet to full height once the dialog is shown. onViewCreated then fills in the title
 * and a SpeechToTextCommandAdapter from the stored list.
 */
package com.philips.dictation.speechlive.speechtotext

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.LayoutSttCommandsBinding

import recorder.speechtotext.entity.SpeechToTextCommandList

class SpeechToTextCommandsFragment : BottomSheetDialogFragment() {

    private var _binding: LayoutSttCommandsBinding? = null
    private val binding get() = _binding!!
    private lateinit var adapter: SpeechToTextCommandAdapter

    companion object {
        /**
         * All instances of the fragment share this field, and it stays null until newInstance
         * runs; while it is null the title is empty and the list shows no rows.
         */
        var command: SpeechToTextCommandList? = null
        fun newInstance(commands: SpeechToTextCommandList): SpeechToTextCommandsFragment {
            val fragment = SpeechToTextCommandsFragment()
            this.command = commands
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // The sheet view exists only after the dialog is shown, so its height and state are set in
        // the show listener rather than right after the dialog is built.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                setupFullHeight(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // Ensure the bottom sheet is expanded from the start
            }
        }
        return dialog
    }

    /**
     * Stretches the bottom sheet to the full height of its parent.
     */
    private fun setupFullHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        // MATCH_PARENT makes the sheet fill its parent, so the expanded state shows it at full
        // height rather than at the height of its content.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LayoutSttCommandsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.imgCollapse.setOnClickListener { dismiss() }
        binding.title.text = command?.title
        adapter = SpeechToTextCommandAdapter(requireContext()).apply {
            // If the command or its list is null, the adapter gets an empty list, so it shows no
            // rows instead of failing.
            this.setupData(command?.list ?: emptyList())
        }
        binding.recyclerView.adapter = adapter

        // Disable the animation of parent views that are programmatically added to the layoutTransition.
        // This prevents unintended animations or JNI issues when adding/removing views.
        binding.root.layoutTransition.setAnimateParentHierarchy(false)
    }
}
