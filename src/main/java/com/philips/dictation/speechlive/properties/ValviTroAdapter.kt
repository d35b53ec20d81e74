/*
 * Flattens grouped dictation properties and attachment files into one ordered list of ValviTroItem
 * rows and shows them in a RecyclerView, choosing a view holder from each row's adapterType
 * number. setupData must run before anything is shown: it clears and rebuilds both the row list
 * and the attachment list, and every bind then reads those by position or by attachment name. User
 * actions go back out through ValviTroCommunicator. Text edits are first written into the row and
 * then reported after a 200 ms debounce on a main-thread Handler, while priority, switch, due
 * date, barcode and attachment taps are reported at once. Rounded backgrounds and mandatory
 * markers are worked out at bind time from neighbouring rows and the field's current text, so they
 * follow whatever order setupData produced.
 */
package com.philips.dictation.speechlive.properties

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.google.android.material.datepicker.MaterialDatePicker
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.ItemValviTroAttachmentBinding
import com.philips.dictation.speechlive.databinding.ItemValviTroDividerBinding
import com.philips.dictation.speechlive.databinding.ItemValviTroHeaderBinding
import com.philips.dictation.speechlive.databinding.ItemValviTroItemBarcodeBinding
import com.philips.dictation.speechlive.databinding.ItemValviTroItemChooseAttachmentsBinding
import com.philips.dictation.speechlive.databinding.ItemValviTroItemDueDateBinding
import com.philips.dictation.speechlive.databinding.ItemValviTroItemPriorityBinding
import com.philips.dictation.speechlive.databinding.ItemValviTroItemStandardBinding
import com.philips.dictation.speechlive.databinding.ItemValviTroItemSwitchBinding
import com.philips.dictation.speechlive.databinding.ItemValviTroMandatoryBannerBinding
import com.philips.dictation.speechlive.databinding.ItemValviTroTitleBinding
import com.philips.dictation.speechlive.util.extensions.DateTimeUtil
import com.philips.dictation.speechlive.util.extensions.disableWithAlpha
import com.philips.dictation.speechlive.util.extensions.enableWithAlpha
import com.philips.dictation.speechlive.util.extensions.getAttachmentBaseFileName
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.hideKeyboard
import com.philips.dictation.speechlive.util.extensions.makeInvisible
import com.philips.dictation.speechlive.util.extensions.show
import com.philips.dictation.speechlive.util.extensions.showKeyboard
import torleza.entity.AttachmentFile
import torleza.entity.DictationFileCategory
import torleza.entity.DictationState
import valvitro.entity.AddAttachmentOption
import valvitro.entity.BooleanData
import valvitro.entity.DictationProperty
import valvitro.entity.DictationPropertyType
import valvitro.entity.IntData
import valvitro.entity.MillisecondsUtcData
import valvitro.entity.Priority
import valvitro.entity.PriorityData
import valvitro.entity.TextData
import valvitro.usecase.GetDictationPropertyList.DictationPropertyGroup
import java.util.Locale
import login.entity.Service
import timber.log.Timber
import util.getAppContext

/**
 * context is used for string lookups, view-holder drawables and Glide, while the shared
 * backgrounds and colours are loaded from getAppContext(); valviTroCommunicator receives every
 * user action the rows produce.
 */
