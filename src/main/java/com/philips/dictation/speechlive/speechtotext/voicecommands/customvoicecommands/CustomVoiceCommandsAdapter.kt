/*
 * Lists custom voice commands in a RecyclerView, showing each command with its replacement and an
 * on/off switch. Row clicks and switch toggles are forwarded by command id to the
 * OnVoiceCommandAction given to the constructor. While recording, rows are shown but locked.
 */
package com.philips.dictation.speechlive.speechtotext.voicecommands.customvoicecommands

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.philips.dictation.speechlive.databinding.ItemCustomVoiceCommandBinding
import recorder.speechtotext.entity.CustomCommand

class CustomVoiceCommandsAdapter(
    val context: Context,
    val commandCommunicator: OnVoiceCommandAction
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own list; setupData replaces its contents rather than keeping the caller's
     * list.
     */
    private val items = ArrayList<CustomCommand>()
    /**
     * Applies to all rows and is read at bind time, so a change only shows after setupData
     * redraws.
     */
    private var isRecording = false

    interface OnVoiceCommandAction {
        fun onCommandClicked(commandId: String)
        fun onCommandActiveClicked(commandId: String, isEnabled: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ItemViewHolder(
            ItemCustomVoiceCommandBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as ItemViewHolder).bind(item)
    }

    /**
     * Replaces all rows and the recording flag at once; notifyDataSetChanged rebinds every visible
     * row, so no per-item diff is computed.
     */
    fun setupData(items: List<CustomCommand>, isRecording: Boolean) {
        clearData()
        this.items.addAll(items)
        this.isRecording = isRecording
        notifyDataSetChanged()
    }

    fun getItem(position: Int) = items[position]

    private fun clearData() = this.items.clear()

    inner class ItemViewHolder(private val binding: ItemCustomVoiceCommandBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CustomCommand) {
            binding.tvCommand.text = item.command
            binding.tvReplacement.text = item.replacement
            // The old listener is cleared first, so a reused row's previous item is not toggled
            // by the new checked state.
            binding.switchCommand.setOnCheckedChangeListener(null)
            binding.switchCommand.isChecked = item.active
            // While recording, the switch is disabled and neither click nor toggle is wired, so no
            // action reaches the communicator.
            if (isRecording) {
                binding.switchCommand.isEnabled = false
                binding.root.setOnClickListener(null)
                binding.switchCommand.setOnCheckedChangeListener(null)

            } else {
                binding.switchCommand.isEnabled = true
                // A command without an id is shown, but clicks and toggles on it do nothing.
                binding.root.setOnClickListener { item.commandId?.let { commandCommunicator.onCommandClicked(it) } }
                binding.switchCommand.setOnCheckedChangeListener { _, isChecked ->
                    item.commandId?.let { commandCommunicator.onCommandActiveClicked(it, isChecked) }
                }
            }
        }

    }

}
