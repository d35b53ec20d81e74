/*
 * Lists the options of a multiple-choice setting as rounded rows, marking one selected position
 * with a checkmark and a highlighted background and offering a delete icon per row. setupData
 * stores the options, the selected position and two lock flags. Each bind derives from those flags
 * which of the row tap and the delete icon are active, then applies them through handleListeners.
 * Row taps and delete taps go to two separately registered listeners of the same interface, so
 * each must be set for its own events to arrive.
 */
package com.philips.dictation.speechlive.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ItemPropertyDetailsSettingBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.makeInvisible
import com.philips.dictation.speechlive.util.extensions.show
import settings.entity.MultipleChoiceOption
import util.getAppContext

class ValviTroSettingsDetailsAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both callbacks receive the option bound to the tapped row.
     */
    interface OnPropertySettingDetailsAction {
        fun propertyDeleteItemClicked(item: MultipleChoiceOption)
        fun propertyItemClicked(item: MultipleChoiceOption)
    }

    /**
     * Receives only propertyItemClicked calls; set by setPropertyItemClicked.
     */
    private var onPropertyItemClickedListener: OnPropertySettingDetailsAction? = null
    /**
     * Receives only propertyDeleteItemClicked calls; set by setPropertyDeleteItemClicked.
     */
    private var onPropertyDeleteItemClickedListener: OnPropertySettingDetailsAction? = null
    private val items = mutableListOf<MultipleChoiceOption>()
    /**
     * Adapter position of the selected option; -1 means no selection, since no bound row has that
     * position.
     */
    private var selectedItem = -1
    private var isPropertyLocked = false
    private var isDefaultValueLocked = false

    // Backgrounds (selected/highlighted and regular)
    private val highlightedBgColor = ContextCompat.getColor(getAppContext(), R.color.botticelli)
    private val normalBgColor = ContextCompat.getColor(getAppContext(), R.color.white)
    private val normalBgTopBottomDrawable =
        ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners)
    private val normalBgTopDrawable =
        ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_top)
    private val normalBgBottomDrawable =
        ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_bottom)
    private val highlightedBgTopBottomDrawable =
        ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_highlighted_2)
    private val highlightedBgTopDrawable =
        ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_top_highlighted)
    private val highlightedBgBottomDrawable =
        ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_bottom_highlighted)

    inner class PropertySettingDetailsViewHolder(private val binding: ItemPropertyDetailsSettingBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MultipleChoiceOption) {
            // Title
            binding.tvPropertySettingTitle.text = item.name

            // A locked property hides delete on every row and allows picking an option only when
            // the default value is unlocked; an unlocked property with a locked value allows no
            // picking and allows deletion on every row but the selected one; with nothing locked,
            // both actions work.
            if (isPropertyLocked && isDefaultValueLocked) {
                // property is locked and value is locked
                binding.ivDelete.makeInvisible()
                handleListeners(binding, item, propertyItemClickable = false, deleteButtonClickable = false)
            } else if (isPropertyLocked && !isDefaultValueLocked) {
                // property is locked and value is not locked
                binding.ivDelete.makeInvisible()
                handleListeners(binding, item, propertyItemClickable = true, deleteButtonClickable = false)
            } else if (!isPropertyLocked && isDefaultValueLocked) {
                // property is not locked and value is locked
                if (selectedItem == absoluteAdapterPosition) {
                    binding.ivDelete.makeInvisible()
                    handleListeners(binding, item, propertyItemClickable = false, deleteButtonClickable = false)
                } else {
                    binding.ivDelete.show()
                    handleListeners(binding, item, propertyItemClickable = false, deleteButtonClickable = true)
                }
            } else {
                // property is not locked and value is not locked
                binding.ivDelete.show()
                handleListeners(binding, item, propertyItemClickable = true, deleteButtonClickable = true)
            }

            // A divider on every row except the last; a single row shows none.
            if (absoluteAdapterPosition != items.size - 1 && items.size != 1) {
                binding.divider.show()
            } else {
                binding.divider.hide()
            }

            // Check if item is selected or not
            if (selectedItem == absoluteAdapterPosition) {
                binding.ivCheckmark.show()
                binding.root.isSelected = true
                binding.tvPropertySettingTitle.isSelected = true

                // Highlighted item has its own background (only the selected item).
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
                binding.ivCheckmark.makeInvisible()
                binding.root.isSelected = false
                binding.tvPropertySettingTitle.isSelected = false

                // Same position rules as the selected branch, using the regular drawables.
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
        }
    }

    /**
     * Every bind sets or clears both listeners, so a recycled view never keeps a listener from a
     * row that had different permissions.
     */
    private fun handleListeners(
        binding: ItemPropertyDetailsSettingBinding,
        item: MultipleChoiceOption,
        propertyItemClickable: Boolean,
        deleteButtonClickable: Boolean
    ) {
        if (propertyItemClickable) {
            // Passes the option captured at bind time and reads the listener field at tap time.
            binding.root.setOnClickListener {
                onPropertyItemClickedListener?.propertyItemClicked(item)
            }
        } else {
            binding.root.setOnClickListener(null)
        }

        if (deleteButtonClickable) {
            binding.ivDelete.setOnClickListener {
                onPropertyDeleteItemClickedListener?.propertyDeleteItemClicked(item)
            }
        } else {
            binding.ivDelete.setOnClickListener(null)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val binding =
            ItemPropertyDetailsSettingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PropertySettingDetailsViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as PropertySettingDetailsViewHolder).bind(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setupData(
        settings: List<MultipleChoiceOption>,
        selectedItem: Int,
        isPropertyLocked: Boolean,
        isDefaultValueLocked: Boolean
    ) {
        // Stores the selection and lock flags with the new options before the full refresh, so
        // every row is rebound with the new state; selectedItem is taken as given and not checked
        // against the list size.
        clearData()
        this.selectedItem = selectedItem
        this.isPropertyLocked = isPropertyLocked
        this.isDefaultValueLocked = isDefaultValueLocked
        items.addAll(settings)
        notifyDataSetChanged()
    }

    fun setPropertyItemClicked(listener: OnPropertySettingDetailsAction) {
        onPropertyItemClickedListener = listener
    }

    fun setPropertyDeleteItemClicked(listener: OnPropertySettingDetailsAction) {
        onPropertyDeleteItemClickedListener = listener
    }

    private fun clearData() {
        items.clear()
    }
}