class ValviTroAdapter(val context: Context, val valviTroCommunicator: ValviTroCommunicator) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val EMPTY = ""
        /**
         * setupData stores a due date as MillisecondsUtcData.value.toString(), so a value of 0
         * arrives as exactly this string; renderDueDate then shows nothing and the due-date row
         * opens the picker at today's date.
         */
        const val DUE_DATE_NOT_SPECIFIED = "0"
        /**
         * When an EditText's tag equals this value, its next debounced change is reported through
         * propertySuggestionEntered instead of propertyChanged, and the tag is cleared so only
         * that one change is treated this way.
         */
        const val SUGGESTION = "SUGGESTION"
    }

    /**
     * Rows in display order; an index here is the adapter position used by getItemViewType,
     * onBindViewHolder and EditTextListener. The list is replaced as a whole by setupData, and it
     * shrinks by one row when an attachment's delete button is tapped.
     */
    private val items = mutableListOf<ValviTroItem>()
    /**
     * Attachment files from the last setupData call. AttachmentViewHolder finds its file here by
     * comparing attachment names with the row title, so when two files share a name the first one
     * in this list is shown for both rows.
     */
    private val attachments = mutableListOf<AttachmentFile>()
    /**
     * Attachment count from the previous setupData call. If the count changes, setupData forces a
     * full refresh even when reloadData is false: for example, 2 files before and 3 now gives
     * refreshingAttachments = true and the new count 3 is stored.
     */
    private var lastAttachmentSize = 0
    /**
     * Bound to the main looper so the debounced text runnables run on the UI thread, where they
     * write to items and touch views.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The three rounded backgrounds are loaded once and shared by every row; handleItemRadius
     * assigns one of them, or a plain white colour, to each row root.
     */
    private val topBgDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_top)
    private val bottomBgDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_bottom)
    private val topBottomBgDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners)

    /**
     * Empties both lists without notifying the RecyclerView; setupData rebuilds them right away
     * and decides afterwards whether a notify is needed.
     */
    private fun clearData() {
        items.clear()
        attachments.clear()
    }

    /**
     * Rebuilds all rows in this order: each non-empty property group as a header followed by its
     * rows, then the attachments section, then the files. A full notifyDataSetChanged happens only
     * when reloadData is true or the number of attachments changed. Otherwise the lists are
     * replaced without a full notify, and only the mandatory banner row is refreshed, through
     * handleMandatoryBanner.
     */
    fun setupData(
        properties: Map<DictationPropertyGroup, List<DictationProperty>>,
        attachmentFiles: List<AttachmentFile>,
        readOnly: Boolean,
        mandatoryFieldExist: Boolean,
        isAllMandatoryFieldsFilled: Boolean,
        reloadData: Boolean,
        attachmentOptions: List<AddAttachmentOption>
    ) {
        Timber.d("setupData - start")
        clearData()
        // Groups appear in the map's iteration order, and a group with an empty list adds neither
        // a header nor rows.
        properties.forEach {
            if (it.value.isNotEmpty()) {
                val title = when (it.key) {
                    // return@forEach skips only this group: the title group never adds a header or
                    // rows to this list.
                    DictationPropertyGroup.TITLE -> return@forEach
                    DictationPropertyGroup.DETAILS -> {
                        // The banner goes in front of the Details header, so it appears only when
                        // the Details group has at least one property.
                        if (mandatoryFieldExist) {
                            items.add(ValviTroItem.MandatoryBanner(isAllMandatoryFieldsFilled))
                        }
                        context.getString(R.string.general_details)
                    }
                    DictationPropertyGroup.PRIORITY -> context.getString(R.string.dictation_property_priority)
                    DictationPropertyGroup.PROPERTIES -> context.getString(R.string.general_properties)
                    DictationPropertyGroup.CUSTOM -> context.getString(R.string.dictation_property_custom_header)
                }
                items.add(ValviTroItem.Header(title))
                handlePropertyList(it.value, readOnly)
            }
        }
        // Files are copied in before their rows are added, so AttachmentViewHolder can always find
        // a file by name once the rows are bound.
        attachments.addAll(attachmentFiles)
        // Because && binds tighter than ||, the header is shown in read-only mode only when there
        // are files, and in edit mode only when there are options. Example: edit mode with no
        // options and two files adds no header, yet the loop below still adds both file rows.
        if (readOnly && attachmentFiles.isNotEmpty() || !readOnly && attachmentOptions.isNotEmpty()) {
            items.add(ValviTroItem.Header(context.getString(R.string.general_attachments)))
            if (!readOnly && attachmentOptions.isNotEmpty()) {
                items.add(ValviTroItem.ChooseAttachments(attachmentOptions))
                // A separator goes between the picker row and the first file only when at least
                // one file follows.
                if (attachmentFiles.isNotEmpty()) {
                    items.add(ValviTroItem.Separator())
                }
            }
        }
        // Each file becomes one row, with separators only between files: for 3 files the rows are
        // file, separator, file, separator, file.
        attachmentFiles.forEachIndexed { index, attachmentFile ->
            items.add(ValviTroItem.Attachment(attachmentFile.attachment.name, readOnly))
            if (index < attachmentFiles.size - 1) {
                items.add(ValviTroItem.Separator())
            }
        }
        handleMandatoryBanner(mandatoryFieldExist)
        // True whenever the file count differs from the previous call, whether files were added or
        // removed; the stored count is updated only in that case.
        val refreshingAttachments = attachmentFiles.size != lastAttachmentSize
        if (refreshingAttachments) {
            lastAttachmentSize = attachmentFiles.size
        }
        if (reloadData || refreshingAttachments) {
            notifyDataSetChanged()
        }
        Timber.d("setupData - end")
    }

    /**
     * Adds one row per property, plus a separator after most of them. The PRIORITY, BARCODE,
     * CUSTOM_ATTRIBUTE_5 and COMMENT rows get no separator. Each type casts its data to one
     * expected subtype (IntData, PriorityData, MillisecondsUtcData or TextData), and a property
     * carrying a different subtype makes that cast throw ClassCastException.
     */
    private fun handlePropertyList(propertyList: List<DictationProperty>, readOnly: Boolean) {
        propertyList.forEach {
            // A null or empty title becomes null so the custom attribute rows fall back to their
            // default string resources; all other types ignore rowTitle.
            val rowTitle = if (!it.title.isNullOrEmpty()) it.title else null
            when (it.type) {
                // Title and author properties add no row here.
                DictationPropertyType.TITLE -> return@forEach
                DictationPropertyType.AUTHOR_NAME -> return@forEach
                DictationPropertyType.STATE -> {
                    // The state id becomes a label and an optional icon through getStatusData; an
                    // unknown id gives the error label and a null icon.
                    val statusData = getStatusData((it.data as IntData).value)
                    items.add(ValviTroItem.State(context.getString(R.string.dictation_property_status), statusData.first, statusData.second))
                    items.add(ValviTroItem.Separator())
                }
                DictationPropertyType.PRIORITY -> items.add(ValviTroItem.Priority(context.getString(R.string.dictation_property_priority), readOnly, (it.data as PriorityData).value))
                DictationPropertyType.CREATED_DATE -> {
                    // The creation date is formatted once here and stored as display text, so
                    // later binds show this text and do not format the date again.
                    items.add(ValviTroItem.CreatedDate(context.getString(R.string.general_created), DateTimeUtil.getDateFormatInfoAdapter(context, (it.data as MillisecondsUtcData).value)))
                    items.add(ValviTroItem.Separator())
                }
                DictationPropertyType.LAST_MODIFIED_DATE -> {
                    items.add(
                        ValviTroItem.LastModifiedDate(
                            context.getString(R.string.general_last_updated),
                            DateTimeUtil.getDateFormatInfoAdapter(context, (it.data as MillisecondsUtcData).value)
                        )
                    )
                    items.add(ValviTroItem.Separator())
                }
                DictationPropertyType.DUE_DATE -> {
                    items.add(
                        ValviTroItem.DueDate(
                            context.getString(R.string.dictation_property_due_date),
                            (it.data as MillisecondsUtcData).value.toString(), readOnly, it.isMandatory
                        )
                    )
                    items.add(ValviTroItem.Separator())
                }
                DictationPropertyType.WORK_TYPE -> {
                    items.add(
                        ValviTroItem.Work(
                            context.getString(R.string.dictation_property_work_type),
                            (it.data as TextData).value, readOnly, it.isLocked, it.isMandatory
                        )
                    )
                    items.add(ValviTroItem.Separator())
                }
                DictationPropertyType.CATEGORY -> {
                    items.add(
                        ValviTroItem.Category(
                            context.getString(R.string.dictation_property_category),
                            (it.data as TextData).value, readOnly, it.isLocked, it.isMandatory
                        )
                    )
                    items.add(ValviTroItem.Separator())
                }
                DictationPropertyType.DEPARTMENT -> {
                    items.add(
                        ValviTroItem.Department(
                            context.getString(R.string.dictation_property_department),
                            (it.data as TextData).value, readOnly, it.isLocked, it.isMandatory
                        )
                    )
                    items.add(ValviTroItem.Separator())
                }
                DictationPropertyType.KEYWORD -> {
                    items.add(
                        ValviTroItem.Keyword(
                            context.getString(R.string.dictation_property_keyword),
                            (it.data as TextData).value, readOnly, it.isLocked, it.isMandatory
                        )
                    )
                    items.add(ValviTroItem.Separator())
                }
                DictationPropertyType.BARCODE -> items.add(
                    ValviTroItem.Barcode(
                        context.getString(R.string.dictation_property_barcode),
                        (it.data as TextData).value, readOnly, it.isLocked, it.isMandatory
                    )
                )
                DictationPropertyType.CUSTOM_ATTRIBUTE_1 -> {
                    items.add(
                        ValviTroItem.CustomAttribute(
                            rowTitle ?: context.getString(R.string.dictation_property_custom_1),
                            (it.data as TextData).value, readOnly, 1, it.isLocked, it.isMandatory
                        )
                    )
                    items.add(ValviTroItem.Separator())
                }
                DictationPropertyType.CUSTOM_ATTRIBUTE_2 -> {
                    items.add(
                        ValviTroItem.CustomAttribute(
                            rowTitle ?: context.getString(R.string.dictation_property_custom_2),
                            (it.data as TextData).value, readOnly, 2, it.isLocked, it.isMandatory
                        )
                    )
                    items.add(ValviTroItem.Separator())
                }
                DictationPropertyType.CUSTOM_ATTRIBUTE_3 -> {
                    items.add(
                        ValviTroItem.CustomAttribute(
                            rowTitle ?: context.getString(R.string.dictation_property_custom_3),
                            (it.data as TextData).value, readOnly, 3, it.isLocked, it.isMandatory
                        )
                    )
                    items.add(ValviTroItem.Separator())
                }
                DictationPropertyType.CUSTOM_ATTRIBUTE_4 -> {
                    items.add(
                        ValviTroItem.CustomAttribute(
                            rowTitle ?: context.getString(R.string.dictation_property_custom_4),
                            (it.data as TextData).value, readOnly, 4, it.isLocked, it.isMandatory
                        )
                    )
                    items.add(ValviTroItem.Separator())
                }
                // No separator follows the fifth custom attribute, and StandardViewHolder gives
                // this type IME_ACTION_DONE instead of Next.
                DictationPropertyType.CUSTOM_ATTRIBUTE_5 ->
                    items.add(
                        ValviTroItem.CustomAttribute(
                            rowTitle ?: context.getString(R.string.dictation_property_custom_5),
                            (it.data as TextData).value, readOnly, 5, it.isLocked, it.isMandatory
                        )
                    )
                DictationPropertyType.COMMENT -> items.add(ValviTroItem.Comment(context.getString(R.string.general_comment), (it.data as TextData).value, readOnly, it.isLocked, it.isMandatory))
            }
        }
    }

    /**
     * Maps a state id through DictationState.fromId to a pair of localized label and status icon.
     * Several states share an icon, for example every transcription state uses
     * ic_property_transcription. Any state not listed falls to the else branch, which returns the
     * general error label with a null icon.
     */
    private fun getStatusData(status: Int): Pair<String, Int?> {
        // Declared without a value; Kotlin accepts this only because every when branch assigns it
        // exactly once before the return.
        val icon: Int?
        val subtitle = when (DictationState.fromId(status)) {
            DictationState.RECORDING_SUSPENDED -> {
                icon = R.drawable.ic_property_recording
                context.getString(R.string.dictation_state_recording_suspended)
            }
            DictationState.RECORDING_IN_PROGRESS -> {
                icon = R.drawable.ic_property_recording
                context.getString(R.string.dictation_state_recording_in_progress)
            }
            DictationState.TRANSCRIPTION_FINISHED -> {
                icon = R.drawable.ic_property_transcription
                context.getString(R.string.dictation_state_transcription_finished)
            }
            DictationState.CORRECTION_PENDING -> {
                icon = R.drawable.ic_property_correction
                context.getString(R.string.dictation_state_correction_pending)
            }
            DictationState.CORRECTION_IN_PROGRESS -> {
                icon = R.drawable.ic_property_correction
                context.getString(R.string.dictation_state_correction_in_progress)
            }
            DictationState.CORRECTION_SUSPENDED -> {
                icon = R.drawable.ic_property_correction
                context.getString(R.string.dictation_state_correction_suspended)
            }
            DictationState.WAITING_FOR_ADAPTATION -> {
                icon = R.drawable.ic_property_adaptation
                context.getString(R.string.dictation_state_waiting_for_adaptation)
            }
            DictationState.ADAPTATION_IN_PROGRESS -> {
                icon = R.drawable.ic_property_adaptation
                context.getString(R.string.dictation_state_adaptation_in_progress)
            }
            DictationState.TRANSCRIPTION_IN_PROGRESS -> {
                icon = R.drawable.ic_property_transcription
                context.getString(R.string.dictation_state_transcription_in_progress)
            }
            DictationState.TRANSCRIPTION_SERVICE_IN_PROGRESS -> {
                icon = R.drawable.ic_property_transcription
                context.getString(R.string.dictation_state_transcription_service_in_progress)
            }
            DictationState.QUEUED_FOR_TRANSCRIPTION_SERVICE -> {
                icon = R.drawable.ic_property_transcription
                context.getString(R.string.dictation_state_queued_for_transcription_service)
            }
            DictationState.TRANSCRIPTION_PENDING -> {
                icon = R.drawable.ic_property_transcription
                context.getString(R.string.dictation_state_transcription_pending)
            }
            DictationState.TRANSCRIPTION_SUSPENDED -> {
                icon = R.drawable.ic_property_transcription
                context.getString(R.string.dictation_state_transcription_suspended)
            }
            DictationState.QUEUED_FOR_SPEECHLIVE_SPEECH_RECOGNITION -> {
                icon = R.drawable.ic_property_speech_recognition
                context.getString(R.string.dictation_state_queued_for_speechlive_speech_recognition)
            }
            DictationState.SPEECHLIVE_SPEECH_RECOGNITION_IN_PROGRESS -> {
                icon = R.drawable.ic_property_speech_recognition
                context.getString(R.string.dictation_state_queued_for_speechlive_speech_recognition)
            }
            else -> {
                icon = null
                context.getString(R.string.general_error)
            }
        }
        return Pair(subtitle, icon)
    }

    /**
     * The view type numbers must match ValviTroItem.adapterType. Any number not listed
     * here, including the separator's, becomes a divider row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // Each text-entry holder (title, barcode, standard) gets its own new EditTextListener,
            // so the debounce state and the stored position belong to that holder and move with it
            // when it is reused.
            0 -> {
                val v = ItemValviTroTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                TitleViewHolder(v, EditTextListener())
            }
            3 -> {
                val v = ItemValviTroItemSwitchBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SwitchViewHolder(v)
            }
            1 -> {
                val v = ItemValviTroHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                HeaderViewHolder(v)
            }
            4 -> {
                val v = ItemValviTroAttachmentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                AttachmentViewHolder(v)
            }
            8 -> {
                val v = ItemValviTroItemDueDateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                DueDateViewHolder(v)
            }
            7 -> {
                val v = ItemValviTroItemPriorityBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                PriorityViewHolder(v)
            }
            6 -> {
                val v = ItemValviTroItemBarcodeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                BarCodeViewHolder(v, EditTextListener())
            }
            9 -> {
                val v = ItemValviTroMandatoryBannerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MandatoryViewHolder(v)
            }
            10 -> {
                val v = ItemValviTroItemChooseAttachmentsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ChooseAttachmentsViewHolder(v)
            }
            2 -> {
                val v = ItemValviTroItemStandardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                StandardViewHolder(v, EditTextListener())
            }
            else -> {
                val v = ItemValviTroDividerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                DividerViewHolder(v)
            }
        }

    /**
     * Binds by the row's view type. For the three text holders the listener's position is set
     * before bind, so debounced writes go to the row now shown. Divider rows and any type not
     * listed need no binding. The picker row is bound with its options list only.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val vh = holder as TitleViewHolder
                // Set before bind because bind attaches the listener, and any later text change
                // writes to items[position].
                vh.etListener.position = position
                vh.bind(items[position])
            }
            3 -> (holder as SwitchViewHolder).bind(items[position])
            1 -> (holder as HeaderViewHolder).bind(items[position])
            2 -> {
                val vh = holder as StandardViewHolder
                vh.etListener.position = position
                vh.bind(items[position])
            }
            7 -> (holder as PriorityViewHolder).bind(items[position])
            4 -> (holder as AttachmentViewHolder).bind(items[position])
            8 -> (holder as DueDateViewHolder).bind(items[position])
            6 -> {
                val vh = holder as BarCodeViewHolder
                vh.etListener.position = position
                vh.bind(items[position])
            }
            9 -> (holder as MandatoryViewHolder).bind(items[position])
            10 -> (holder as ChooseAttachmentsViewHolder).bind(items[position].attachmentOptions)
        }
    }

    /**
     * The same adapterType number selects the holder in onCreateViewHolder and the cast in
     * onBindViewHolder, so a row's number and its holder class must agree, or the cast throws.
     */
    override fun getItemViewType(position: Int): Int = items[position].adapterType

    override fun getItemCount(): Int = items.size

    /**
     * Takes off the watcher that the text holders' bind added. Bind calls setText before it adds
     * the listener, so with the watcher removed here, the text written while a reused view is
     * being bound is not reported as a user edit.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is StandardViewHolder -> holder.binding.description.removeTextChangedListener(holder.etListener)
            is BarCodeViewHolder -> holder.binding.description.removeTextChangedListener(holder.etListener)
            is TitleViewHolder -> holder.binding.title.removeTextChangedListener(holder.etListener)
        }
        super.onViewRecycled(holder)
    }

    /**
     * "0" becomes an empty string; any other value is parsed as epoch milliseconds and formatted
     * for display. A value that is not a whole number makes toLong throw NumberFormatException.
     */
    private fun renderDueDate(value: String) =
        if (value == DUE_DATE_NOT_SPECIFIED) EMPTY else DateTimeUtil.getDateFormatInfoAdapter(getAppContext(), value.toLong())

    /**
     * Styles the three priority buttons after PriorityViewHolder.bind has set their enabled state.
     * The critical button and view2 are hidden for one user service value. Then every button is
     * reset to white and the selected one gets the highlight colour and enableWithAlpha. Any
     * priority other than HIGH or CRITICAL, STANDARD included, highlights the standard button.
     */
    private fun renderPriorityButtons(currentItem: ValviTroItem, binding: ItemValviTroItemPriorityBinding) {
        // Critical priority is not offered to SpeechExec Enterprise users
        val isEnterprise = SpeechLiveApp.currentUserService == Service.SPEECHEXEC_ENTERPRISE
        binding.itemCritical.visibility = if (isEnterprise) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.view2.visibility = if (isEnterprise) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Reset first because holder views are reused; otherwise a button highlighted for an
        // earlier binding would keep its colour.
        binding.itemStandard.setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.white))
        binding.itemHigh.setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.white))
        binding.itemCritical.setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.white))
        when (currentItem.priority) {
            Priority.HIGH -> {
                binding.itemHigh.setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.botticelli))
                // In read-only mode bind has already called disableWithAlpha on all three buttons,
                // so the selected one is the only one given enableWithAlpha here; isClickable
                // stays as bind left it.
                binding.itemHigh.enableWithAlpha()
            }
            Priority.CRITICAL -> {
                binding.itemCritical.setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.botticelli))
                binding.itemCritical.enableWithAlpha()
            }
            else -> {
                binding.itemStandard.setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.botticelli))
                binding.itemStandard.enableWithAlpha()
            }
        }
    }

    /**
     * Returns the index of the first row whose dictationPropertyType equals the given property's
     * type, or -1 when no row has that type, because no row equals the null that firstOrNull then
     * returns.
     */
    fun findItemPosition(modes: DictationProperty): Int {
        Timber.d("findItemPosition")
        return items.indexOf(items.firstOrNull { item ->
            item.dictationPropertyType == modes.type
        })
    }

    /**
     * Styles a row's title and icon for the mandatory state. The due-date and barcode layouts are
     * handled separately, and every other type is treated as the standard layout, so the binding
     * passed in must match that layout or the cast throws. A mandatory row gets "*" after its
     * title. In edit mode an empty field paints the title and icon tawny; otherwise the title is
     * slate gray and the icon science blue.
     */
    private fun checkMandatory(currentItem: ValviTroItem, binding: ViewBinding, readOnly: Boolean) {
        var textField: TextView
        var icon: ImageView
        var subtitle: TextView
        when (currentItem.dictationPropertyType) {
            DictationPropertyType.DUE_DATE -> {
                val duedateBinding = binding as ItemValviTroItemDueDateBinding
                textField = duedateBinding.title
                icon = duedateBinding.icon
                subtitle = duedateBinding.dueDateDescription
            }
            DictationPropertyType.BARCODE -> {
                val barCodeBinding = binding as ItemValviTroItemBarcodeBinding
                textField = barCodeBinding.title
                icon = barCodeBinding.icon
                subtitle = barCodeBinding.description
            }
            else -> {
                val default = binding as ItemValviTroItemStandardBinding
                textField = default.title
                icon = default.icon
                subtitle = default.description
            }
        }
        val textColor = ContextCompat.getColor(getAppContext(), R.color.slate_gray)
        val tawnyColor = ContextCompat.getColor(getAppContext(), R.color.tawny)
        val blueColor = ContextCompat.getColor(getAppContext(), R.color.science_blue)
        if (currentItem.isMandatory) {
            textField.text = "${currentItem.title}*"
            // Reads the view's current text, not currentItem.subTitle, so callers must run this
            // after the text is set. Example: an editable mandatory "Keyword" row with empty text
            // shows "Keyword*" in tawny, and after typing "a", afterTextChanged repaints it gray
            // with a blue icon.
            val isChecked = subtitle.text.isEmpty()
            val color = if (!readOnly && isChecked) tawnyColor else if (readOnly.not() && isChecked.not()) blueColor else blueColor
            textField.setTextColor(if (!readOnly && isChecked) tawnyColor else textColor)
            icon.setColorFilter(color)
        } else {
            textField.text = currentItem.title
            textField.setTextColor(textColor)
            icon.setColorFilter(blueColor)
        }
    }

    /**
     * On focus gain this reports the row's type and stored subtitle (EMPTY when null) and moves
     * the cursor to the end. A row with a null type reports nothing. Locked rows hide the keyboard
     * on every focus gain, which goes with the TYPE_NULL input type that StandardViewHolder gives
     * them.
     */
    private fun propertyFocused(editText: EditText, currentItem: ValviTroItem) {
        editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                currentItem.dictationPropertyType?.let {
                    valviTroCommunicator.propertyFocused(DictationProperty(it, TextData(currentItem.subTitle ?: EMPTY)))
                    editText.setSelection(editText.text.length)
                }
                if (currentItem.isLocked) {
                    editText.hideKeyboard()
                }
            }
        }
    }

    /**
     * Refreshes only the first row with adapterType 9, which onCreateViewHolder maps to the
     * mandatory banner; nothing happens when no such row exists or mandatoryFieldExist is false.
     */
    private fun handleMandatoryBanner(mandatoryFieldExist: Boolean) {
        if (mandatoryFieldExist) {
            val index = items.indexOfFirst { it.adapterType == 9 }
            if (index != -1) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Rounds a row's corners by where it sits in its section, where a header row (adapterType 1)
     * starts a section. The branches are checked in order, so the first true case wins. Example: a
     * row right after a header that is also the last row gets full rounding. A row right after a
     * header but not last gets the top drawable, even when a header follows it as well.
     */
    private fun handleItemRadius(currentItem: ValviTroItem, binding: ViewBinding) {
        // The row is found by equality in items rather than by adapter position, so its neighbours
        // come from the list as it is at bind time.
        val index = items.indexOf(currentItem)
        val previousItem = if (index > 0) items[index - 1] else null
        val nextItem = if (index < items.size - 1) items[index + 1] else null

        val isOnlyItemOnList = items.size == 1
        val isLastItem = index == items.lastIndex
        val isPreviousHeader = previousItem != null && previousItem.adapterType == 1
        val isNextHeader = nextItem != null && nextItem.adapterType == 1

        when {
            isOnlyItemOnList -> {
                binding.root.background = topBottomBgDrawable
            }
            isLastItem && isPreviousHeader -> {
                binding.root.background = topBottomBgDrawable
            }
            isLastItem -> {
                binding.root.background = bottomBgDrawable
            }
            isPreviousHeader -> {
                binding.root.background = topBgDrawable
            }
            isNextHeader -> {
                binding.root.background = bottomBgDrawable
            }
            else -> {
                // Rows in the middle of a section get a flat white colour instead of a drawable,
                // which also replaces any rounded background the view had from an earlier binding.
                binding.root.setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.white))
            }
        }
    }

    /**
     * Chooses a file-type icon, and the first matching rule wins. For RTF, PDF and plain text the
     * MIME type is checked before the extension, and every extension check ignores case. Example:
     * "Report.PDF" with a null MIME type gets the PDF icon, and "a.docx" skips the .doc rule
     * because it does not end with ".doc". A null file or an unknown type gets the transcription
     * icon.
     */
    @DrawableRes
    fun getAttachmentDrawableResourceId(attachmentFile: AttachmentFile?): Int {
        val mimeType = attachmentFile?.attachment?.mimeType
        val fileName = attachmentFile?.attachment?.name
        return when {
            mimeType?.contains("application/rtf") == true -> R.drawable.ic_attachment_rtf
            fileName?.endsWith(".rtf", true) == true -> R.drawable.ic_attachment_rtf
            mimeType?.contains("application/pdf") == true -> R.drawable.ic_attachment_pdf
            fileName?.endsWith(".pdf", true) == true -> R.drawable.ic_attachment_pdf
            fileName?.endsWith(".doc", true) == true -> R.drawable.ic_attachment_doc
            fileName?.endsWith(".docx", true) == true -> R.drawable.ic_attachment_docx
            fileName?.endsWith(".csv", true) == true -> R.drawable.ic_attachment_csv
            mimeType?.contains("text/plain") == true -> R.drawable.ic_attachment_txt
            fileName?.endsWith(".txt", true) == true -> R.drawable.ic_attachment_txt
            fileName?.endsWith(".ppt", true) == true -> R.drawable.ic_attachment_ppt
            fileName?.endsWith(".pptx", true) == true -> R.drawable.ic_attachment_pptx
            fileName?.endsWith(".xlsx", true) == true -> R.drawable.ic_attachment_xlsx
            else -> R.drawable.ic_attachment_transcription
        }
    }

    /**
     * The single receiver of user actions. Text edits, clearing a text field and removing an
     * attachment also change this adapter's rows; the other callbacks leave the rows as they are.
     */
    interface ValviTroCommunicator {
        fun propertyChanged(property: DictationProperty)
        fun propertySuggestionEntered(property: DictationProperty)
        fun propertyFocused(property: DictationProperty)
        /**
         * Defaults to false for the scan icon; the barcode clear button passes true.
         */
        fun barcodeScannerClicked(barcodeRemoved: Boolean = false)
        /**
         * Receives 0 from the due-date clear button; a row tap passes the stored due date, or
         * today's UTC midnight in milliseconds when none is set.
         */
        fun dueDateClicked(millis: Long)
        fun attachmentOptionClicked(option: ValviTroFragment.AttachmentOption)
        fun attachmentItemClick(attachmentFile: AttachmentFile)
        fun attachmentRemoveClick(attachmentFile: AttachmentFile)
    }

    /**
     * Shows a boolean row as a switch labelled High or Standard, and reports a toggle as a
     * PRIORITY property carrying BooleanData. The listener is attached only in edit mode, and in
     * read-only mode the switch is disabled.
     */
    inner class SwitchViewHolder(private val binding: ItemValviTroItemSwitchBinding) : RecyclerView.ViewHolder(binding.root),
        CompoundButton.OnCheckedChangeListener {

        private val subtitleHigh = context.getString(R.string.general_high)
        private val subtitleStandard = context.getString(R.string.general_standard)

        fun bind(currentItem: ValviTroItem) {
            if (currentItem.title != null) {
                binding.title.show()
                binding.title.text = currentItem.title
            } else {
                binding.title.hide()
            }

            binding.description.text = if (currentItem.switchState) subtitleHigh else subtitleStandard

            if (currentItem.icon != null) {
                binding.icon.setImageDrawable(ContextCompat.getDrawable(context, currentItem.icon!!))
            } else {
                binding.icon.makeInvisible()
            }

            // Setting isChecked can fire a listener attached in an earlier bind of this reused
            // holder; onCheckedChanged ignores it when the value equals the row's stored
            // switchState.
            binding.itemSwitch.isChecked = currentItem.switchState

            if (currentItem.readOnly) {
                binding.itemSwitch.isEnabled = false
            } else {
                binding.itemSwitch.isEnabled = true
                binding.itemSwitch.setOnCheckedChangeListener(this)
            }
        }

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            Timber.d("onCheckedChanged")
            // Example: the row stores true, and the reused switch goes from false to true during
            // bind, so isChecked equals switchState and nothing is reported. Only a value that
            // differs from the stored one reaches the communicator.
            if (items[adapterPosition].switchState != isChecked) {
                valviTroCommunicator.propertyChanged(DictationProperty(DictationPropertyType.PRIORITY, BooleanData(isChecked)))
                notifyItemChanged(adapterPosition)
            }
        }
    }

    inner class HeaderViewHolder(private val binding: ItemValviTroHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * A null title hides the header text; a non-null title only sets the text.
         */
        fun bind(currentItem: ValviTroItem) {
            if (currentItem.title != null) {
                binding.title.text = currentItem.title
            } else {
                binding.title.hide()
            }
        }
    }

    inner class DividerViewHolder(binding: ItemValviTroDividerBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * One instance per text holder, created in onCreateViewHolder. onBindViewHolder sets position,
     * and the standard and barcode binds fill in editText, clearTextButton, currentItem and
     * binding. The title holder sets none of these, so for it the mandatory restyle, the
     * clear-button toggle and the suggestion-tag check do nothing.
     */
    inner class EditTextListener(
        var position: Int = 0,
        var editText: EditText? = null,
        var clearTextButton: View? = null,
        var currentItem: ValviTroItem? = null,
        var binding: ViewBinding? = null
    ) : TextWatcher {

        /**
         * Each EditTextListener keeps its own pending debounce runnable, so a keystroke in one field
         * leaves a write still pending from another field in place.
         */
        private var runnable: Runnable? = null

        /**
         * The mandatory styling is updated at once on every change, while writing the row and
         * reporting are delayed by 200 ms. Example: typing "abc" quickly posts three runnables,
         * but each keystroke's onTextChanged cancels the one before, so only one report of "abc"
         * is sent. The runnable reads the live Editable, so it reports the text as it is when it
         * runs.
         */
        override fun afterTextChanged(editable: Editable) {
            binding?.let {
                currentItem?.let { item ->
                    checkMandatory(item, it, item.readOnly)
                }
            }
            // Debounced: cancelled in onTextChanged while the user keeps typing
            runnable = Runnable {
                Timber.d("afterTextChanged : $editable")
                clearTextButton?.show(editable.count() > 0)
                // Title rows keep their text in title and all other rows in subTitle, so a later
                // bind shows what was typed.
                if (items[position].dictationPropertyType == DictationPropertyType.TITLE) {
                    items[position].title = editable.toString()
                } else {
                    items[position].subTitle = editable.toString()
                }
                // Rows with a null property type are stored but never reported.
                items[position].dictationPropertyType?.let {
                    // The tag is cleared before the report, so the next edit in this field goes
                    // through propertyChanged again.
                    if (editText?.tag == SUGGESTION) {
                        editText?.tag = null
                        valviTroCommunicator.propertySuggestionEntered(DictationProperty(it, TextData(editable.toString())))
                    } else {
                        valviTroCommunicator.propertyChanged(DictationProperty(it, TextData(editable.toString())))
                    }
                }
            }
            // The post uses the shared main-thread handler, and the runnable reads items[position]
            // when it runs, so a position changed in the meantime decides which row gets the text.
            handler.postDelayed(runnable!!, 200)
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        /**
         * The text watcher calls onTextChanged before afterTextChanged for the same edit, so the
         * pending runnable is cancelled here before the new one is posted.
         */
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            Timber.d("onTextChanged : $charSequence")
            runnable?.let { handler.removeCallbacks(it) }
        }
    }

    inner class TitleViewHolder(val binding: ItemValviTroTitleBinding, val etListener: EditTextListener) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The text is set before the listener is attached, and in read-only mode no listener is
         * added, so setting the title here is not reported as an edit.
         */
        fun bind(currentItem: ValviTroItem) {
            if (currentItem.title != null) {
                binding.title.setText(currentItem.title)
            } else {
                binding.title.setText(EMPTY)
            }

            if (currentItem.readOnly) {
                binding.title.hint = context.getString(R.string.general_no_title_set)
                binding.title.isEnabled = false
            } else {
                binding.title.hint = context.getString(R.string.general_add_a_title)
                binding.title.isEnabled = true
                binding.title.addTextChangedListener(etListener)
            }
        }
    }

    inner class StandardViewHolder(val binding: ItemValviTroItemStandardBinding, val etListener: EditTextListener) : RecyclerView.ViewHolder(
        binding.root
    ) {

        /**
         * Taken once from the inflated layout, so a holder that once showed a locked row
         * (TYPE_NULL) gets normal input back when it is reused for an unlocked row.
         */
        private val defaultInputType = binding.description.inputType

        fun bind(currentItem: ValviTroItem) {
            if (currentItem.icon != null) {
                binding.icon.show()
                binding.icon.setImageDrawable(ContextCompat.getDrawable(context, currentItem.icon!!))
            } else {
                binding.icon.makeInvisible()
            }

            if (currentItem.title != null) {
                binding.title.show()
                binding.description.hint = context.getString(R.string.general_add_singular, currentItem.title?.lowercase(Locale.getDefault()))
            } else {
                binding.title.hide()
            }

            // Cleared first so a reused view does not show an earlier row's text; a null or blank
            // subtitle shows as an empty field.
            binding.description.setText(EMPTY)
            currentItem.subTitle?.let {
                if (it.isNotBlank()) {
                    binding.description.setText(it)
                }
            }

            // Both run after the text is set, because checkMandatory decides filled or empty from
            // the field's text.
            handleItemRadius(currentItem, binding)
            checkMandatory(currentItem, binding, currentItem.readOnly)

            if (currentItem.readOnly) {
                binding.clearText.hide()
                binding.description.isEnabled = false
                // The "not set" hint replaces the "add ..." hint only when subTitle is exactly
                // EMPTY; a null subtitle keeps the earlier hint.
                if (currentItem.subTitle == EMPTY) {
                    binding.description.hint = getAppContext().getString(R.string.not_set)
                }
            } else {
                binding.description.isEnabled = true
                binding.clearText.show(binding.description.text.isNotEmpty())
                // Clearing the text fires the watcher, which then stores and reports the empty
                // value after the debounce delay.
                binding.clearText.setOnClickListener {
                    currentItem.subTitle = EMPTY
                    binding.description.text.clear()
                }
                // The listener gets this row's views so afterTextChanged can restyle the title and
                // show or hide the clear button for this row.
                etListener.editText = binding.description
                etListener.clearTextButton = binding.clearText
                etListener.binding = binding
                etListener.currentItem = currentItem
                binding.description.addTextChangedListener(etListener)
                propertyFocused(binding.description, currentItem)
                // A locked field keeps focus and the focus report, but TYPE_NULL stops text input,
                // and propertyFocused also hides the keyboard.
                if (currentItem.isLocked) {
                    binding.description.inputType = InputType.TYPE_NULL
                } else {
                    binding.description.inputType = defaultInputType
                }
            }
            // CUSTOM_ATTRIBUTE_5 gets Done and every other type gets Next. The action listener
            // returns true only for that type, after hiding the keyboard, so for other types the
            // default Next handling moves the focus.
            binding.description.imeOptions = if (currentItem.dictationPropertyType == DictationPropertyType.CUSTOM_ATTRIBUTE_5) {
                EditorInfo.IME_ACTION_DONE
            } else {
                EditorInfo.IME_ACTION_NEXT
            }
            binding.description.setOnEditorActionListener { _, _, _ ->
                if (currentItem.dictationPropertyType == DictationPropertyType.CUSTOM_ATTRIBUTE_5) {
                    binding.root.hideKeyboard()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }

            // An unlocked field takes focus and opens the keyboard on touch; returning false lets
            // the EditText handle the touch as usual, for example to place the cursor.
            binding.description.setOnTouchListener { v, _ ->
                if (!currentItem.isLocked) {
                    v.requestFocus()
                    binding.root.showKeyboard(v)
                }
                false
            }
        }
    }

    /**
     * Works like StandardViewHolder, with a scan icon added. Clearing the field also reports
     * barcodeScannerClicked(barcodeRemoved = true). A locked or read-only row hides the scan icon,
     * and an editable unlocked row shows it and reports a plain scanner click.
     */
    inner class BarCodeViewHolder(val binding: ItemValviTroItemBarcodeBinding, val etListener: EditTextListener) : RecyclerView.ViewHolder(
        binding.root
    ) {

        private val defaultInputType = binding.description.inputType

        fun bind(currentItem: ValviTroItem) {
            if (currentItem.icon != null) {
                binding.icon.show()
                binding.icon.setImageDrawable(ContextCompat.getDrawable(context, currentItem.icon!!))
            } else {
                binding.icon.makeInvisible()
            }

            if (currentItem.title != null) {
                binding.title.show()
                binding.description.hint = context.getString(R.string.general_add_singular, currentItem.title?.lowercase(Locale.getDefault()))
            } else {
                binding.title.hide()
            }

            binding.description.setText(EMPTY)
            currentItem.subTitle?.let {
                if (it.isNotBlank()) {
                    binding.description.setText(it)
                }
            }

            handleItemRadius(currentItem, binding)
            checkMandatory(currentItem, binding, currentItem.readOnly)

            if (currentItem.readOnly) {
                binding.clearText.hide()
                binding.description.isEnabled = false
                if (currentItem.subTitle == EMPTY) {
                    binding.description.hint = getAppContext().getString(R.string.not_set)
                }
                binding.ivScan.hide()
            } else {
                binding.description.isEnabled = true
                binding.clearText.show(binding.description.text.isNotEmpty())
                binding.clearText.setOnClickListener {
                    currentItem.subTitle = EMPTY
                    binding.description.text.clear()
                    valviTroCommunicator.barcodeScannerClicked(barcodeRemoved = true)
                }
                etListener.editText = binding.description
                etListener.clearTextButton = binding.clearText
                etListener.currentItem = currentItem
                etListener.binding = binding
                binding.description.addTextChangedListener(etListener)
                propertyFocused(binding.description, currentItem)
                if (currentItem.isLocked) {
                    binding.ivScan.hide()
                    binding.description.inputType = InputType.TYPE_NULL
                } else {
                    binding.description.inputType = defaultInputType
                    binding.ivScan.show()
                    binding.ivScan.setOnClickListener {
                        valviTroCommunicator.barcodeScannerClicked()
                    }
                }
            }
        }

        /**
         * The call in bind resolves to this member rather than the adapter's propertyFocused,
         * because the inner class's own member is found first. This version reports focus and
         * moves the cursor, but never hides the keyboard for locked rows.
         */
        private fun propertyFocused(editText: EditText, currentItem: ValviTroItem) {
            editText.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    currentItem.dictationPropertyType?.let {
                        valviTroCommunicator.propertyFocused(DictationProperty(it, TextData(currentItem.subTitle ?: EMPTY)))
                        editText.setSelection(editText.text.length)
                    }
                }
            }
        }
    }

    /**
     * Shows the due date and opens the picker on a row tap. Example: subTitle "0" shows empty
     * text, hides the clear button, and a tap sends today's UTC milliseconds. subTitle "1000"
     * shows the formatted date, a tap sends 1000, and the clear button sends 0.
     */
    inner class DueDateViewHolder(val binding: ItemValviTroItemDueDateBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(currentItem: ValviTroItem) {
            // A null subTitle leaves the text null; "0" gives an empty string through
            // renderDueDate.
            binding.dueDateDescription.text = currentItem.subTitle?.let {
                renderDueDate(it)
            }

            handleItemRadius(currentItem, binding)
            checkMandatory(currentItem, binding, currentItem.readOnly)

            if (currentItem.readOnly) {
                binding.clearDueDate.hide()
                binding.dueDateDescription.isEnabled = false
                if (currentItem.subTitle == DUE_DATE_NOT_SPECIFIED) {
                    binding.dueDateDescription.hint = getAppContext().getString(R.string.not_set)
                }
            } else {
                // The clear button is shown when the rendered text is non-empty; the "0" branch
                // below hides it again.
                binding.clearDueDate.show(binding.dueDateDescription.text.isNotEmpty())

                val dueDateMilliseconds = if (currentItem.subTitle == DUE_DATE_NOT_SPECIFIED) {
                    binding.clearDueDate.hide()
                    MaterialDatePicker.todayInUtcMilliseconds()
                } else {
                    // Reached only when the subtitle is not "0"; handlePropertyList always stores
                    // a millisecond string for this row, and toLong turns it back into
                    // milliseconds.
                    val subTitle = currentItem.subTitle!!
                    binding.clearDueDate.setOnClickListener {
                        valviTroCommunicator.dueDateClicked(0)
                    }
                    subTitle.toLong()
                }

                // The whole row is the tap target and sends the value worked out in this bind, so
                // a later change to the row needs a rebind to send the new date.
                binding.root.setOnClickListener {
                    valviTroCommunicator.dueDateClicked(dueDateMilliseconds)
                }
            }
        }
    }

    /**
     * Shows three priority buttons that share one click listener, which is attached only in edit
     * mode.
     */
    inner class PriorityViewHolder(private val binding: ItemValviTroItemPriorityBinding) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        fun bind(currentItem: ValviTroItem) {
            // This colour is replaced right after, because renderPriorityButtons, called last,
            // sets all three buttons to white before highlighting one.
            binding.itemStandard.setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.windowBgLight))
            if (currentItem.readOnly) {
                binding.itemStandard.disableWithAlpha()
                binding.itemStandard.isClickable = false
                binding.itemHigh.disableWithAlpha()
                binding.itemHigh.isClickable = false
                binding.itemCritical.disableWithAlpha()
                binding.itemCritical.isClickable = false
            } else {
                binding.itemStandard.enableWithAlpha()
                binding.itemStandard.isClickable = true
                binding.itemStandard.setOnClickListener(this)
                binding.itemHigh.enableWithAlpha()
                binding.itemHigh.isClickable = true
                binding.itemHigh.setOnClickListener(this)
                binding.itemCritical.enableWithAlpha()
                binding.itemCritical.isClickable = true
                binding.itemCritical.setOnClickListener(this)
            }
            renderPriorityButtons(currentItem, binding)
        }

        /**
         * Maps the clicked view's id to a priority and ignores any other id. It reports the
         * change, then rebinds every row with notifyDataSetChanged. The highlight follows the
         * row's stored priority, which this method does not change.
         */
        override fun onClick(view: View) {
            val priority = when (view.id) {
                R.id.item_standard -> Priority.STANDARD
                R.id.item_high -> Priority.HIGH
                R.id.item_critical -> Priority.CRITICAL
                else -> return
            }
            valviTroCommunicator.propertyChanged(DictationProperty(DictationPropertyType.PRIORITY, PriorityData(priority)))
            notifyDataSetChanged()
        }
    }

    /**
     * Shows one attachment with a thumbnail or a type icon and its name, and has open and delete
     * actions.
     */
    inner class AttachmentViewHolder(private val binding: ItemValviTroAttachmentBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Found again on every bind, because this holder can be reused for a different attachment
         * row.
         */
        private var attachmentFile: AttachmentFile? = null

        fun bind(currentItem: ValviTroItem) {
            // Finds the file by exact name match with the row title; when nothing matches,
            // attachmentFile is null and the else branch shows the transcription icon.
            attachmentFile = attachments.firstOrNull { it.attachment.name == currentItem.title }
            when {
                // Image and video attachments load their thumbnail file and show the full name.
                // Other attachment-category files show a type icon with the base name. Summary and
                // transcription files get their own icons.
                attachmentFile?.attachment?.category == DictationFileCategory.ATTACHMENT &&
                        (attachmentFile?.attachment?.mimeType?.startsWith("image/") == true || attachmentFile?.attachment?.mimeType?.startsWith("video/") == true) -> {
                    Glide.with(context)
                        .load(attachmentFile!!.thumbnail?.absolutePath)
                        .centerCrop()
                        .into(binding.imgAttachment)

                    currentItem.title?.let {
                        binding.title.text = it
                    } ?: binding.title.makeInvisible()
                }
                attachmentFile?.attachment?.category == DictationFileCategory.ATTACHMENT -> {
                    val attachmentDrawable = getAttachmentDrawableResourceId(attachmentFile)
                    Glide.with(context)
                        .load(attachmentDrawable)
                        .into(binding.imgAttachment)

                    currentItem.title?.let {
                        binding.title.text = getAttachmentBaseFileName(it)
                    } ?: binding.title.makeInvisible()
                }
                else -> {
                    val attachmentDrawable: Int = if (attachmentFile?.attachment?.category == DictationFileCategory.SUMMARY) {
                        R.drawable.ic_attachment_summary
                    } else {
                        R.drawable.ic_attachment_transcription
                    }
                    Glide.with(context)
                        .load(attachmentDrawable)
                        .into(binding.imgAttachment)

                    currentItem.title?.let {
                        binding.title.text = getAttachmentBaseFileName(it)
                    } ?: binding.title.makeInvisible()
                }
            }

            // Taps open the file only when a match was found; with a null file the row ignores
            // taps.
            initDeleteButton(currentItem)
            binding.root.setOnClickListener {
                attachmentFile?.let {
                    valviTroCommunicator.attachmentItemClick(it)
                }
            }
            handleItemRadius(currentItem, binding)
        }

        /**
         * Transcription and summary files show an arrow and can never be deleted. Other files show
         * neither control in read-only mode, and show the delete button in edit mode.
         */
        private fun initDeleteButton(currentItem: ValviTroItem) {
            if (attachmentFile?.attachment?.category == DictationFileCategory.TRANSCRIPTION ||
                attachmentFile?.attachment?.category == DictationFileCategory.SUMMARY
            ) {
                binding.imgDelete.hide()
                binding.ivArrow.show()
            } else if (currentItem.readOnly) {
                binding.imgDelete.hide()
                binding.ivArrow.hide()
            } else {
                binding.imgDelete.show()
                binding.ivArrow.hide()
                binding.imgDelete.setOnClickListener {
                    attachmentFile?.let { item ->
                        Timber.d("attachmentRemoveClick - ${item.file.name}")
                        // adapterPosition is checked because it is NO_POSITION while a layout is
                        // pending. Only this row is removed from items, and the file stays in
                        // attachments until the next setupData call.
                        val position = adapterPosition
                        if (position != RecyclerView.NO_POSITION && position < items.size) {
                            items.removeAt(position)
                            valviTroCommunicator.attachmentRemoveClick(item)
                            notifyItemRemoved(position)
                            // The rows after the removed one are rebound, so their stored listener
                            // positions and rounded backgrounds match their new indexes.
                            notifyItemRangeChanged(position, items.size - position)
                        }
                    }
                }
            }
        }
    }

    inner class ChooseAttachmentsViewHolder(private val binding: ItemValviTroItemChooseAttachmentsBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(attachmentOptions: List<AddAttachmentOption>) {
            // view1 is hidden when exactly one option is offered; with [IMAGE] the photo button
            // shows while the video button and view1 are gone.
            binding.view1.visibility = if (attachmentOptions.size == 1) View.GONE else View.VISIBLE
            // Only IMAGE and VIDEO get buttons; any other option in the list shows nothing here.
            if (attachmentOptions.contains(AddAttachmentOption.IMAGE)) {
                binding.itemPhoto.visibility = View.VISIBLE
                binding.itemPhoto.setOnClickListener {
                    valviTroCommunicator.attachmentOptionClicked(ValviTroFragment.AttachmentOption.PHOTO)
                }
            } else {
                binding.itemPhoto.visibility = View.GONE
            }
            if (attachmentOptions.contains(AddAttachmentOption.VIDEO)) {
                binding.itemVideo.visibility = View.VISIBLE
                binding.itemVideo.setOnClickListener {
                    valviTroCommunicator.attachmentOptionClicked(ValviTroFragment.AttachmentOption.VIDEO)
                }
            } else {
                binding.itemVideo.visibility = View.GONE
            }
        }
    }

    inner class MandatoryViewHolder(private val binding: ItemValviTroMandatoryBannerBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The icon and colours come only from the flag that setupData passed into the
         * MandatoryBanner row; handleMandatoryBanner rebinds this row after each setupData call.
         */
        fun bind(currentItem: ValviTroItem) {
            if (currentItem.isAllMandatoryFieldsFilled) {
                binding.ivIcon.setImageResource(R.drawable.ic_mandatory_properties_filled)
                binding.root.setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.honeydew))
                binding.divider.setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.malachite))
            } else {
                binding.ivIcon.setImageResource(R.drawable.ic_mandatory_properties_not_filled)
                binding.root.setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.seashell))
                binding.divider.setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.tawny))
            }
        }
    }
}
