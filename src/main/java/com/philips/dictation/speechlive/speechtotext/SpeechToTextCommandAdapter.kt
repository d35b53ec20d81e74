/*
 * Flattens speech-to-text command categories into one list in which each category title is
 * followed by its commands, and renders it with two row layouts chosen by each item's adapterType.
 * Standard rows style themselves by their neighbours: the first row after a title gets the top
 * rounded background, the last before the next title or the end gets the bottom one, and the rest
 * get plain white. setupData only replaces the list and triggers no adapter notification.
 */
package com.philips.dictation.speechlive.speechtotext

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.SttCommandStandardBinding
import com.philips.dictation.speechlive.databinding.SttCommandTitleBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import recorder.speechtotext.entity.SpeechToTextCommandCategory
import util.appContext

// view types: 1 = title row, 2 = standard command row
class SpeechToTextCommandAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<STTCommandItem>()
    /**
     * Loaded once per adapter from the app-wide context, not from the constructor's context.
     */
    private val topBgDrawable: Drawable? =
        ContextCompat.getDrawable(appContext, R.drawable.rounded_corners_top)
    private val bottomBgDrawable: Drawable? =
        ContextCompat.getDrawable(appContext, R.drawable.rounded_corners_bottom)
    private val normalBgColor: Int = ContextCompat.getColor(appContext, R.color.white)

    fun setupData(list: List<SpeechToTextCommandCategory>) {

        // Clearing first makes repeated calls replace rather than append; a category with no
        // commands still adds its title row, e.g. A with two commands and B with one gives Title,
        // Std, Std, Title, Std.
        items.clear()
        list.forEach {
            items.add(STTCommandItem.Title(it.title))
            it.speechToTextCommands.forEach { commandItem ->
                items.add(STTCommandItem.Standard(commandItem.symbol, commandItem.text))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val binding = SttCommandTitleBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                TitleViewHolder(binding)
            }
            2 -> {
                val binding = SttCommandStandardBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                StandardViewHolder(binding)
            }
            else -> {
                val binding = SttCommandStandardBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                StandardViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                (holder as TitleViewHolder).bind(items[position])
            }
            2 -> {
                (holder as StandardViewHolder).bind(items[position])
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Types come from each STTCommandItem's adapterType and are matched against the 1 and 2
        // cases.
        return items[position].adapterType
    }

    override fun getItemCount() = items.size

    inner class TitleViewHolder(val binding: SttCommandTitleBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: STTCommandItem) {
            // With a null title the row keeps whatever text its recycled view last had.
            item.title?.let {
                binding.title.text = it
            }
        }
    }

    inner class StandardViewHolder(val binding: SttCommandStandardBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: STTCommandItem) {
            // Position is looked up by indexOf on the bound item, giving its first occurrence in
            // items, and drives the neighbour checks below.
            val currentPosition = items.indexOf(item)
            val itemSymbol = item.title
            // Blank or null symbol and text each hide their own view, so a row can show either,
            // both or neither.
            if (itemSymbol.isNullOrBlank()) {
                binding.symbol.hide()
            } else {
                binding.symbol.text = itemSymbol
                binding.symbol.show()
            }

            val itemTitle = item.subTitle

            if (itemTitle.isNullOrBlank()) {
                binding.title.hide()
            } else {
                binding.title.text = itemTitle
                binding.title.show()
            }


            // Checks run in order: a title just before wins, then last-in-list or a title just
            // after, else middle. For Title, Std, Std, Title, Std: index 1 gets top, 2 gets bottom
            // since index 3 is a title, and 4 gets top although it is also last. Index 0 is always
            // a title from setupData, so currentPosition - 1 stays in range.
            if (items[currentPosition - 1].adapterType == 1) {
                binding.topSpace.show()
                binding.bottomSpace.hide()
                binding.root.background = topBgDrawable
            } else if (currentPosition == items.size - 1 || (currentPosition + 1 < items.size && items[currentPosition + 1].adapterType == 1)) {
                binding.bottomSpace.show()
                binding.topSpace.hide()
                binding.root.background = bottomBgDrawable
            } else {
                binding.topSpace.hide()
                binding.bottomSpace.hide()
                binding.root.setBackgroundColor(normalBgColor)
            }
        }
    }
}
