/*
 * Shows Assignee entries as selectable rows, each with a role icon or the person's initials, a
 * description chosen by assignee type, a divider, and a checkmark on the selected row. setupData
 * replaces the rows and the selection and redraws the whole list. A tap passes the tapped Assignee
 * to itemSelected, then moves the selection and redraws only the old and new rows. The inner
 * ViewHolder reads the adapter's items and selectedItem directly, so each row's look depends on
 * the list size and its own position as well as on its Assignee.
 */
package com.philips.dictation.speechlive.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ItemTypistSelectionBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import com.philips.dictation.speechlive.util.extensions.toInitials
import torleza.entity.Assignee
import torleza.entity.AssigneeType

class TypistSelectorAdapter(
    val context: Context,
    val itemSelected: (Assignee) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items: MutableList<Assignee> = mutableListOf()
    /**
     * Index of the selected row, where -1 means none. An index that matches no row leaves every
     * row unselected.
     */
    private var selectedItem = -1
    /**
     * Colors and drawables are resolved once from context when the adapter is built, and every row
     * reuses them.
     */
    private val highlightedBgColor = ContextCompat.getColor(context, R.color.botticelli)
    private val normalBgColor = ContextCompat.getColor(context, R.color.white)
    private val normalBgTopBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners)
    private val normalBgTopDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_top)
    private val normalBgBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_bottom)
    private val highlightedBgTopBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_highlighted_2)
    private val highlightedBgTopDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_top_highlighted)
    private val highlightedBgBottomDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_corners_bottom_highlighted)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemTypistSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Both rows are only marked for rebinding here, and the rebinds read selectedItem after it is
     * updated. Example: row 2 is selected and row 5 is tapped, so row 2 redraws without its
     * checkmark and row 5 redraws with it.
     */
    private fun setSelectedItem(position: Int) {
        notifyItemChanged(selectedItem)
        notifyItemChanged(position)
        selectedItem = position
    }

    /**
     * addAll copies the entries into the adapter's own list, so later changes to the caller's list
     * do not show up in the adapter.
     */
    fun setupData(settings: List<Assignee>, selectedIndex: Int) {
        clearData()
        items.addAll(settings)
        selectedItem = selectedIndex
        // A full refresh is needed because every row's divider and corner shape depend on the new
        // list size.
        notifyDataSetChanged()
    }

    private fun clearData() {
        items.clear()
    }

    inner class ItemViewHolder(private val binding: ItemTypistSelectionBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Styling uses the holder's absoluteAdapterPosition together with items.size, not only the
         * item's own data.
         */
        fun bind(item: Assignee) {
            binding.tvOption.text = item.name

            when (item.type) {
                AssigneeType.DEFAULT -> {
                    binding.ivRole.show()
                    binding.tvUserInitials.hide()

                    binding.ivRole.setImageResource(R.drawable.ic_default_team)
                    binding.tvDescription.setText(R.string.dictation_assignee_type_default_team)
                }

                // UNKNOWN is shown with the same icon and text as PRIVATE.
                AssigneeType.UNKNOWN,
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

                // A single person gets initials in place of the role icon.
                AssigneeType.SINGLE -> {
                    binding.ivRole.hide()
                    binding.tvUserInitials.show()

                    binding.tvDescription.setText(R.string.dictation_assignee_type_transcriptionist)
                    binding.tvUserInitials.text = item.name.toInitials(2)
                }
            }

            // The divider shows on every row except the last. Example: with 3 rows, rows 0 and 1
            // get a divider and row 2 does not. A one-row list gets no divider.
            if (absoluteAdapterPosition != items.size - 1 && items.size != 1) {
                binding.divider.show()
            } else {
                binding.divider.hide()
            }

            // The background shape follows the row's position: a one-row list is rounded at top
            // and bottom, the first row at the top, and the last row at the bottom, while middle
            // rows get a flat color. Example: with 3 rows and row 1 selected, that row gets the
            // flat highlighted color.
            if (selectedItem == absoluteAdapterPosition) {
                binding.ivCheckmark.show()
                binding.root.isSelected = true
                binding.tvOption.isSelected = true

                if (items.size == 1) {
                    binding.root.background = highlightedBgTopBottomDrawable
                } else {
                    when (absoluteAdapterPosition) {
                        0 -> binding.root.background = highlightedBgTopDrawable
                        items.size - 1 -> binding.root.background = highlightedBgBottomDrawable
                        else -> binding.root.setBackgroundColor(highlightedBgColor)
                    }
                }
            } else {
                // This branch mirrors the selected branch with the normal colors, so a recycled
                // view never keeps the highlight from an earlier row.
                binding.ivCheckmark.hide()
                binding.root.isSelected = false
                binding.tvOption.isSelected = false

                if (items.size == 1) {
                    binding.root.background = normalBgTopBottomDrawable
                } else {
                    when (absoluteAdapterPosition) {
                        0 -> binding.root.background = normalBgTopDrawable
                        items.size - 1 -> binding.root.background = normalBgBottomDrawable
                        else -> binding.root.setBackgroundColor(normalBgColor)
                    }
                }
            }

            // The listener is set again on every bind so that it captures the current item. The
            // position is read at tap time, and the caller is notified before the highlight moves.
            binding.root.setOnClickListener {
                itemSelected(item)
                setSelectedItem(absoluteAdapterPosition)
            }
        }
    }
}
