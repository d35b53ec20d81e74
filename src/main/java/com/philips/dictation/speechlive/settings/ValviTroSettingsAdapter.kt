/*
 * Shows settings as rounded rows, each with an icon, a title and the current value for the types
 * in SUPPORTED_PROPERTY_TYPES. setupData replaces the rows, the title overrides and the mandatory
 * list together. Each bind reads all three, so they must be stored before the refresh. A tap on a
 * row is passed to the listener set through setPropertySettingClickListener; with no listener the
 * tap does nothing.
 */
package com.philips.dictation.speechlive.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ItemPropertySettingBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.renderPropertyTitle
import com.philips.dictation.speechlive.util.extensions.show
import settings.entity.Setting
import settings.entity.SettingData
import settings.entity.SettingType
import util.getAppContext

class ValviTroSettingsAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnPropertySettingAction {
        fun propertySettingClicked(item: Setting)
    }

    private var onPropertySettingActionListener: OnPropertySettingAction? = null
    private val items = mutableListOf<Setting>()
    /**
     * Title overrides keyed by SettingType.id; an absent or empty entry falls back to the built-in
     * title.
     */
    private var predefinedTitles: Map<Int, String> = mapOf()
    /**
     * Types whose title gets a trailing asterisk and a different color.
     */
    private var mandatoryFields: List<SettingType> = listOf()
    // Backgrounds
    private val topBgDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_top)
    private val bottomBgDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_bottom)
    private val normalBgColor = ContextCompat.getColor(getAppContext(), R.color.white)

    inner class PropertySettingsViewHolder(private val binding: ItemPropertySettingBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Setting) {
            val predefinedTitle = predefinedTitles[item.type.id]

            // Value
            val settingValue = when (val data = item.data) {
                is SettingData.BooleanData -> ""
                is SettingData.MultipleChoice -> data.selected?.name
                else -> null
            } ?: getAppContext().getString(R.string.multiple_choice_properties_none_option)

            // Only supported types get an icon, a value and a styled title; for other types only
            // the value view is hidden, and the title and icon views are left as they were.
            if (SUPPORTED_PROPERTY_TYPES.contains(item.type)) {
                binding.tvDefaultValue.show()
                // getPropertyIcon throws for types outside SUPPORTED_PROPERTY_TYPES, so this call
                // must stay behind the check above.
                binding.ivPropertyIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        getAppContext(),
                        getPropertyIcon(item.type)
                    )
                )
                // BooleanData yields an empty string, which is kept; a MultipleChoice with no
                // selection, or any other data kind, falls back to the none-option text.
                binding.tvDefaultValue.text = settingValue
                // Predefined title
                val title =
                    (predefinedTitle?.ifEmpty { null } ?: getAppContext().getString(
                        renderPropertyTitle(
                            item.type
                        )
                    ))
                // Uses the override when present and non-empty, else the renderPropertyTitle
                // resource; a mandatory type then gets an asterisk, so title T becomes "T*".
                binding.tvPropertySettingTitle.text =
                    if (!mandatoryFields.contains(item.type)) title else "$title*"
                // Both branches set a color, so a recycled row never keeps the previous row's
                // title color.
                val titleColor =
                    if (!mandatoryFields.contains(item.type)) R.color.black_pearl else R.color.tawny
                binding.tvPropertySettingTitle.setTextColor(
                    ContextCompat.getColor(getAppContext(), titleColor)
                )
            } else {
                binding.tvDefaultValue.hide()
            }

            // With three rows, positions 0 and 1 show a divider and position 2 does not.
            if (absoluteAdapterPosition != items.size - 1 && items.size != 1) {
                binding.divider.show()
            } else {
                binding.divider.hide()
            }

            // Background
            when (absoluteAdapterPosition) {
                // Position 0 is matched first, so a single row gets the top drawable rather than
                // the bottom one; middle rows get a plain white fill.
                0 -> binding.root.background = topBgDrawable
                items.size - 1 -> binding.root.background = bottomBgDrawable
                else -> binding.root.setBackgroundColor(normalBgColor)
            }

            // Captures the item bound now, but reads the listener field at tap time, so a listener
            // set after binding still receives taps.
            binding.root.setOnClickListener {
                onPropertySettingActionListener?.propertySettingClicked(item)
            }
        }
    }

    companion object {
        // Property types shown with an icon and a default value
        private val SUPPORTED_PROPERTY_TYPES = setOf(
            SettingType.DEFAULT_DICTATION_WORK_TYPE,
            SettingType.DEFAULT_DICTATION_CATEGORY,
            SettingType.DEFAULT_DICTATION_DEPARTMENT,
            SettingType.DEFAULT_DICTATION_KEYWORD,
            SettingType.DEFAULT_DICTATION_BARCODE,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5,
            SettingType.DEFAULT_DICTATION_COMMENT,
            SettingType.DUE_DATE
        )
    }

    /**
     * The else branch throws IllegalStateException, so any type added to SUPPORTED_PROPERTY_TYPES
     * needs a matching icon here.
     */
    private fun getPropertyIcon(type: SettingType): Int {
        return when (type) {
            SettingType.DEFAULT_DICTATION_WORK_TYPE -> R.drawable.ic_property_worktype
            SettingType.DEFAULT_DICTATION_CATEGORY -> R.drawable.ic_property_category
            SettingType.DEFAULT_DICTATION_DEPARTMENT -> R.drawable.ic_property_department
            SettingType.DEFAULT_DICTATION_KEYWORD -> R.drawable.ic_property_keyword
            SettingType.DEFAULT_DICTATION_BARCODE -> R.drawable.ic_property_barcode
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> R.drawable.ic_property_custom1
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> R.drawable.ic_property_custom2
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> R.drawable.ic_property_custom3
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> R.drawable.ic_property_custom4
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> R.drawable.ic_property_custom5
            SettingType.DEFAULT_DICTATION_COMMENT -> R.drawable.ic_property_comment
            SettingType.DUE_DATE -> R.drawable.ic_calendar
            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val binding =
            ItemPropertySettingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PropertySettingsViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as PropertySettingsViewHolder).bind(item)
    }

    override fun getItemViewType(position: Int): Int {
        // Each type id is its own view type, so RecyclerView reuses rows only among settings of
        // the same type; onCreateViewHolder builds the same layout for all of them.
        return items[position].type.id
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setPropertySettingClickListener(listener: OnPropertySettingAction) {
        onPropertySettingActionListener = listener
    }

    fun setupData(
        settings: List<Setting>,
        predefinedTitles: Map<Int, String>,
        mandatoryFields: List<SettingType>
    ) {
        // Old rows are dropped before the new ones are copied in, and the titles and mandatory
        // list are stored before notifyDataSetChanged so every rebind sees them.
        clearData()
        this.predefinedTitles = predefinedTitles
        this.mandatoryFields = mandatoryFields
        items.addAll(settings)
        notifyDataSetChanged()
    }

    private fun clearData() {
        items.clear()
    }
}
