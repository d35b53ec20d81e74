package valvitro

import torleza.entity.AttachmentFile
import valvitro.entity.AddAttachmentOption
import valvitro.entity.AttachmentLimit
import valvitro.entity.DictationProperty
import valvitro.entity.SelectedPropertyValue
import valvitro.usecase.GetDictationPropertyList
import login.entity.Service
import util.io.File
import util.presentation.BasePresenter
import util.presentation.BaseView

/**
 * MVP contract for the dictation properties screen; the presenter drives the view only through
 * these calls.
 */
interface ValviTroContract {
    interface View : BaseView {

        fun showLoadingIndicator()

        fun hideLoadingIndicator()

        /**
         * Properties arrive grouped; reloadData defaults to false, and readOnly, the mandatory
         * flags and attachmentOptions decide which edits and add buttons the screen offers.
         */
        fun showProperties(
            properties: Map<GetDictationPropertyList.DictationPropertyGroup, List<DictationProperty>>,
            attachmentFiles: List<AttachmentFile>,
            readOnly: Boolean,
            mandatoryFieldExist: Boolean,
            isAllMandatoryFieldsFilled: Boolean,
            reloadData: Boolean = false,
            attachmentOptions: List<AddAttachmentOption>
        )

        /**
         * Reports a picked attachment whose type is not in supportedMimeTypes, listing the
         * accepted types.
         */
        fun showUnsupportedAttachmentType(
            selectedType: String,
            supportedMimeTypes: List<String>
        )

        fun showQrCodeScannerButton()

        fun hideQrCodeScannerButton()

        /**
         * attachmentLimit is optional; null means no per-type limit is passed to the gallery.
         */
        fun showGallery(mimeType: List<String>, attachmentLimit: AttachmentLimit? = null)

        fun showQrCodeScanner()

        fun showCameraForAddingImage()

        fun showCameraForAddingVideo()

        fun showAttachmentPreview(attachment: AttachmentFile)

        fun showBarcodeScanner()

        fun showPropertySuggestions(
            property: DictationProperty,
            suggestions: List<String>
        )

        fun showPropertiesAppliedMessage()

        fun showLockedPropertiesExistError()

        fun showFileSystemError()

        fun showAllMandatoryFieldsFilledToast()

        fun showUnexpectedError()

        /**
         * Receives every limit that was exceeded, so image and video limits can be reported
         * together.
         */
        fun showAttachmentLimitExceededMessage(attachmentLimits: List<AttachmentLimit>)

        fun close()

        fun showNoSupportedPropertiesFoundError()

        fun decorateForService(service: Service)
    }

    interface Presenter : BasePresenter<View> {
        fun onPropertyFocus(property: DictationProperty)

        fun onPropertyChanged(property: DictationProperty)

        fun onPropertySuggestionSelected(property: DictationProperty)

        /**
         * Removes the given suggestion text for this property rather than applying it.
         */
        fun onPropertySuggestionDeleteClick(
            property: DictationProperty,
            text: String
        )

        /**
         * Result of the scanner opened by showQrCodeScanner.
         */
        fun onQrCodeScanned(qrCode: String)

        fun onCloseClick()

        fun onNewAttachmentSelected(file: File)

        fun onOpenAttachmentClick(attachment: AttachmentFile)

        fun onRemoveAttachmentClick(attachment: AttachmentFile)

        fun onAddImageFromCameraClick()

        fun onAddImageFromGalleryClick()

        fun onAddVideoFromCameraClick()

        fun onAddVideoFromGalleryClick()

        fun onScanBarcodeClick()

        fun onScanQrCodeClick()

        /**
         * The value being picked for the property whose suggestions are shown; null while none are.
         */
        suspend fun getSelectedPropertyValue(): SelectedPropertyValue?

        /**
         * Offers these values (for instance a picked category's) as the shown property's suggestions.
         */
        fun setAllDataValues(dataValues: List<String>)

        /**
         * Gives the property the value picked from its suggestions.
         */
        fun onPropertyValueChanged(property: DictationProperty, value: String)

        fun setSelectedDataValue(value: String)

        /**
         * Ends the pick started when the suggestions were shown.
         */
        fun onPropertyValueSelected()

        fun onRemoveBarcodeClick()

        fun onBarcodeScanned(barcode: String)

        /**
         * Adds the file at this path (copied from the gallery or written by the camera) as an
         * attachment; a missing path is a file system error.
         */
        fun addAttachmentFile(path: String?)

        fun onFileSystemError()
    }
}
