/*
 * Shows a list of assignees for selection in a RecyclerView, drawing each row's icon and
 * description from its assignee type. Rows are rounded at the outer corners of the list as a
 * whole. setupData replaces the whole list and redraws it. A click on a row is passed to the
 * listener registered through setTypistClickListener. One view holder type serves every row, and
 * the colors and drawables are loaded once when the adapter is built.
 */
package com.philips.dictation.speechlive.speechtotext

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ItemSendTypistSelectionBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import com.philips.dictation.speechlive.util.extensions.toInitials

import torleza.entity.Assignee
import torleza.entity.AssigneeType

import util.getAppContext

class SendTypistSelectorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable, so clicks before a listener is registered do nothing.
     */
    private var onTypistActionListener: OnTypistAction? = null

    private val items = mutableListOf<Assignee>()

    /**
     * These resources are read from getAppContext when the adapter is constructed, so that context
     * must be available at that point.
     */
    private val normalBgColor = ContextCompat.getColor(getAppContext(), R.color.white)
    private val normalBgTopBottomDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners)
    private val normalBgTopDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_top)
    private val normalBgBottomDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_bottom)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            ItemSendTypistSelectionBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).bind(items[position])
    }

    override fun getItemCount() = items.size

    fun setupData(settings: List<Assignee>) {
        clearData()
        items.addAll(settings)
        // The whole list is rebound because every row's divider and background depend on the list
        // size and the row's position, not only on its own item.
        notifyDataSetChanged()
    }

    private fun clearData() {
        items.clear()
    }

    fun setTypistClickListener(listener: OnTypistAction) {
        onTypistActionListener = listener
    }

    inner class ItemViewHolder(private val binding: ItemSendTypistSelectionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Assignee) {
            binding.tvOption.text = item.name

            // Each branch sets the visibility of both the role icon and the initials, because a
            // recycled holder may still show the other one from an earlier bind.
            when(item.type) {
                AssigneeType.DEFAULT -> {
                    binding.ivRole.show()
                    binding.tvUserInitials.hide()
                    binding.ivRole.setImageResource(R.drawable.ic_default_team)
                    binding.tvDescription.setText(R.string.dictation_assignee_type_default_team)
                }

                AssigneeType.UNKNOWN -> {
                    binding.ivRole.show()
                    binding.tvUserInitials.hide()
                    binding.ivRole.setImageResource(R.drawable.ic_private)
                    binding.tvDescription.setText(R.string.dictation_assignee_type_unassigned_team)
                }

                AssigneeType.PRIVATE -> {
                    binding.ivRole.show()
                    binding.tvUserInitials.hide()
                    binding.ivRole.setImageResource(R.drawable.ic_private)
                    binding.tvDescription.setText(R.string.dictation_assignee_type_unassigned_team)
                }

                AssigneeType.TEAM -> {
                    binding.ivRole.show()
                    binding.tvUserInitials.hide()
                    binding.ivRole.setImageResource(R.drawable.ic_multipe_teams)
                    binding.tvDescription.setText(R.string.dictation_assignee_type_multiple_team)
                }

                AssigneeType.SINGLE -> {
                    binding.ivRole.hide()
                    binding.tvUserInitials.show()
                    binding.tvDescription.setText(R.string.dictation_assignee_type_transcriptionist)

                    // A single user shows up to two initials from the name in place of an icon.
                    binding.tvUserInitials.text = item.name.toInitials(2)
                }
            }

            // Every row except the last gets a divider. With three items, positions 0 and 1 show
            // it and position 2 hides it; a single item shows none.
            if (absoluteAdapterPosition != items.size - 1 && items.size != 1) {
                binding.divider.show()
            } else {
                binding.divider.hide()
            }

            // A lone row is rounded at top and bottom. Otherwise only the first row is rounded at
            // the top, only the last at the bottom, and middle rows get plain white.
            if (items.size == 1) {
                binding.root.background = normalBgTopBottomDrawable
            } else {
                when(absoluteAdapterPosition) {
                    0 -> binding.root.background = normalBgTopDrawable
                    items.size -1 -> binding.root.background = normalBgBottomDrawable
                    else -> binding.root.setBackgroundColor(normalBgColor)
                }
            }

            binding.root.setOnClickListener {
                // The listener is read when the click happens, so one registered after binding
                // still receives clicks.
                onTypistActionListener?.onTypistClick(item)
            }

        }
    }

    /**
     * Callback that receives the assignee of the row the user tapped.
     */
    interface OnTypistAction {
        fun onTypistClick(item: Assignee)
    }
}
