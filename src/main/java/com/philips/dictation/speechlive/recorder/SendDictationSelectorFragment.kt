/*
 * Turns a list of done actions into a bottom sheet with one row per action. newInstance packs the
 * actions as enum names, plus an optional minutes string, into the arguments. initView unpacks
 * them into ActionAdapter, and a click on a row hands that row's action to the callback and then
 * dismisses the sheet. The callback lives only in a field and not in the arguments, so setCallback
 * must be called on the very instance that is shown.
 */
package com.philips.dictation.speechlive.recorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.SendDictationSelectorFragmentBinding
import com.philips.dictation.speechlive.databinding.SendToItemBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import recorder.RecorderDoneAction

/**
 * Bottom sheet offering the recorder's done actions (typist, speech recognition, transcription
 * service); the picked one goes to the callback and the sheet closes. The remaining speech
 * recognition minutes, when given, show under the speech recognition row.
 */
class SendDictationSelectorFragment : BaseBottomSheetFragment<SendDictationSelectorFragmentBinding>() {

    /**
     * Null until setCallback runs; while it is null, a row click only dismisses the sheet and
     * reports no action.
     */
    private var callback: ((RecorderDoneAction) -> Unit)? = null

    /**
     * Returns false so the base sheet skips its full-height setup for this sheet.
     */
    override val shouldSetupFullHeight: Boolean
        get() = false

    fun setCallback(callback: (RecorderDoneAction) -> Unit) {
        this.callback = callback
    }

    override fun bind(inflater: LayoutInflater, container: ViewGroup?): ViewBinding =
        SendDictationSelectorFragmentBinding.inflate(inflater, container, false)

    override fun initView(savedInstanceState: Bundle?) {
        // Each name is turned back with valueOf, so every entry must be a RecorderDoneAction name
        // as newInstance writes it. Missing arguments give an empty list and an empty sheet, and
        // the rows keep the caller's order.
        val actions = arguments?.getStringArrayList(ARG_ACTIONS).orEmpty().map { RecorderDoneAction.valueOf(it) }
        // Null when no minutes were passed, which hides the minutes line on every row.
        val minutes = arguments?.getString(ARG_REMAINING_MINUTES)
        binding.rvSendToOptions.adapter = ActionAdapter(actions, minutes)
    }

    private inner class ActionAdapter(
        private val actions: List<RecorderDoneAction>,
        private val minutes: String?
    ) : RecyclerView.Adapter<ActionAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(SendToItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(actions[position])

        override fun getItemCount() = actions.size

        inner class ViewHolder(private val item: SendToItemBinding) : RecyclerView.ViewHolder(item.root) {
            fun bind(action: RecorderDoneAction) {
                // The when is exhaustive over the enum, so a new action fails to compile until it
                // gets an icon and a title here.
                val (icon, title) = when (action) {
                    RecorderDoneAction.SEND_TO_TRANSCRIPTIONIST -> R.drawable.ic_property_transcription to R.string.send_to_typist
                    RecorderDoneAction.SEND_TO_SPEECH_TO_TEXT -> R.drawable.ic_property_speech_recognition to R.string.send_to_speech_recognition
                    RecorderDoneAction.SEND_TO_TRANSCRIPTION_SERVICE -> R.drawable.transcription_service_queued to R.string.send_to_transcription_service
                }
                item.imgOptionIcon.setImageResource(icon)
                item.tvOptionTitle.setText(title)
                // Rows are recycled, so the else branch must hide the line again; without it a
                // reused speech recognition row could leave minutes showing under another action.
                if (action == RecorderDoneAction.SEND_TO_SPEECH_TO_TEXT && minutes != null) {
                    // The minutes string goes unchanged into the format string, so any number
                    // formatting is the caller's job.
                    item.tvRemainingMinutes.text = getString(R.string.send_to_remaining_minutes, minutes)
                    item.tvRemainingMinutes.show()
                } else {
                    item.tvRemainingMinutes.hide()
                }
                item.root.setOnClickListener {
                    // The choice is reported first and the sheet closes afterwards; with no
                    // callback only the closing happens.
                    callback?.invoke(action)
                    dismiss()
                }
            }
        }
    }

    companion object {
        private const val ARG_ACTIONS = "arg_actions"
        private const val ARG_REMAINING_MINUTES = "arg_remaining_minutes"

        fun newInstance(actions: List<RecorderDoneAction>, remainingMinutes: String?) = SendDictationSelectorFragment().apply {
            arguments = Bundle().apply {
                // Stored as enum names in a string list, which initView reverses with valueOf.
                putStringArrayList(ARG_ACTIONS, ArrayList(actions.map { it.name }))
                // A null stays null here, so the sheet shows no minutes line.
                putString(ARG_REMAINING_MINUTES, remainingMinutes)
            }
        }
    }
}
