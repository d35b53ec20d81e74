/*
 * Backs a dictation properties and attachments screen. It keeps a mutable working copy of the
 * dictation, passes each edit, scan or attachment action through the matching use case, and
 * redraws through showProperties. Each property change replaces dictationWorkingCopy with the use
 * case result. showProperties refreshes the cached allAttachments list, which the attachment limit
 * checks then read. onAttachView must run before edits so that mandatoryFieldExist and the toast
 * flag are set. Edited values pile up in changedProperties and are written to the suggestions
 * repository only when the screen is closed.
 */
package valvitro

import torleza.entity.AttachmentFile
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.usecase.GetAttachmentFiles
import torleza.usecase.SortAttachmentFiles

import valvitro.entity.DictationProperty
import valvitro.entity.DictationPropertyType
import valvitro.entity.MillisecondsUtcData
import valvitro.entity.PriorityData
import valvitro.entity.SelectedPropertyValue
import valvitro.entity.TextData
import valvitro.repository.PropertySuggestionsRepository
import valvitro.usecase.ApplyDictationPropertyChange
import valvitro.usecase.ApplyQueryPropertiesToDictation
import valvitro.usecase.CheckAttachmentFileIsSupported
import valvitro.usecase.CheckImageAttachmentLimit
import valvitro.usecase.CheckVideoAttachmentLimit
import valvitro.usecase.CreateAttachment
import valvitro.usecase.DeleteAttachment
import valvitro.usecase.GetAttachmentFileForPreview
import valvitro.usecase.GetAvailableAddAttachmentOptions
import valvitro.usecase.GetDictationPropertyList
import valvitro.usecase.ParseActionLink

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

import login.usecase.GetCurrentUser

import settings.usecase.GetEmptyMandatoryFieldList

import util.runBlocking
import util.analytics.Analytics
import util.analytics.Analytics2
import util.io.File
import util.io.JvmFile
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

/**
 * Every mutating entry point checks readOnly first and shows an unexpected error instead of
 * acting. dictationWorkingCopy is a var because each accepted change or QR scan swaps in the
 * dictation returned by a use case.
 */
