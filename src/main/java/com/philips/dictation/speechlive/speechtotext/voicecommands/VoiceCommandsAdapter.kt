/*
 * Shows the voice command category titles as a rounded card list and reports taps through
 * OnVoiceCommandCategoryAction. setupData replaces the list of titles and redraws all rows. Each
 * ItemViewHolder turns a title into a label and an icon, then sets the divider and corner
 * background from its position. It also attaches a click listener that passes the raw title back.
 * An empty string stands for the custom commands entry and is shown with a localized label, yet
 * the callback still receives the empty string.
 */
package com.philips.dictation.speechlive.speechtotext.voicecommands

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ItemVoiceCommandsBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show

class VoiceCommandsAdapter(
    val context: Context,
    val categoryCommunicator: OnVoiceCommandCategoryAction
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the title of a tapped row exactly as stored in the list.
     */
    interface OnVoiceCommandCategoryAction {
        fun categoryClicked(title: String)
    }

    private val items = mutableListOf<String>()

    // color is used for background color of middle items
    private val normalBgColor = ContextCompat.getColor(context, R.color.white)


    // drawable is used for changing item background in recycler view
    // used for single items
    private val normalBgTopBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners)

    // used for first items
    private val normalBgTopDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_top)

    // used for last items
    private val normalBgBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_bottom)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemBinding = ItemVoiceCommandsBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemViewHolder(itemBinding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        holder.bind(items[position])
    }

    fun setupData(items: List<String>) {
        clearData()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    private fun clearData() {
        items.clear()
    }

    inner class ItemViewHolder(private val binding: ItemVoiceCommandsBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String) {
            // The icon is chosen by comparing the title's value with the entries at indices 1 to
            // 3, not by the row's position. getOrNull returns null when the list is shorter, and a
            // null branch never equals a String, so with titles empty, A, B only A and B get the
            // lines and punctuation icons. Branches are tried in order, so a title equal to two
            // entries takes the first matching icon.
            val (title, icon) = when (item) {
                "" -> {
                    Pair(context.getString(R.string.custom_voice_commands), R.drawable.ic_vc_custom)
                }

                items.getOrNull(1) -> {
                    Pair(item, R.drawable.ic_vc_lines)
                }

                items.getOrNull(2) -> {
                    Pair(item, R.drawable.ic_vc_punctuation)
                }

                items.getOrNull(3) -> {
                    Pair(item, R.drawable.ic_vc_signs)
                }

                else -> {
                    Pair(item, null)
                }
            }
            binding.tvVoiceCommandOptionTitle.text = title
            icon?.let {
                binding.ivVoiceCommandOption.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        it
                    )
                )
            }
            if (absoluteAdapterPosition == items.size - 1 || items.size == 1) {
                binding.divider.hide()
            } else {
                binding.divider.show()
            }
            // A lone row gets full rounding; otherwise the row gets a top, bottom or plain white
            // background by position, as in the command list adapter.
            if (items.size == 1) {
                binding.root.background = normalBgTopBottomDrawable
            } else {
                when (absoluteAdapterPosition) {
                    0 -> {
                        binding.root.background = normalBgTopDrawable
                    }

                    items.size - 1 -> {
                        binding.root.background = normalBgBottomDrawable
                    }

                    else -> {
                        binding.root.setBackgroundColor(normalBgColor)
                    }
                }
            }

            // The listener is set on each bind so a recycled row reports its current title.
            binding.root.setOnClickListener {
                categoryCommunicator.categoryClicked(
                    item
                )
            }
        }
    }

}
