/*
 * Shows a dictation's properties in a full-height bottom sheet and lets the user edit them, acting
 * as the view for a presenter built from the dictation held in the fragment's view model. The
 * presenter drives the screen through the View callbacks: the property list, snackbars, error
 * dialogs, the scanners, the camera and the gallery. User actions from the list adapter, the title
 * field, the suggestion popup and the scanner are passed back to that presenter. A dictation given
 * to newInstance reaches the view model through a shared companion field, and onCreateView builds
 * a new presenter each time that dictation changes. Picked or captured attachments arrive through
 * one result launcher and are copied into app storage before their path goes to the presenter.
 */
package com.philips.dictation.speechlive.properties

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ListPopupWindow
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.google.zxing.Result
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.LayoutValviTroBinding
import com.philips.dictation.speechlive.recorder.RecorderActivity
import com.philips.dictation.speechlive.recorder.RecorderViewModel
import com.philips.dictation.speechlive.speechtotext.SpeechToTextActivity
import com.philips.dictation.speechlive.speechtotext.SpeechToTextViewModel
import com.philips.dictation.speechlive.util.extensions.dpToPx
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.hideAnimation
import com.philips.dictation.speechlive.util.extensions.openCSVViewer
import com.philips.dictation.speechlive.util.extensions.openDOCViewer
import com.philips.dictation.speechlive.util.extensions.openDOCXViewer
import com.philips.dictation.speechlive.util.extensions.openPDFViewer
import com.philips.dictation.speechlive.util.extensions.openRTFViewer
import com.philips.dictation.speechlive.util.extensions.show
import com.philips.dictation.speechlive.util.extensions.showAnimation
import com.philips.dictation.speechlive.util.extensions.showSuccessSnackbar
import com.philips.dictation.speechlive.util.extensions.showWarningSnackbar
import com.philips.dictation.speechlive.util.text.RtfFileUtil
import torleza.entity.AttachmentFile
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import valvitro.ValviTroContract
import valvitro.entity.AddAttachmentOption
import valvitro.entity.AttachmentLimit
import valvitro.entity.AttachmentType
import valvitro.entity.DictationProperty
import valvitro.entity.DictationPropertySuggestionCategory
import valvitro.entity.DictationPropertyType
import valvitro.entity.MillisecondsUtcData
import valvitro.entity.TextData
import valvitro.usecase.GetDictationPropertyList
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login.entity.Service
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import timber.log.Timber
import util.appContext

/**
 * Bundle key under which newInstance stores the read-only flag and extractArguments reads it back;
 * a missing key reads as false.
 */
const val ARG_READ_ONLY = "ARG_READ_ONLY"

/**
 * Serves as the presenter's view, the adapter's communicator, the scanner's decode and error
 * callback and the click listener for its two header buttons, so most methods here are entry
 * points called from one of those sides rather than from each other.
 */
class ValviTroFragment : BottomSheetDialogFragment(), ValviTroContract.View, ValviTroAdapter.ValviTroCommunicator, DecodeCallback, ErrorCallback, View.OnClickListener {
    /**
     * Set in onCreateView; the lazy scanner, the popup anchor and every view update read it, so
     * none of them may run before the view exists.
     */
    private lateinit var binding: LayoutValviTroBinding

    /**
     * Built in onViewCreated; showProperties, the popup position lookup and the due-date refreshes
     * all go through it.
     */
    private lateinit var adapter: ValviTroAdapter

    /**
     * Shared with the host activity; onDestroy checks whether either of these holds a dictation to
     * decide which activity presenter gets its view back.
     */
    private val recorderViewModel by activityViewModels<RecorderViewModel>()
    /**
     * Scoped to this fragment; holds the dictation and the presenter built from it, and almost
     * every presenter call here is a safe call on that nullable field, so calls made before a
     * dictation arrives do nothing.
     */
    private val viewModel by viewModels<ValviTroViewModel>()
    private val sttViewModel by activityViewModels<SpeechToTextViewModel>()

    /**
     * True only while showProperties writes the title, so the text watcher does not report that
     * text back as a user edit.
     */
    private var isTitleProgrammaticChange = false
    /**
     * Main-looper handler for the debounced title report; titleChangeRunnable holds the single
     * pending report so the next keystroke can cancel it.
     */
    private val titleChangeHandler = Handler(Looper.getMainLooper())
    private var titleChangeRunnable: Runnable? = null

    /**
     * Property whose suggestions are on screen; set by showPropertySuggestions and dereferenced
     * with !! by the popup callbacks, so those callbacks require an earlier suggestion request.
     */
    private var lastProperty: DictationProperty? = null
    /**
     * Adapter position of lastProperty, found in showItemPopup; -1 until then, and negative when
     * the property has no row.
     */
    private var lastPropertiesPosition = -1

    private var readOnly: Boolean = false
    /**
     * Content URI of the camera output file, set in dispatchTakeAttachmentIntent; while it is
     * non-null the result handler can fall back to currentAttachmentPath when a capture returns no
     * data.
     */
    private var attachmentURI: Uri? = null
    /**
     * Absolute path of the last temp file createAttachmentFile made; this path, not the URI, is
     * what goes to the presenter after a capture.
     */
    private var currentAttachmentPath: String? = null