class ValviTroPresenter(mainContext: CoroutineContext, // use Main dispatcher
                                   override val logger: Logger,
                                   private var dictationWorkingCopy: Dictation, // current dictation data
                                   private val readOnly: Boolean,
                                   private val applyDictationPropertyChange: ApplyDictationPropertyChange,
                                   private val getDictationPropertyList: GetDictationPropertyList,
                                   private val createAttachment: CreateAttachment,
                                   private val getAttachmentFiles: GetAttachmentFiles,
                                   private val sortAttachmentFiles: SortAttachmentFiles,
                                   private val deleteAttachment: DeleteAttachment,
                                   private val propertySuggestionsRepository: PropertySuggestionsRepository,
                                   private val getCurrentUser: GetCurrentUser,
                                   private val getAvailableAddAttachmentOptions: GetAvailableAddAttachmentOptions,
                                   private val checkAttachmentFileIsSupported: CheckAttachmentFileIsSupported,
                                   private val checkImageAttachmentLimit: CheckImageAttachmentLimit,
                                   private val checkVideoAttachmentLimit: CheckVideoAttachmentLimit,
                                   private val getAttachmentFileForPreview: GetAttachmentFileForPreview,
                                   private val analytics: Analytics,
                                   private val getEmptyMandatoryFieldList: GetEmptyMandatoryFieldList,
                                   private val applyQueryPropertiesToDictation: ApplyQueryPropertiesToDictation,
                                   private val parseActionLink: ParseActionLink,
                                   private val analytics2: Analytics2) : ValviTroContract.Presenter, PresenterCoroutineScope {

    // Supplies coroutineContext, so every launch here runs in this scope, and cancelChildJobs
    // cancels those launched jobs.
    private val mainContextScope = MainContextScope(mainContext, logger)
    override var view: ValviTroContract.View? = null
    // Snapshot of the sorted attachments from the last showProperties call. It stays empty until
    // the first refresh, and the image and video limit checks count against it.
    private var allAttachments: List<AttachmentFile> = listOf()
    // Holds one entry per property type, so a later edit overwrites an earlier one. Typing "A1"
    // and then "A12" into the same field leaves only "A12" to store as a suggestion on close.
    private val changedProperties = mutableMapOf<DictationPropertyType, String>()

    // Set by the camera and gallery clicks and read only as the analytics label when a file is
    // created. addAttachmentFile does not set it, so that path reports whichever source was chosen
    // last, or "" if none was.
    private var lastAttachmentSource: AttachmentSource? = null
    // Set in onAttachView. It is true only when the screen is editable and at least one property
    // is mandatory.
    private var mandatoryFieldExist = false
    // Ensures the "all mandatory fields filled" toast fires once each time the fields move from
    // incomplete to complete.
    private var toastAldreadyShowed = false
    private var selectedPropertyValue: SelectedPropertyValue? = null

    override val coroutineContext: CoroutineContext
        get() = mainContextScope.coroutineContext


    override fun onDetachView() {
    }


    override fun onCloseClick() {
        // Each recorded value, including the empty strings from suggestion picks and cleared
        // fields, is handed to the repository under its property type id before the view closes.
        changedProperties.entries.forEach {
            val (prop, value) = it
            propertySuggestionsRepository.addPropertySuggestion(prop.id, value)
        }
        view?.close()
    }

    override fun onPropertyChanged(property: DictationProperty) {
        // Analytics are tracked before the save. A priority whose data is not PriorityData reports
        // 0, and a due date of 0L or non-millisecond data counts as cleared.
        runBlocking {
            when (property.type) {
                DictationPropertyType.PRIORITY -> {
                    val value = (property.data as? PriorityData)?.value?.value ?: 0
                    analytics2.track("priorityChanged", mapOf("priority" to value))
                }
                DictationPropertyType.DUE_DATE -> {
                    val value = (property.data as? MillisecondsUtcData)?.value ?: 0L
                    if (value == 0L) {
                        analytics2.track("dueDateCleared")
                    }
                    else {
                        analytics2.track("dueDateSet")
                    }

                }
                else -> {}
            }
            // A typed change takes the non-suggestion path, so the suggestion list is refreshed
            // afterwards.
            savePropertyChange(property, false)
        }
    }

    override fun onPropertySuggestionSelected(property: DictationProperty) {
        runBlocking {
            // Passing true records "" for this property and skips showing suggestions again.
            savePropertyChange(property, true)
        }
    }

    private fun savePropertyChange(property: DictationProperty, fromSuggestionSelection: Boolean) {
        runBlocking {
            // A read-only screen rejects the change before anything is recorded or applied.
            if (readOnly) {
                view?.showUnexpectedError()
                return@runBlocking
            }
            if (fromSuggestionSelection) {
                // selected suggestions record an empty value
                changedProperties[property.type] = ""
            } else {
                val newDictationPropertyValue = (property.data as? TextData)?.value
                // A locked property only rejects non-empty text. Empty text or non-text data falls
                // through and is applied, which is how onRemoveBarcodeClick can clear a locked
                // barcode.
                if (property.isLocked) {
                    if (newDictationPropertyValue?.isNotEmpty() == true) {
                        view?.showUnexpectedError()
                        return@runBlocking
                    }
                }
                // Non-text data yields null, which is recorded as "".
                changedProperties[property.type] = newDictationPropertyValue ?: ""
            }

            // The use case returns the updated dictation, and later reads all use this new copy.
            dictationWorkingCopy = applyDictationPropertyChange(dictationWorkingCopy, property)
            logger.i("Property $property changed. Updated dictation: $dictationWorkingCopy")
            showProperties()
            // This is always false when no mandatory field exists. Trace: the fields become
            // complete, so the toast shows and the flag is set. A field is then emptied, so the
            // flag resets. The fields are completed again, so the toast shows again.
            val allMandatoryFieldsFilled = mandatoryFieldExist
                && getEmptyMandatoryFieldList(dictationWorkingCopy).isEmpty()
            if (allMandatoryFieldsFilled && !toastAldreadyShowed) {
                view?.showAllMandatoryFieldsFilledToast()
                toastAldreadyShowed = true
            } else if (!allMandatoryFieldsFilled) {
                toastAldreadyShowed = false
            }
            if (!fromSuggestionSelection) {
                showPropertySuggestions(property)
            }
        }
    }

    private fun showPropertySuggestions(property: DictationProperty) {

        // Looks up the current version of the property across all groups. first throws if the type
        // is not in the list, so callers must pass a type that the working copy exposes.
        val realPropertyData = getDictationPropertyList(dictationWorkingCopy).values.flatten().first {
            it.type == property.type
        }

        // Only text properties get suggestions. For other types selectedPropertyValue is left as
        // it was.
        if (realPropertyData.data is TextData) {
            val textInput = (realPropertyData.data as TextData).value
            // Keeps stored suggestions that contain the input, ignoring case, but drops exact
            // matches. With input "ab" and stored ["Abc", "AB", "xab"], the result is ["Abc",
            // "xab"]. Empty input keeps every non-empty suggestion.
            val suggestions = propertySuggestionsRepository.getPropertySuggestions(realPropertyData.type.id).asSequence()
                .filter { suggestion ->
                    suggestion.contains(textInput, true)
                }
                .filter { suggestion ->
                    !suggestion.equals(textInput, true)

                }
            // Remembers the property and its candidates so the view can later replace the values
            // or set the chosen one.
            selectedPropertyValue = SelectedPropertyValue(realPropertyData, suggestions.toList())
            view?.showPropertySuggestions(realPropertyData, suggestions.toList())
        }
    }

    override suspend fun getSelectedPropertyValue(): SelectedPropertyValue? = selectedPropertyValue

    override fun setAllDataValues(dataValues: List<String>) {
        // Does nothing when no property is currently selected.
        val selected = selectedPropertyValue ?: return
        selected.dataValues = dataValues
        view?.showPropertySuggestions(selected.property, dataValues)
    }

    override fun onPropertyValueChanged(property: DictationProperty, value: String) {
        // Goes through the suggestion-selection path, so the change records "" and does not reopen
        // suggestions.
        onPropertySuggestionSelected(property.updateData(TextData(value)))
    }

    override fun setSelectedDataValue(value: String) {
        selectedPropertyValue?.selectedDataValue = value
    }

    override fun onPropertyValueSelected() {
        logger.i("Suggestion ${selectedPropertyValue?.selectedDataValue} picked")
        // Clearing the selection makes later setSelectedDataValue and setAllDataValues calls
        // no-ops until suggestions are shown again.
        selectedPropertyValue = null
    }

    override fun onPropertyFocus(property: DictationProperty) {
        showPropertySuggestions(property)
    }

    override fun onScanBarcodeClick() {

        logger.i("Qr code scanner")

        // Searches only the PROPERTIES group. A dictation without a barcode property is treated as
        // unlocked.
        val barCode = getDictationPropertyList(dictationWorkingCopy)[GetDictationPropertyList.DictationPropertyGroup.PROPERTIES]?.firstOrNull {
            it.type == DictationPropertyType.BARCODE
        }
        if (!readOnly
            && (barCode == null || !barCode.isLocked)) {
            view?.showBarcodeScanner()
        } else {
            view?.showUnexpectedError()
        }
    }

    override fun onBarcodeScanned(barcode: String) {
        // Routed through onPropertyChanged, so the scanned value passes the same read-only and
        // lock checks as a typed one.
        onPropertyChanged(DictationProperty(DictationPropertyType.BARCODE, TextData(barcode)))
    }

    override fun onRemoveBarcodeClick() {
        // Empty text clears the barcode, and it passes the lock check because that check only
        // rejects non-empty text.
        onPropertyChanged(DictationProperty(DictationPropertyType.BARCODE, TextData("")))
    }

    override fun onScanQrCodeClick() {
        logger.i("Qr code scanner clicked")
        if (readOnly) {
            logger.i("Qr code scanner clicked but read only")
            view?.showUnexpectedError()
            return
        }
        analytics.valviTroQrCodeScanClicked()
        view?.showQrCodeScanner()
    }

    override fun onQrCodeScanned(qrCode: String) {
        launch {

            val parseResult = parseActionLink(qrCode)
            // Any parse result other than a new-dictation link counts as a failed scan, and the
            // working copy stays unchanged.
            if (parseResult !is ParseActionLink.Output.NewDictation) {
                analytics.valviTroQrCodeScanned(success = false)
                view?.showNoSupportedPropertiesFoundError()
                return@launch
            }

            val applyResult = applyQueryPropertiesToDictation(
                dictation = dictationWorkingCopy,
                params = parseResult.params
            )

            // When locked properties are skipped, the partly applied dictation is still adopted
            // and counted as a successful scan. NoPropertyFound keeps the previous copy.
            when (applyResult) {
                is ApplyQueryPropertiesToDictation.Output.LockedPropertiesSkipped -> {
                    dictationWorkingCopy = applyResult.dictation
                    analytics.valviTroQrCodeScanned(success = true)
                    view?.showLockedPropertiesExistError()
                }
                is ApplyQueryPropertiesToDictation.Output.NoPropertyFound -> {
                    analytics.valviTroQrCodeScanned(success = false)
                    view?.showNoSupportedPropertiesFoundError()
                }
                is ApplyQueryPropertiesToDictation.Output.Success -> {
                    dictationWorkingCopy = applyResult.dictation
                    analytics.valviTroQrCodeScanned(success = true)
                    view?.showPropertiesAppliedMessage()
                }
            }
            // Redraws with reloadData set to true after every outcome, including the ones that
            // failed.
            showProperties(true)
        }
    }

    override fun onAddImageFromCameraClick() {
        if (readOnly) {
            view?.showUnexpectedError()
            return
        }
        // The source is recorded before the limit check, so it stays set even when the limit
        // blocks the camera.
        lastAttachmentSource = AttachmentSource.CAMERA
        launch {
            // Counts against the cached allAttachments. Attachments added since the last
            // showProperties call are not included.
            val imageLimitOutput = checkImageAttachmentLimit(allAttachments)
            if (imageLimitOutput is CheckImageAttachmentLimit.Output.LimitReached) {
                view?.showAttachmentLimitExceededMessage(listOf(imageLimitOutput.attachmentLimit))
                return@launch
            }
            view?.showCameraForAddingImage()
        }
    }

    override fun onAddImageFromGalleryClick() {
        if (readOnly) {
            view?.showUnexpectedError()
            return
        }
        lastAttachmentSource = AttachmentSource.FILES
        launch {
            val imageLimitOutput = checkImageAttachmentLimit(allAttachments)
            if (imageLimitOutput is CheckImageAttachmentLimit.Output.LimitReached) {
                view?.showAttachmentLimitExceededMessage(listOf(imageLimitOutput.attachmentLimit))
                return@launch
            }
            // Restricts the gallery to the image MIME type. The second argument is passed as null.
            view?.showGallery(listOf(GetAvailableAddAttachmentOptions.imageMime), null)
        }
    }

    override fun onAddVideoFromGalleryClick() {
        if (readOnly) {
            view?.showUnexpectedError()
            return
        }
        lastAttachmentSource = AttachmentSource.FILES
        launch {
            val videoLimitOutput = checkVideoAttachmentLimit(allAttachments)
            if (videoLimitOutput is CheckVideoAttachmentLimit.Output.LimitReached) {
                view?.showAttachmentLimitExceededMessage(listOf(videoLimitOutput.attachmentLimit))
                return@launch
            }
            view?.showGallery(listOf(GetAvailableAddAttachmentOptions.videoMime), null)
        }
    }

    override fun onAddVideoFromCameraClick() {
        if (readOnly) {
            view?.showUnexpectedError()
            return
        }
        lastAttachmentSource = AttachmentSource.CAMERA
        launch {
            val videoLimitOutput = checkVideoAttachmentLimit(allAttachments)
            if (videoLimitOutput is CheckVideoAttachmentLimit.Output.LimitReached) {
                view?.showAttachmentLimitExceededMessage(listOf(videoLimitOutput.attachmentLimit))
                return@launch
            }
            view?.showCameraForAddingVideo()
        }
    }

    // The label is the source string sent with attachment analytics.
    private enum class AttachmentSource(val label: String) {
        CAMERA("camera"),
        FILES("files")
    }

    // Gathers everything one redraw needs. Sending is allowed when no mandatory field is empty,
    // and add-attachment options are empty in read-only mode.
    private suspend fun showProperties(reloadData: Boolean = false) {
        // Overwrites the cached attachment list that the limit checks read.
        allAttachments = sortAttachmentFiles(getAttachmentFiles(dictationWorkingCopy))

        val props = getDictationPropertyList(dictationWorkingCopy)
        val canBeSend = getEmptyMandatoryFieldList(dictationWorkingCopy).isEmpty()
        val availableAddAttachments = if (readOnly) {
            listOf()
        } else {
            getAvailableAddAttachmentOptions(allAttachments)
        }

        view?.showProperties(props, allAttachments, readOnly, mandatoryFieldExist, canBeSend, reloadData, availableAddAttachments)
    }


    // The type check runs at once. Creating the attachment and tracking it happen in a launched
    // coroutine.
    override fun onNewAttachmentSelected(file: File) {
        if (readOnly) {
            view?.showUnexpectedError()
            return
        }
        val supportOutput = checkAttachmentFileIsSupported(file)
        when (supportOutput) {
            is CheckAttachmentFileIsSupported.Output.Supported -> {
                launch {
                    // If creation fails, the private createAttachment returns null, the MIME type
                    // becomes "" and the analytics calls below still fire with an empty type.
                    val mimeType = createAttachment(file)?.attachment?.mimeType ?: ""
                    val mimeSuperType = getMimeSuperType(mimeType)
                    // Falls back to "" when no add button was pressed before this file arrived.
                    val source = lastAttachmentSource?.label.orEmpty()
                    analytics.attachmentsAdded(mimeSuperType, count = 1, source)
                    analytics2.track("attachmentsAdded", mapOf(
                        "types" to mimeSuperType,
                        "count" to 1
                    ))

                }
            }
            is CheckAttachmentFileIsSupported.Output.NotSupported -> {
                view?.showUnsupportedAttachmentType(supportOutput.contentType, supportOutput.supportedMimeTypes)
            }
        }
    }

    override fun addAttachmentFile(path: String?) {
        // A null path is reported as a file system error rather than passed on.
        if (path == null) {
            onFileSystemError()
            return
        }
        onNewAttachmentSelected(JvmFile(java.io.File(path)))
    }

    override fun onFileSystemError() {
        view?.showFileSystemError()
    }

    // This call has three arguments, so it goes to the use case property's invoke and not back
    // into this one-argument function. On success the screen is refreshed before the new file is
    // returned.
    private suspend fun createAttachment(file: File): AttachmentFile? {
        val output = createAttachment(dictationWorkingCopy.id, file, DictationFileCategory.ATTACHMENT)
        if (output is CreateAttachment.Output.Success) {
            showProperties()
            return output.attachmentFile
        } else {
            // Only FileSystemError gets its own message. Every other non-success output shows the
            // generic error.
            if (output == CreateAttachment.Output.FileSystemError) {
                view?.showFileSystemError()
            } else {
                view?.showUnexpectedError()
            }
            return null
        }
    }

    override fun onOpenAttachmentClick(attachment: AttachmentFile) {
        // Transcriptions are tracked as transcript views. Every other category is tracked with its
        // MIME super type.
        if (attachment.attachment.category == DictationFileCategory.TRANSCRIPTION) {
            analytics2.track("transcriptViewed")
        } else {
            analytics2.track("attachmentViewed", mapOf(
                "type" to getMimeSuperType(attachment.attachment.mimeType)
            ))
        }
        
        // The loading indicator covers the preview fetch, and a null preview file shows the
        // generic error.
        launch {
            view?.showLoadingIndicator()
            val attachmentFile = getAttachmentFileForPreview(attachment)
            view?.hideLoadingIndicator()
            if (attachmentFile == null) {
                view?.showUnexpectedError()
                return@launch
            }
            view?.showAttachmentPreview(attachmentFile)
        }
        view?.hideLoadingIndicator()
    }

    // Takes the text before the first slash and lowercases it. "image/JPEG" gives "image", "video"
    // with no slash stays "video", and "" gives "".
    private fun getMimeSuperType(mime: String) = mime.split("/").firstOrNull()?.lowercase().orEmpty()

    override fun onRemoveAttachmentClick(attachment: AttachmentFile) {
        if (readOnly) {
            view?.showUnexpectedError()
            return
        }
        view?.showLoadingIndicator()

        // The removal is tracked before the delete result is known, so failed deletions are
        // counted too.
        analytics2.track("attachmentRemoved", mapOf(
            "type" to getMimeSuperType(attachment.attachment.mimeType)
        ))

        launch {
            val deleteOutput = deleteAttachment(attachment.attachment)
            view?.hideLoadingIndicator()
            // Success refreshes the attachments and redraws the screen. A file system error leaves
            // the screen as it was, with only the loading indicator hidden.
            when (deleteOutput) {
                DeleteAttachment.Output.Success -> {
                    allAttachments = sortAttachmentFiles(getAttachmentFiles(dictationWorkingCopy))
                    showProperties()
                }
                DeleteAttachment.Output.FileSystemError -> {
                    view?.showFileSystemError()
                }
            }
        }

    }

    override fun onAttachView(view: ValviTroContract.View) {
        launch {
            // Decorates the view only when a current user with a service exists.
            val user = getCurrentUser()
            user?.service?.let {
                view.decorateForService(it)
            }

            // Yields false on a read-only screen or when no property is mandatory. It is true only
            // when the screen is editable and some property is mandatory.
            mandatoryFieldExist = getDictationPropertyList(dictationWorkingCopy).values
                .flatten()
                .firstOrNull { it.isMandatory }
                ?.let {
                    !readOnly
                } ?: false

            // If every mandatory field is already filled on open, the flag is pre-set so the first
            // edit does not show the toast.
            if (mandatoryFieldExist && getEmptyMandatoryFieldList(dictationWorkingCopy).isEmpty()) {
                toastAldreadyShowed = true
            }
            if (readOnly) {
                view.hideQrCodeScannerButton()
            } else {
                view.showQrCodeScannerButton()
            }

            // The first redraw happens only after mandatoryFieldExist is known, because
            // showProperties passes it to the view.
            showProperties()
        }
    }

    override fun onPropertySuggestionDeleteClick(property: DictationProperty, text: String) {
        // The deleted text is removed from the repository and the list is rebuilt from the current
        // value, so it disappears from the view.
        propertySuggestionsRepository.deletePropertySuggestion(property.type.id, text)
        showPropertySuggestions(property)
    }

    override fun cancelChildJobs() {
        // Cancels the coroutines started with launch here, such as pending scans, attachment
        // creation or previews.
        mainContextScope.cancelChildJobs()
    }
}