    /**
     * Created on first popup use; its callbacks write the picked suggestion into the row at
     * lastPropertiesPosition and report it to the presenter.
     */
    private val listPopupWindowAdapter: ListPopupWindowAdapter by lazy {
        ListPopupWindowAdapter(requireActivity(), object : ListPopupWindowAdapter.OnCustomClickListener {
            override fun onCategoryClick(category: DictationPropertySuggestionCategory) {
                lifecycleScope.launch {
                    // Nothing happens unless the presenter reports a selected property value; with
                    // one, the whole category's data values are handed to setAllDataValues.
                    val selectedPropertyValue = viewModel.presenter?.getSelectedPropertyValue()

                    selectedPropertyValue?.let {
                        val selectedCategoryDataValues = category.dataValues
                        viewModel.presenter?.setAllDataValues(selectedCategoryDataValues)
                    }
                }
            }

            override fun onSuggestionClick(suggestionValue: String?, categoryValue: String?) {
                lifecycleScope.launch {
                    val selectedPropertyValue = viewModel.presenter?.getSelectedPropertyValue()

                    selectedPropertyValue?.let {
                        // Without a category the suggestion applies directly; with one, matching
                        // categories first record it as their selected value, and then the same
                        // row update runs.
                        if (categoryValue.isNullOrEmpty()) {
                            // If the row is off screen, findViewHolderForAdapterPosition returns
                            // null, and then the popup stays open and the presenter is not told.
                            binding.recyclerView.findViewHolderForAdapterPosition(lastPropertiesPosition)?.let {
                                listPopupWindow.dismiss()
                                // The tag is set before setText so it is already on the field when
                                // that field's text listeners run for this change.
                                it.itemView.findViewById<EditText>(R.id.description)?.apply { tag = ValviTroAdapter.SUGGESTION; setText(suggestionValue) }
                                // Order to the presenter: the changed value, then the selected
                                // data value when it is non-null, then the selection event.
                                viewModel.presenter?.onPropertyValueChanged(lastProperty!!, suggestionValue.toString())
                                suggestionValue?.let {
                                    it1 -> viewModel.presenter?.setSelectedDataValue(it1)
                                }
                                viewModel.presenter?.onPropertyValueSelected()
                            }
                        }
                        else {
                            // categories is dereferenced with !!, so this branch needs a non-null
                            // category list; every category whose value matches gets the
                            // suggestion, not only the first.
                            for (category in selectedPropertyValue.categories!!) {
                                if (category.value==categoryValue){
                                    category.selectedDataValue=suggestionValue
                                }
                            }

                            binding.recyclerView.findViewHolderForAdapterPosition(lastPropertiesPosition)?.let {
                                listPopupWindow.dismiss()
                                it.itemView.findViewById<EditText>(R.id.description)?.apply { tag = ValviTroAdapter.SUGGESTION; setText(suggestionValue) }
                                viewModel.presenter?.onPropertyValueChanged(lastProperty!!, suggestionValue.toString())
                                suggestionValue?.let {
                                    it1 -> viewModel.presenter?.setSelectedDataValue(it1)
                                }
                                viewModel.presenter?.onPropertyValueSelected()
                            }
                        }
                    }
                }
            }

            override fun onClickDeleteButton(text: String) {
                // Deletes this suggestion text for lastProperty through the presenter and closes
                // the popup; lastProperty must already be set.
                viewModel.presenter?.onPropertySuggestionDeleteClick(lastProperty!!, text)
                listPopupWindow.dismiss()
            }
        })
    }

    /**
     * Built on first use with the fragment's context; the adapter above supplies its rows.
     */
    private val listPopupWindow: ListPopupWindow by lazy {
        ListPopupWindow(requireContext()).apply {
            // Screen width minus 20 dp on each side, with the popup shifted 20 dp right, so the
            // side margins are equal; e.g. a 1080 px wide screen where dpToPx gives 55 for 20
            // yields a width of 970 px and an offset of 55 px.
            val marginHorizontal = Resources.getSystem().displayMetrics.widthPixels - dpToPx(requireContext(), 20).toInt() * 2
            width = marginHorizontal
            horizontalOffset = dpToPx(requireContext(), 20).toInt()
            setAdapter(listPopupWindowAdapter)
            setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.suggestions_popup_background))
        }
    }

    /**
     * Which kind of scan the shared scanner is running; set just before each preview starts and
     * read in onDecoded to route the decoded text.
     */
    private var activeCodeScanner = ActiveCodeScanner.BARCODE

    /**
     * Built on first use because it needs binding.scannerView; it uses the back camera, accepts
     * every format, stops after one result in single scan mode and reports to this fragment's
     * onDecoded and onError.
     */
    private val codeScanner: CodeScanner by lazy {
        CodeScanner(requireContext(), binding.scannerView).apply {
            camera = CodeScanner.CAMERA_BACK
            formats = CodeScanner.ALL_FORMATS
            autoFocusMode = AutoFocusMode.SAFE
            scanMode = ScanMode.SINGLE
            isAutoFocusEnabled = true
            isFlashEnabled = false
            decodeCallback = this@ValviTroFragment
            errorCallback = this@ValviTroFragment
        }
    }

    /**
     * The lazy block calls show(), so the first access both builds and opens the dialog; later
     * accesses open it again only when the isShowing check finds it closed.
     */
    private val unexpectedErrorDialog: MaterialDialog by lazy {
        MaterialDialog(requireContext()).apply {
            title(R.string.general_error)
            message(R.string.general_error_message)
            positiveButton(R.string.general_ok)
            show()
        }
    }

    /**
     * Same build-and-show on first access; its message is filled in on each call to
     * showUnsupportedAttachmentType.
     */
    private val unsupportedAttachmentTypeErrorDialog: MaterialDialog by lazy {
        MaterialDialog(requireContext()).apply {
            title(R.string.general_error)
            positiveButton(R.string.general_ok)
            show()
        }
    }

    /**
     * Same build-and-show on first access, with a fixed file system error message.
     */
    private val fileSystemErrorDialog: MaterialDialog by lazy {
        MaterialDialog(requireContext()).apply {
            title(R.string.general_error)
            message(R.string.file_system_error_message)
            positiveButton(R.string.general_ok)
            show()
        }
    }

    /**
     * Registered in a property initializer, which meets the AndroidX rule that result launchers
     * are registered before the fragment is created; this one launcher serves both gallery picks
     * and camera captures.
     */
    private val attachmentResultLauncher: ActivityResultLauncher<Intent> = initResultAttachmentLauncher()

    override fun onDestroy() {
        // In edit mode, the recorder or speech-to-text presenter gets the host activity back as
        // its view when that view model holds a dictation; the casts require the host to be the
        // matching activity type, or they throw.
        if (!readOnly) {
            if (recorderViewModel.dictation.value != null) {
                recorderViewModel.presenter?.attachView(requireActivity() as RecorderActivity)
            }

            if (sttViewModel.dictation.value != null) {
                sttViewModel.presenter?.attachView(requireActivity() as SpeechToTextActivity)
            }
        }

        super.onDestroy()
    }

    /**
     * Looks the sheet up in the show listener, where the dialog's content is in place, stretches
     * it to the parent's height and sets it expanded; if the sheet view is not found the dialog
     * keeps its default behaviour.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)

        dialog.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)

            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)

                setupFullHeight(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        return dialog
    }

    /**
     * Changes only the height of the existing layout params and assigns them back so the view
     * picks up the change.
     */
    @Suppress("Deprecation")
    private fun setupFullHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Arguments are read before the observer is registered, so the presenter is built with the
        // correct readOnly value.
        extractArguments()

        // Only a non-null dictation from newInstance is pushed into the view model; the static
        // value stays set after this, so a later view creation pushes the same dictation again.
        tempDictation?.let { viewModel.dictation.value = it }

        // Each emitted dictation gets a fresh presenter from the app's component registry, which
        // then attaches this fragment as its view; a null emission fails on the !!.
        viewModel.dictation.observe(viewLifecycleOwner) { dictation ->
            val presenter = SpeechLiveApp.componentRegistry.valviTroPresenter(dictation!!, readOnly)

            viewModel.presenter = presenter
            viewModel.presenter?.attachView(this)
        }

        binding = LayoutValviTroBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before the presenter calls showProperties, which hands its data
        // to the adapter.
        initAdapter()
        initClickListeners()

        // Keeps layout changes inside the root from animating the parent hierarchy as well.
        binding.root.layoutTransition.setAnimateParentHierarchy(false)

        binding.title.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) = Unit

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Programmatic writes from showProperties are skipped; for typing, each change
                // cancels the pending report and posts a new one, so typing three letters within
                // 200 ms sends a single TITLE change holding all three.
                if (!isTitleProgrammaticChange) {
                    titleChangeRunnable?.let { titleChangeHandler.removeCallbacks(it) }

                    // Debounce title edits before reporting them
                    titleChangeRunnable = object : Runnable {
                        override fun run() {
                            // A null text is sent as an empty title.
                            viewModel.presenter?.onPropertyChanged(DictationProperty(DictationPropertyType.TITLE, TextData(text?.toString().orEmpty())))
                        }
                    }

                    // The delay is 200 ms after the last change; the report runs on the main
                    // looper.
                    titleChangeHandler.postDelayed(titleChangeRunnable!!, 200)
                }
            }
        })
    }

    override fun close() {
        // Called by the presenter when the sheet should close.
        Timber.d("close")
        dismiss()
    }

    override fun onDestroyView() {
        // Only a visible scanner is released here.
        if (binding.scannerView.isVisible) {
            codeScanner.releaseResources()
        }

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Back first closes an open scanner, stopping and releasing the camera, and otherwise the
        // image preview; returning true consumes the key, and false lets the dialog handle back as
        // usual.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if (binding.scannerView.isVisible) {
                    Timber.d("Hide bar code scanner when on back clicked")
                    binding.scannerView.hide()
                    codeScanner.stopPreview()
                    codeScanner.releaseResources()
                    true
                } else if (binding.imagePreviewView.isVisible) {
                    binding.imagePreviewView.hide()
                    true
                } else false
            } else false
        }
    }

    override fun hideLoadingIndicator() {
        Timber.d("hideLoadingIndicator")

        binding.progressBar.hideAnimation()
    }

    override fun showGallery(mimeType: List<String>, attachmentLimit: AttachmentLimit?) {
        // A non-null limit only adds a warning naming that limit; the gallery still opens
        // afterwards.
        attachmentLimit?.let {
            val stringResId = when (it.attachmentType) {
                AttachmentType.IMAGE -> R.string.attachment_limit_reached_photo
                AttachmentType.VIDEO -> R.string.attachment_limit_reached_video
            }

            // Snackbars are attached to the dialog window's decor view so they appear over the
            // sheet; nothing is shown when the dialog or its window is null.
            dialog?.window?.let { listWindow -> requireContext().showWarningSnackbar(listWindow.decorView, getString(stringResId, it.limit)) }
        }

        openGallery(mimeType)
    }

    private fun openGallery(mimeType: List<String>) {
        // The picker's type is narrowed by getMimeType before launch.
        val mimeTypeString = getMimeType(mimeType)
        val selectPictureIntent = Intent().apply {
            type = mimeTypeString
            action = Intent.ACTION_GET_CONTENT
        }

        // The app-wide attachmentAuthentication flag is set before the picker opens.
        SpeechLiveApp.attachmentAuthentication = true
        attachmentResultLauncher.launch(selectPictureIntent)
    }

    override fun showUnsupportedAttachmentType(selectedType: String, supportedMimeTypes: List<String>) {
        Timber.d("showUnsupportedAttachmentType")

        unsupportedAttachmentTypeErrorDialog.message(
                R.string.unsupported_attachment_type_error,
                text = context?.getString(R.string.unsupported_attachment_type_error, selectedType, TextUtils.join(", ", supportedMimeTypes))
        )

        if (!unsupportedAttachmentTypeErrorDialog.isShowing) {
            unsupportedAttachmentTypeErrorDialog.show()
        }
    }

    override fun showAttachmentLimitExceededMessage(attachmentLimits: List<AttachmentLimit>) {
        Timber.d("showAttachmentLimitExceededMessage")

        // With several limits, the image and video texts are joined into one snackbar; a type
        // missing from the list is formatted with null, and a repeated type keeps its last limit.
        // A one-entry list uses just its own text, and an empty list fails at index 0.
        if (attachmentLimits.size > 1) {
            var imageLimit: Int? = null
            var videoLimit: Int? = null

            attachmentLimits.forEach {
                when (it.attachmentType) {
                    AttachmentType.IMAGE -> imageLimit =  it.limit
                    AttachmentType.VIDEO -> videoLimit =  it.limit
                }
            }

            val message = "${context?.getString(R.string.attachment_limit_reached_photo, imageLimit)} ${context?.getString(R.string.attachment_limit_reached_video, videoLimit)}"
            dialog?.window?.let { listWindow -> requireContext().showWarningSnackbar(listWindow.decorView, message) }
        } else {
            val attachment = attachmentLimits[0]

            val stringResId = when (attachment.attachmentType) {
                AttachmentType.IMAGE -> R.string.attachment_limit_reached_photo
                AttachmentType.VIDEO -> R.string.attachment_limit_reached_video
            }

            dialog?.window?.let { listWindow -> requireContext().showWarningSnackbar(listWindow.decorView, getString(stringResId, attachment.limit)) }
        }
    }

    override fun showAllMandatoryFieldsFilledToast(){
        dialog?.window?.let { window -> requireContext().showSuccessSnackbar(window.decorView, getString(R.string.all_mandatory_fiels_are_filled_toast_message)) }
    }

    override fun showLockedPropertiesExistError() {
        dialog?.window?.let { window -> requireContext().showWarningSnackbar(window.decorView, getString(R.string.qr_scan_locked_properties_toast_message)) }
    }

    override fun showNoSupportedPropertiesFoundError() {
        dialog?.window?.let { window -> requireContext().showWarningSnackbar(window.decorView, getString(R.string.qr_scan_no_supported_properties_toast_message)) }
    }

    override fun showPropertiesAppliedMessage() {
        dialog?.window?.let { window -> requireContext().showWarningSnackbar(window.decorView, getString(R.string.qr_scan_properties_applied_toast_message)) }
    }

    override fun showQrCodeScannerButton() {
        binding.ivQrcodeScanner.show()
    }

    override fun hideQrCodeScannerButton() {
        binding.ivQrcodeScanner.hide()
    }

    /**
     * Asks for camera permission through Dexter: granted starts an image capture into a new temp
     * file, denied shows a snackbar with a settings button, and a rationale request goes straight
     * on to the system prompt.
     */
    override fun showCameraForAddingImage() {
        Timber.d("showCameraForAddingImage")

        Dexter.withContext(requireContext())
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        dispatchTakeAttachmentIntent(MediaStore.ACTION_IMAGE_CAPTURE, "image")
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        view?.let {
                            SnackbarOnDeniedPermissionListener.Builder.with(it, "Camera access is needed")
                                    .withOpenSettingsButton("Settings").build().onPermissionDenied(response)
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                        token?.continuePermissionRequest()
                    }
                }).check()
    }

    /**
     * Same permission flow as for images, but the capture action is video and the temp file is an
     * MP4.
     */
    override fun showCameraForAddingVideo() {
        Timber.d("showCameraForAddingImage")

        Dexter.withContext(requireContext())
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        dispatchTakeAttachmentIntent(MediaStore.ACTION_VIDEO_CAPTURE, "video")
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        view?.let {
                            SnackbarOnDeniedPermissionListener.Builder.with(it, "Camera access is needed")
                                    .withOpenSettingsButton("Settings").build().onPermissionDenied(response)
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                        token?.continuePermissionRequest()
                    }
                }).check()
    }

    override fun showBarcodeScanner() {
        Timber.d("showBarcodeScanner")

        // The mode is stored before the preview starts, so onDecoded passes the text to
        // onBarcodeScanned; the scanner itself reads all formats either way.
        activeCodeScanner = ActiveCodeScanner.BARCODE

        binding.scannerView.show()
        codeScanner.startPreview()
    }

    override fun showQrCodeScanner() {
        Timber.d("showQRCodeScanner")

        // Same shared scanner; only the routing of the decoded text to onQrCodeScanned differs.
        activeCodeScanner = ActiveCodeScanner.QRCODE

        binding.scannerView.show()
        codeScanner.startPreview()
    }

    override fun showPropertySuggestions(property: DictationProperty, suggestions: List<String>) {
        // Stored first because showItemPopup and the popup callbacks read lastProperty.
        lastProperty = property

        showItemPopup(suggestions)
    }

    override fun decorateForService(service: Service) {
        // Stores the service in the app-wide currentUserService field; nothing on this screen is
        // redrawn here.
        SpeechLiveApp.currentUserService = service
    }

    override fun showFileSystemError() {
        Timber.d("showFileSystemError")

        if (!fileSystemErrorDialog.isShowing) {
            fileSystemErrorDialog.show()
        }
    }

    override fun showLoadingIndicator() {
        Timber.d("showLoadingIndicator")

        binding.progressBar.showAnimation()
    }

    override fun showProperties(properties: Map<GetDictationPropertyList.DictationPropertyGroup, List<DictationProperty>>, attachmentFiles: List<AttachmentFile>, readOnly: Boolean, mandatoryFieldExist: Boolean, isAllMandatoryFieldsFilled: Boolean, reloadData: Boolean, attachmentOptions: List<AddAttachmentOption>) {
        Timber.d("showProperties")

        // The title is written under the programmatic flag, the hint and enabled state follow
        // readOnly, and only then is the flag cleared and everything else handed to the adapter.
        isTitleProgrammaticChange = true

        // Takes the first property of the TITLE group and casts its data to TextData; a missing
        // group gives an empty title, while an empty group or another data type throws.
        val title = properties[GetDictationPropertyList.DictationPropertyGroup.TITLE]?.let { (it[0].data as TextData).value } ?: ""

        binding.title.setText(title)
        // Puts the cursor after the last character.
        binding.title.setSelection(title.length)

        if (readOnly) {
            binding.title.hint = context?.getString(R.string.general_no_title_set)
            binding.title.isEnabled = false
        } else {
            binding.title.hint = context?.getString(R.string.general_add_a_title)
            binding.title.isEnabled = true
        }

        isTitleProgrammaticChange = false

        adapter.setupData(properties, attachmentFiles, readOnly, mandatoryFieldExist, isAllMandatoryFieldsFilled, reloadData, attachmentOptions)
    }

    override fun showAttachmentPreview(attachment: AttachmentFile) {
        Timber.d("showAttachmentPreview")

        val mimeType = attachment.attachment.mimeType
        // Branch order matters: any image or video subtype is matched by prefix before the exact
        // text and document types are checked, and unmatched types are only logged.
        when {
            mimeType.startsWith("image") -> {
                // Images open in the in-sheet preview, which the back key in onResume closes.
                binding.imagePreviewView.showImage(attachment.file, attachment.file.name)
            }
            mimeType.startsWith("video") -> {
                VideoPreviewActivity.start(requireActivity(), attachment.file.absolutePath)
            }
            mimeType == "text/plain" || mimeType == "text/html" || mimeType == "text/markdown" -> {
                previewOnWebView(attachment)
            }
            mimeType == "application/rtf" -> {
                val rtfFile = File(attachment.file.absolutePath)
                // An application/rtf file whose content RtfFileUtil does not accept is shown as
                // text instead; a null answer from isRtf throws on the !!.
                if (RtfFileUtil().isRtf(rtfFile)!!) {
                    openRTFViewer(requireContext(), rtfFile)
                } else {
                    Timber.d("Fake RTF file detected, opening it as a plain TXT file.")
                    previewOnWebView(attachment)
                }
            }
            mimeType == "application/pdf" -> {
                openPDFViewer(requireContext(), File(attachment.file.absolutePath))
            }
            mimeType == "application/msword" -> {
                openDOCViewer(requireContext(), File(attachment.file.absolutePath))
            }
            mimeType == "text/csv" -> {
                openCSVViewer(requireContext(), File(attachment.file.absolutePath))
            }
            mimeType == "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> {
                openDOCXViewer(requireContext(), File(attachment.file.absolutePath))
            }
            else -> {
                Timber.i("Unhandled mime type: $mimeType")
            }
        }
    }

    private fun previewOnWebView(attachment: AttachmentFile) {
        // Reads the whole file as text and passes it to the preview, so a large attachment is
        // held in memory at once.
        HtmlPreviewFragment.newInstance(attachment.file.name, attachment.file.readText())
            .show(requireActivity().supportFragmentManager, "html_preview_fragment")
    }

    override fun showUnexpectedError() {
        Timber.d("showUnexpectedError")

        if (!unexpectedErrorDialog.isShowing) {
            unexpectedErrorDialog.show()
        }
    }

    override fun propertyChanged(property: DictationProperty) {
        viewModel.presenter?.onPropertyChanged(property)
    }

    override fun dueDateClicked(millis: Long) {
        Timber.d("dueDateClicked")

        // Zero is passed on as the new due date without opening any picker; any other value seeds
        // both pickers.
        if (millis == 0L) {
            viewModel.presenter?.onPropertyChanged(DictationProperty(DictationPropertyType.DUE_DATE, MillisecondsUtcData(millis, true)))
            adapter.notifyDataSetChanged()
        } else {
            // Date first, then time: the time picker is built and shown only after the date is
            // confirmed, and the property changes only after the time is confirmed, so cancelling
            // either step leaves the due date as it was.
            val datePicker = getDatePicker(millis)
            datePicker.addOnPositiveButtonClickListener { date ->
                val timePicker = getTimePicker(millis)
                timePicker.addOnPositiveButtonClickListener {
                    val whichHour = timePicker.hour
                    val whichMinute = timePicker.minute
                    val timePair = Pair(whichHour, whichMinute)
                    // The picked day and the picked hour and minute are merged by
                    // getUTCForDateTime.
                    viewModel.presenter?.onPropertyChanged(DictationProperty(DictationPropertyType.DUE_DATE, getUTCForDateTime(date, timePair)))
                    // All rows are refreshed so the due-date row shows the new value.
                    adapter.notifyDataSetChanged()
                }
                timePicker.show(childFragmentManager, "time")
            }
            datePicker.show(childFragmentManager, "due date")
        }
    }

    override fun attachmentOptionClicked(option: AttachmentOption) {
        Timber.d("attachmentOptionClicked")

        lifecycleScope.launch(Dispatchers.Main) {
            // The selector dismisses itself from its own callback, so the variable is declared
            // first and captured by the lambda; the photo or video option and the chosen source
            // together pick one of four presenter calls.
            var selectorFragment: UploadAttachmentSelectorFragment? = null
            selectorFragment = UploadAttachmentSelectorFragment { subOption ->
                selectorFragment?.dismiss()
                when (subOption) {
                    AttachmentSubOption.GALLERY -> {
                        when (option) {
                            AttachmentOption.PHOTO -> viewModel.presenter?.onAddImageFromGalleryClick()
                            AttachmentOption.VIDEO -> viewModel.presenter?.onAddVideoFromGalleryClick()
                        }
                    }
                    AttachmentSubOption.CAMERA -> {
                        when (option) {
                            AttachmentOption.PHOTO -> viewModel.presenter?.onAddImageFromCameraClick()
                            AttachmentOption.VIDEO -> viewModel.presenter?.onAddVideoFromCameraClick()
                        }
                    }
                }
            }

            selectorFragment.show(childFragmentManager, "send_dictation_selector_fragment")
        }
    }

    override fun barcodeScannerClicked(barcodeRemoved: Boolean) {
        Timber.d("barcodeScannerClicked")

        // Without a barcode, camera permission is checked and a grant leads to onScanBarcodeClick;
        // with one, a confirmation dialog comes before onRemoveBarcodeClick, and cancel does
        // nothing.
        if (!barcodeRemoved) {
            Dexter.withContext(requireContext())
                    .withPermission(Manifest.permission.CAMERA)
                    .withListener(object : PermissionListener {
                        override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                            viewModel.presenter?.onScanBarcodeClick()
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                            view?.let {
                                SnackbarOnDeniedPermissionListener.Builder.with(it, "Camera access is needed to scan your barcode")
                                        .withOpenSettingsButton("Settings").build().onPermissionDenied(response)
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                            token?.continuePermissionRequest()
                        }
                    }).check()
        } else {
            lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    // The dialog is built only while the fragment still has a context.
                    if (context != null) {
                        MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme).apply {
                            setIcon(R.drawable.ic_barcode)
                            setTitle(R.string.general_clear_barcode_title)
                            setMessage(R.string.general_clear_barcode_message)
                            setNeutralButton(R.string.general_cancel) { _, _ -> }
                            setPositiveButton(R.string.general_confirm) { _, _ -> viewModel.presenter?.onRemoveBarcodeClick() }
                        }.show()
                    }
                }
            }
        }
    }

    override fun attachmentItemClick(attachmentFile: AttachmentFile) {
        Timber.d("attachmentItemClick")

        // Only attachment, transcription and summary files go to the presenter to open; other
        // categories are logged and ignored.
        when (attachmentFile.attachment.category) {
            DictationFileCategory.ATTACHMENT,
            DictationFileCategory.TRANSCRIPTION,
            DictationFileCategory.SUMMARY -> {
                viewModel.presenter?.onOpenAttachmentClick(attachmentFile)
            }
            else -> {
                Timber.d("No attachment supported with type ${attachmentFile.attachment.category}")
            }
        }
    }

    override fun attachmentRemoveClick(attachmentFile: AttachmentFile) {
        Timber.d("onRemoveAttachmentClick: ${attachmentFile.file.name}")

        viewModel.presenter?.onRemoveAttachmentClick(attachmentFile)
    }

    override fun onDecoded(result: Result) {
        // Moves to the main thread before touching views, then hides the scanner and stops and
        // releases the camera before sending the text on.
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                binding.scannerView.hide()
                codeScanner.stopPreview()
                codeScanner.releaseResources()

                // The stored mode picks the presenter method; the same text goes to either one.
                if (activeCodeScanner == ActiveCodeScanner.QRCODE) {
                    viewModel.presenter?.onQrCodeScanned(result.text)
                } else {
                    viewModel.presenter?.onBarcodeScanned(result.text)
                }
            }
        }
    }

    override fun onError(error: Throwable) {
        // Moves to the main thread, hides the scanner view, shows the generic error dialog and
        // logs the throwable.
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                binding.scannerView.hide()

                showUnexpectedError()
                Timber.e(error)
            }
        }
    }

    override fun onClick(v: View?) {
        // Dispatches by view identity: collapse asks the presenter to close, the QR icon checks
        // camera permission before onScanQrCodeClick, and other views are only logged.
        when (v) {
            binding.imgCollapse -> viewModel.presenter?.onCloseClick()
            binding.ivQrcodeScanner -> {
                Dexter.withContext(requireContext())
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(object : PermissionListener {
                            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                viewModel.presenter?.onScanQrCodeClick()
                            }

                            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                                view?.let {
                                    SnackbarOnDeniedPermissionListener.Builder.with(it, "Camera access is needed to scan your QR code")
                                            .withOpenSettingsButton("Settings").build().onPermissionDenied(response)
                                }
                            }

                            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                                token?.continuePermissionRequest()
                            }
                        }).check()
            }
            else -> Timber.i("Unhandled view: $v")
        }
    }

    private fun extractArguments() {
        // Without arguments readOnly stays false.
        arguments?.let {
            readOnly = it.getBoolean(ARG_READ_ONLY)

            Timber.d("Read Only: $readOnly")
        }
    }

    private fun initAdapter() {
        adapter = ValviTroAdapter(requireContext(), this)

        binding.recyclerView.adapter = adapter
    }

    private fun initClickListeners() {
        // Both header buttons route to onClick.
        binding.imgCollapse.setOnClickListener(this)
        binding.ivQrcodeScanner.setOnClickListener(this)
    }

    private fun initResultAttachmentLauncher(): ActivityResultLauncher<Intent> {
        // Handles gallery picks and camera captures alike: a non-OK result, or one with neither
        // data nor a camera URI, is dropped; picked content is copied into app storage before its
        // path goes to the presenter, while a capture passes currentAttachmentPath as is.
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            Timber.d("Received attachment result")

            if (result.resultCode != Activity.RESULT_OK) {
                Timber.d("Result code not OK!")
                return@registerForActivityResult
            }

            val data: Intent? = result.data
            if (data == null && attachmentURI == null) {
                Timber.d("Data and attachmentURI are null!")
                return@registerForActivityResult
            }

            lifecycleScope.launch {
                // clipData is checked before data.data, and both before the camera fallback, so a
                // result that carries picked content never uses a stored capture path.
                when {
                    data?.clipData != null -> {
                        try {
                            val clipDataURIs = data.clipData?.let {
                                // Only the first clip item is copied, even when several were
                                // picked.
                                it.getItemAt(0).uri
                            }

                            clipDataURIs?.let {
                                val inputStream = requireContext().contentResolver.openInputStream(it)
                                // The extension is the resolver's MIME type after its first six
                                // characters, e.g. "image/png" gives "png" and "video/mp4" gives
                                // "mp4".
                                val fileExtension = requireContext().contentResolver.getType(it)?.substring(6)
                                val externalDir = appContext.getExternalFilesDir(null)
                                val time = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                                // The name is the current size of the app-wide
                                // attachmentUploadArray, an underscore, the timestamp and the
                                // extension, e.g. a size of 2 and "image/png" give
                                // "2_<yyyyMMdd_HHmmss>.png".
                                val filename = SpeechLiveApp.attachmentUploadArray.size.toString() + "_" + time + "." + fileExtension

                                val file = File(externalDir, filename)

                                // The streams are copied and then both closed by use; a null input
                                // stream leaves the new file uncreated but its path is still sent
                                // on.
                                inputStream?.use { input ->
                                    file.outputStream().use { output ->
                                        input.copyTo(output)
                                    }
                                }

                                viewModel.presenter?.addAttachmentFile(file.path)
                            }
                        } catch (exception: IOException) {
                            // Only IOException is caught; it is reported to the presenter and ends
                            // the coroutine.
                            viewModel.presenter?.onFileSystemError()
                            return@launch
                        }
                    }
                    data?.data != null -> {
                        try {
                            // Same copy as the clip branch, for a single picked item.
                            val fileExtension = requireContext().contentResolver.getType(data.data!!)?.substring(6)
                            val inputStream = requireContext().contentResolver.openInputStream(data.data!!)
                            val externalDir = appContext.getExternalFilesDir(null)
                            val time = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                            val filename = SpeechLiveApp.attachmentUploadArray.size.toString() + "_" + time + "." + fileExtension
                            val file = File(externalDir, filename)

                            inputStream?.use { input ->
                                file.outputStream().use { output ->
                                    input.copyTo(output)
                                }
                            }

                            viewModel.presenter?.addAttachmentFile(file.path)
                        } catch (exception: IOException) {
                            viewModel.presenter?.onFileSystemError()
                            return@launch
                        }

                    }
                    attachmentURI != null -> {
                        // A capture writes into the temp file through EXTRA_OUTPUT, so its
                        // recorded path is passed on without copying.
                        viewModel.presenter?.addAttachmentFile(currentAttachmentPath)
                    }
                }
            }
        }
    }

    /**
     * Creates an empty, uniquely named JPEG or MP4 file in the cache directory by type and
     * remembers its absolute path for the result handler; any other type returns null.
     */
    @Throws(IOException::class)
    private fun createAttachmentFile(type: String): File? {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDirectory: File? = requireContext().cacheDir

        return when (type) {
            "image" -> return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDirectory).apply {
                currentAttachmentPath = absolutePath
            }
            "video" -> return File.createTempFile("MP4_${timeStamp}_", ".mp4", storageDirectory).apply {
                currentAttachmentPath = absolutePath
            }
            else -> {
                Timber.i("Unhandled mime type: $type")
                null
            }
        }
    }

    private fun dispatchTakeAttachmentIntent(action: String, type: String) {
        val takeVideoIntent = Intent(action)

        // The flag is set before the handler check, so it is set even when nothing is launched.
        SpeechLiveApp.attachmentAuthentication = true
        // Returns when no activity can handle the capture action.
        if(takeVideoIntent.resolveActivity(requireContext().packageManager) == null){
            return
        }

        var attachmentFile: File? = null
        try {
            // If the file cannot be created the exception is swallowed, the file stays null and
            // nothing is launched.
            attachmentFile = createAttachmentFile(type)
        } catch (exception: IOException) {
            // Without a file nothing is launched
        }
        attachmentFile?.also {
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            attachmentURI = FileProvider.getUriForFile(requireContext(), "com.philips.dictation.speechlive.provider", it)
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, attachmentURI)
            attachmentResultLauncher.launch(takeVideoIntent)
        }
    }

    override fun propertyFocused(property: DictationProperty) {
        viewModel.presenter?.onPropertyFocus(property)
    }

    override fun propertySuggestionEntered(property: DictationProperty) {
        viewModel.presenter?.onPropertySuggestionSelected(property)
    }

    private fun showItemPopup(suggestions: List<String>) {
        Timber.d("showItemPopup")

        // The position lookup runs on IO, and the popup is shown on Main, anchored to the
        // property's row.
        lifecycleScope.launch(Dispatchers.IO) {
            // findItemPosition runs off the main thread; its result is stored for the suggestion
            // click callbacks.
            lastPropertiesPosition = adapter.findItemPosition(lastProperty!!)

            withContext(Dispatchers.Main) {
                // A negative position means the property has no row; an empty list leaves nothing
                // to show, so both close any open popup.
                if (lastPropertiesPosition < 0 || suggestions.isEmpty()) {
                    Timber.d("showListPopupWindow - failed")
                    listPopupWindow.dismiss()
                } else if (context != null) {
                    // The adapter gets the lock state and the suggestions before show, and the
                    // anchor is the property's current row; an already open popup is not shown
                    // again.
                    listPopupWindow.apply {
                        listPopupWindowAdapter.setIsLocked(lastProperty!!.isLocked)
                        listPopupWindowAdapter.setSuggestions(suggestions.toPlainSuggestions())
                        anchorView = binding.recyclerView.findViewHolderForAdapterPosition(lastPropertiesPosition)?.itemView

                        if (!isShowing) show()
                    }
                }
            }
        }
    }

    /**
     * Wraps each string as a plain suggestion item for the popup adapter.
     */
    private fun List<String>.toPlainSuggestions() = map { suggestionValue -> DictationPropertySuggestionItem.PlainSuggestion(suggestionValue) }

    /**
     * The picker opens on currentMillis with empty calendar constraints.
     */
    private fun getDatePicker(currentMillis: Long): MaterialDatePicker<Long> {
        val constraintsBuilder =
                CalendarConstraints.Builder()

        return MaterialDatePicker.Builder.datePicker()
                .setSelection(currentMillis)
                .setTitleText(appContext.getString(R.string.select_date))
                .setCalendarConstraints(constraintsBuilder.build())
                .build()
    }

    private fun getTimePicker(millis: Long): MaterialTimePicker {
        // Seeds the picker with the hour and minute of millis in the device's zone and with its
        // 12- or 24-hour setting.
        val (hour, min, format) = getClockTimeSettings(millis)

        return MaterialTimePicker.Builder().apply {
            setTimeFormat(format)
            setHour(hour)
            setMinute(min)
            setTitleText(getString(R.string.set_time))
        }.build()
    }

    /**
     * Reads the picked date in UTC to get its calendar day, since the date picker's selection is
     * that day's UTC midnight, then applies the chosen hour and minute in the device's zone.
     * Calendar months start at 0, hence the +1. A day with 14:30 gives 14:30 local time on that
     * day, returned as epoch seconds times 1000, so the result is always a whole second.
     */
    private fun getUTCForDateTime(date: Long, time: Pair<Int, Int>): MillisecondsUtcData {
        val cal: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

        cal.time = Date(date)

        return MillisecondsUtcData(LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
                .atTime(time.first, time.second)
                .atZone(ZoneId.systemDefault())
                .toEpochSecond() * 1000, true)
    }

    private fun getMimeType(mimeTypes: List<String>): String {
        return when {
            mimeTypes.contains("image/*") && !mimeTypes.contains("video/*") -> "image/*"
            !mimeTypes.contains("image/*") && mimeTypes.contains("video/*") -> "video/*"
            else -> "*/*"
        }
    }

    private fun getClockTimeSettings(millis: Long): Triple<Int, Int, Int> {
        // Formats millis as "HH:mm" in the default zone and splits it, e.g. "09:05" gives hour 9
        // and minute 5.
        val timeString = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))
        // The third value is the clock format matching the device's 24-hour setting.
        val timeFormat = if (DateFormat.is24HourFormat(context)) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H

        return Triple(timeString.substringBefore(":").toInt(), timeString.substringAfter(":").toInt(), timeFormat)
    }

    /**
     * Chosen before each scan; decides which presenter method receives the decoded text.
     */
    enum class ActiveCodeScanner {
        BARCODE,
        QRCODE
    }

    /**
     * Together with AttachmentSubOption this picks the presenter call in attachmentOptionClicked.
     */
    enum class AttachmentOption {
        PHOTO, VIDEO
    }

    enum class AttachmentSubOption {
        GALLERY, CAMERA
    }

    companion object {
        /**
         * The dictation reaches the next fragment through this shared static rather than the
         * arguments bundle; every newInstance overwrites it, and onCreateView reads it.
         */
        var tempDictation: Dictation? = null

        val dueDateTime = Pair(23, 59)

        /**
         * Stores the dictation in tempDictation and puts only readOnly in the arguments.
         */
        fun newInstance(readOnly: Boolean, dictation: Dictation): ValviTroFragment {
            tempDictation = dictation

            val fragment = ValviTroFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(ARG_READ_ONLY, readOnly)
            }

            return fragment
        }
    }
}
