/*
 * Acts as the passive view of a recorder presenter. initView stores the dictation and the
 * presenter in SpeechToTextViewModel, wires every button to a presenter call and attaches itself
 * last. From then on the presenter drives the screen through the contract methods: switching the
 * record button, filling the text, asking for permissions, showing dialogs and closing.
 * isRecording and cursorPosition are the only screen state kept here; both are read when the
 * record button is tapped. The view is detached in onDestroy and while the properties sheet is
 * open.
 */
package com.philips.dictation.speechlive.speechtotext

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.ActivitySpeechToTextBinding
import com.philips.dictation.speechlive.properties.ValviTroFragment
import com.philips.dictation.speechlive.settings.VocabularyFragment
import com.philips.dictation.speechlive.speechtotext.voicecommands.VoiceCommandsFragment
import com.philips.dictation.speechlive.util.base.BaseActivity
import com.philips.dictation.speechlive.util.extensions.disableWithAlpha
import com.philips.dictation.speechlive.util.extensions.enableWithAlpha
import com.philips.dictation.speechlive.util.extensions.getUriForFilePath
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import recorder.SpeechToTextRecorderContract
import timber.log.Timber
import torleza.entity.Assignee
import torleza.entity.Dictation
import torleza.entity.SpeechRecognitionLanguage

/**
 * Speech-to-text dictation screen: records while the speech service streams the recognized text
 * into the editable text field, which also follows the caret so new text is inserted there. The
 * presenter lives in [SpeechToTextViewModel]; language and typist selection are in
 * LanguageSelection.kt and TypistSelection.kt.
 */
class SpeechToTextActivity : BaseActivity<ActivitySpeechToTextBinding>(),
    SpeechToTextRecorderContract.View, SpeechToTextEditText.OnSelectionChangedListener {

    companion object {
        /**
         * Handoff from start to initView, as ValviTroFragment does; the view model keeps it from
         * then on, so a recreated screen finds it there.
         */
        private var startedDictation: Dictation? = null

        /**
         * Must run before the activity is created. initView reads this field only when the view
         * model holds no dictation yet.
         */
        fun start(context: Context, dictation: Dictation) {
            startedDictation = dictation
            context.startActivity(Intent(context, SpeechToTextActivity::class.java))
        }
    }

    /**
     * Lazy, so it resolves on first use. ViewModelProvider hands back the same instance across
     * configuration changes of this activity.
     */
    val viewModel: SpeechToTextViewModel by lazy {
        ViewModelProvider(this).get(SpeechToTextViewModel::class.java)
    }

    /**
     * Mirrors the record button's icon. Only showStopRecordingButton and showRecordButton set it,
     * and the record button reads it to choose between pause and record.
     */
    private var isRecording = false
    /**
     * Caret start in the text field, passed to onRecordClick; it stays -1 until the first
     * selection change arrives.
     */
    private var cursorPosition = -1

    /**
     * Set while the text field is filled from the presenter, so only the user's own edits are
     * reported back as changed text.
     */
    private var isShowingRecognizedText = false

    /**
     * Registered as a field so registration happens before the activity starts, as the Activity
     * Result API requires; the result goes straight to the presenter.
     */
    private val bluetoothPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                viewModel.presenter?.onBluetoothConnectPermissionRequestGranted()
            } else {
                viewModel.presenter?.onBluetoothConnectPermissionRequestDenied()
            }
        }

    /**
     * Same pattern as the Bluetooth launcher, for the microphone permission.
     */
    private val recordingPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                viewModel.presenter?.onRecordingPermissionRequestGranted()
            } else {
                viewModel.presenter?.onRecordingPermissionRequestDenied()
            }
        }

    // region setup

    override fun bind(inflater: LayoutInflater): ActivitySpeechToTextBinding =
        ActivitySpeechToTextBinding.inflate(inflater)

    override fun initView(savedInstanceState: Bundle?) {
        // On a first start the view model is empty and the companion's dictation is used. After
        // recreation the stored one wins, so a later start() call does not change an existing
        // screen.
        val dictation = viewModel.dictation.value ?: startedDictation!!
        // Stored so that a recreated activity takes the first branch above.
        viewModel.dictation.value = dictation
        // The view model keeps its first presenter, so a recreated screen gets the same session.
        viewModel.presenter = SpeechLiveApp.componentRegistry.speechToTextRecorderPresenter(dictation)

        binding.imgCollapse.setOnClickListener { viewModel.presenter?.onCloseClick() }
        binding.btnEditTitle.setOnClickListener { showTitleEditor() }
        binding.propertiesTitle.setOnClickListener { viewModel.presenter?.onShowValviTroClick() }
        // The branch follows isRecording, which changes only when the presenter swaps the icon, so
        // a tap by itself does not flip the button.
        binding.imgStartStopRec.setOnClickListener {
            if (isRecording) {
                viewModel.presenter?.onPauseRecordingClick()
            } else {
                viewModel.presenter?.onRecordClick(cursorPosition)
            }
        }
        binding.iconTrash.setOnClickListener { viewModel.presenter?.onDeleteClick() }
        binding.iconCopy.setOnClickListener { viewModel.presenter?.onSpeechToTextCopyActionClick() }
        binding.iconLanguage.setOnClickListener { viewModel.presenter?.onLanguageSelectionClick() }
        binding.iconVocabulary.setOnClickListener { viewModel.presenter?.onPersonalVocabularyActionClick() }
        binding.iconVoiceCommand.setOnClickListener { viewModel.presenter?.onSpeechToTextCommandsActionClick() }
        binding.iconSendToEmail.setOnClickListener { viewModel.presenter?.onSendToEmailClick() }
        binding.iconFinish.setOnClickListener { viewModel.presenter?.onFinishClick() }

        // Keeps cursorPosition in step with the caret; the listener is removed again in onDestroy.
        binding.speechTextOutput.addOnSelectionChangeListener(this)
        binding.speechTextOutput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Reports the full text after each user edit; fills made by showRecognizedText are
            // skipped through the flag.
            override fun afterTextChanged(s: Editable?) {
                if (!isShowingRecognizedText) {
                    viewModel.presenter?.onUserChangedText(s?.toString() ?: "")
                }
            }
        })

        // Attached after every listener is in place, so anything the presenter calls on attach
        // finds a wired screen.
        viewModel.presenter?.attachView(this)
    }

    override fun onResume() {
        super.onResume()
        // Tells the app a recorder screen is in front; onPause balances it with
        // activityWithRecorderPaused.
        SpeechLiveApp.activityWithRecorderResumed()
        viewModel.presenter?.onFocus()
    }

    override fun onPause() {
        SpeechLiveApp.activityWithRecorderPaused()
        super.onPause()
    }

    override fun onDestroy() {
        binding.speechTextOutput.removeOnSelectionChangeListener(this)
        // Runs on every destroy, rotations included; the next initView attaches the presenter kept
        // in the view model again.
        viewModel.presenter?.detachView()
        super.onDestroy()
    }

    @Deprecated("Back asks the presenter, which warns before the dictation is discarded.")
    override fun onBackPressed() {
        // super is not called, so the screen closes only when the presenter calls closeRecorder or
        // one of the close-and-message methods.
        viewModel.presenter?.onCloseClick()
    }

    override fun onSelectionChanged(start: Int, end: Int) {
        // Only the start is kept, so with a range selected onRecordClick receives the range's
        // start.
        cursorPosition = start
    }

    private fun showTitleEditor() {
        // Prefilled with the shown title, which may be the no-title placeholder set by showTitle.
        val input = EditText(this).apply { setText(binding.title.text) }
        // The presenter hears of the new title only on OK; cancel discards the edit.
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.general_add_a_title)
            .setView(input)
            .setPositiveButton(R.string.general_ok) { _, _ ->
                viewModel.presenter?.onTitleChange(input.text.toString())
            }
            .setNegativeButton(R.string.general_cancel, null)
            .show()
    }

    /**
     * Shared one-button dialog; onOk runs only when OK is pressed.
     */
    private fun showMessage(title: Int, message: Int, onOk: (() -> Unit)? = null) {
        MaterialDialog(this).show {
            title(title)
            message(message)
            positiveButton(R.string.general_ok) { onOk?.invoke() }
        }
    }

    // endregion

    // region SpeechToTextRecorderContract.View

    override fun showChangesSavedToNewDictationMessageAndClose(copyName: String) {
        Timber.d("showChangesSavedToNewDictationMessageAndClose")
        // A toast stays on screen after finish, so the message outlives this activity.
        Toast.makeText(this, getString(R.string.stt_changes_saved_to_new_dictation, copyName), Toast.LENGTH_LONG).show()
        finish()
    }

    override fun showSavedLocallyMessageAndClose() {
        Timber.d("showSavedLocallyMessageAndClose")
        Toast.makeText(this, R.string.stt_saved_locally_message, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun showAssignErrorMessageAndClose() {
        Timber.d("showAssignErrorMessageAndClose")
        Toast.makeText(this, R.string.stt_assign_error_message, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun copyInputText(text: String) {
        Timber.d("copyInputText")
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is the title text currently shown.
        clipboard.setPrimaryClip(ClipData.newPlainText(binding.title.text, text))
        Toast.makeText(this, R.string.copy_successful_message, Toast.LENGTH_SHORT).show()
    }

    override fun startKeepingDisplayOn() {
        // Keeps the screen awake until stopKeepingDisplayOn clears the same flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun stopKeepingDisplayOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun showRecordingPermissionRequest() {
        Timber.d("showRecordingPermissionRequest")
        // A permission that is already granted is reported at once, so the presenter gets the same
        // granted callback either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            viewModel.presenter?.onRecordingPermissionRequestGranted()
        } else {
            recordingPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    override fun showBluetoothConnectPermissionRequest() {
        Timber.d("showBluetoothConnectPermissionRequest")
        // The runtime Bluetooth permission exists only from Android 12.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        ) {
            viewModel.presenter?.onBluetoothConnectPermissionRequestGranted()
        } else {
            bluetoothPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
        }
    }

    override fun showRecordingPermissionDeniedError() {
        Timber.d("showRecordingPermissionDeniedError")
        showMessage(R.string.general_error, R.string.stt_recording_permission_denied_message)
    }

    override fun showValviTro(dictation: Dictation) {
        Timber.d("showValviTro")
        // The properties sheet hands the view back to the presenter when it closes.
        viewModel.presenter?.detachView()
        ValviTroFragment.newInstance(false, dictation).show(supportFragmentManager, "dictation_properties_fragment")
    }

    override fun closeRecorder() {
        Timber.d("closeRecorder")
        finish()
    }

    override fun showDiskSpaceWarning() {
        Timber.d("showDiskSpaceWarning")
        MaterialDialog(this).show {
            title(R.string.general_warning)
            message(R.string.stt_disk_space_warning)
            // Both choices go back to the presenter, which decides whether recording goes on.
            positiveButton(R.string.general_ok) { viewModel.presenter?.onContinueRecordingClickOnDiskWarning() }
            negativeButton(R.string.general_cancel) { viewModel.presenter?.onCancelRecordingClickOnDiskWarning() }
        }
    }

    override fun disableCloseRecorderButton() {
        // The close button fades with disableWithAlpha, while the record button below is only
        // disabled.
        binding.imgCollapse.disableWithAlpha()
    }

    override fun disableRecordStopButton() {
        binding.imgStartStopRec.isEnabled = false
    }

    override fun disableTextInputField() {
        binding.speechTextOutput.isEnabled = false
    }

    override fun enableCloseRecorderButton() {
        binding.imgCollapse.enableWithAlpha()
    }

    override fun enableRecordStopButton() {
        binding.imgStartStopRec.isEnabled = true
    }

    override fun enableTextInputField() {
        binding.speechTextOutput.isEnabled = true
    }

    override fun showFileSystemError() {
        Timber.d("showFileSystemError")
        showMessage(R.string.general_error, R.string.file_system_error_message)
    }

    override fun showFatalError() {
        Timber.d("showFatalError")
        // Only the fatal error hands its OK back to the presenter; the other error dialogs just
        // close.
        showMessage(R.string.general_error, R.string.general_error_message) {
            viewModel.presenter?.onFatalErrorOkClicked()
        }
    }

    override fun showUnexpectedError() {
        Timber.d("showUnexpectedError")
        showMessage(R.string.general_error, R.string.general_error_message)
    }

    override fun showStopRecordingButton() {
        // Set together with the icon, so the next tap on the same button sends pause.
        isRecording = true
        binding.imgStartStopRec.setImageResource(R.drawable.ic_rec_pause_button_red)
    }

    override fun showSaveDictationProgressIndicator() {
        // Saving, archiving and loading all show the same generic loading overlay.
        showProgress(getString(R.string.general_loading), getString(R.string.general_loading_message))
    }

    override fun showNetworkError() {
        Timber.d("showNetworkError")
        showMessage(R.string.network_error, R.string.network_error_message)
    }

    override fun showServerError() {
        Timber.d("showServerError")
        showMessage(R.string.server_error, R.string.server_error_message)
    }

    override fun enableActionButtons() {
        // The voice command icon is absent from this list, as it is from the disabling list below.
        listOf(binding.iconTrash, binding.iconCopy, binding.iconLanguage, binding.iconVocabulary,
            binding.iconSendToEmail, binding.iconFinish, binding.btnEditTitle, binding.propertiesTitle)
            .forEach { it.enableWithAlpha() }
    }

    /**
     * The voice command list stays usable while recording; the presenter tells it so.
     */
    override fun disableActionButtons() {
        listOf(binding.iconTrash, binding.iconCopy, binding.iconLanguage, binding.iconVocabulary,
            binding.iconSendToEmail, binding.iconFinish, binding.btnEditTitle, binding.propertiesTitle)
            .forEach { it.disableWithAlpha() }
    }

    override fun showSendWithEmailButton() {
        binding.iconSendToEmail.show()
    }

    override fun hideSendWithEmailButton() {
        binding.iconSendToEmail.hide()
    }

    override fun showArchivingProgressIndicator() {
        showProgress(getString(R.string.general_loading), getString(R.string.general_loading_message))
    }

    override fun shareFilesWithEmail(
        filePaths: List<String>,
        dictationName: String,
        date: Long,
        fileSize: String,
        durationMilliseconds: Long
    ) {
        Timber.d("shareFilesWithEmail")
        // Each path becomes a content URI; FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read
        // the files.
        val uris = ArrayList<Uri>(filePaths.map { getUriForFilePath(this, it) })
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            // A wildcard MIME type lets files of mixed types go into one message.
            type = "*/*"
            putExtra(Intent.EXTRA_SUBJECT, dictationName)
            putExtra(Intent.EXTRA_STREAM, uris)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, ""))
    }

    override fun showAttachmentUploadProgressIndicator(currentFile: Int, totalFiles: Int) {
        // The detail is the raw counter, so file 2 of 5 shows "2/5".
        showProgress(getString(R.string.general_loading), "$currentFile/$totalFiles")
    }

    override fun showAttachmentDeleteProgressIndicator(currentFile: Int, totalFiles: Int) {
        showProgress(getString(R.string.general_loading), "$currentFile/$totalFiles")
    }

    override fun hideProgressIndicator() {
        // Progress and loading share one overlay, so either hide call clears whatever is showing.
        binding.progressView.root.hide()
    }

    override fun showLoadingIndicator() {
        showProgress(getString(R.string.general_loading), getString(R.string.general_loading_message))
    }

    override fun hideLoadingIndicator() {
        binding.progressView.root.hide()
    }

    override fun showRecordButton() {
        // Set together with the icon, so the next tap on the same button sends record with the
        // caret position.
        isRecording = false
        binding.imgStartStopRec.setImageResource(R.drawable.rec_button)
    }

    override fun showDeleteWarning() {
        Timber.d("showDeleteWarning")
        MaterialDialog(this).show {
            title(R.string.general_warning)
            message(R.string.stt_delete_warning)
            // Only the delete button reaches the presenter; cancel just closes the dialog.
            positiveButton(R.string.dictation_action_delete) { viewModel.presenter?.onDeleteWarningAccepted() }
            negativeButton(R.string.general_cancel)
        }
    }

    override fun showTypistSelection(typists: List<Assignee>) {
        Timber.d("showTypistSelection")
        presentTypistSelection(typists)
    }

    override fun showTitle(title: String) {
        // An empty title shows the placeholder instead; the presenter's own title is not changed.
        binding.title.text = title.ifEmpty { getString(R.string.general_no_title_set) }
    }

    override fun showSpeechToTextLanguageSelector(
        supportedLanguages: List<SpeechRecognitionLanguage>,
        selectedLanguage: SpeechRecognitionLanguage,
        rememberSelection: Boolean
    ) {
        Timber.d("showSpeechToTextLanguageSelector")
        presentLanguageSelection(supportedLanguages, selectedLanguage, rememberSelection)
    }

    override fun showRecognizedText(recognizedText: String, cursorPosition: Int) {
        // The flag wraps setText and setSelection so afterTextChanged does not report this fill as
        // a user edit.
        isShowingRecognizedText = true
        binding.speechTextOutput.setText(recognizedText)
        // The caret is clamped into the text: position 50 on a 30-character text becomes 30, and
        // -1 becomes 0.
        binding.speechTextOutput.setSelection(cursorPosition.coerceIn(0, recognizedText.length))
        isShowingRecognizedText = false
        // Posted so the scroll runs after layout has measured the new text; reading bottom right
        // away could give the old height.
        binding.speechOutputScroll.post {
            binding.speechOutputScroll.smoothScrollTo(0, binding.speechTextOutput.bottom)
        }
    }

    override fun showSpeechToTextCommands(languageCode: String, isRecording: Boolean) {
        Timber.d("showSpeechToTextCommands")
        VoiceCommandsFragment.newInstance(languageCode, isRecording)
            .show(supportFragmentManager, "voice_commands_fragment")
    }

    override fun showPersonalVocabularies(languageCode: String) {
        Timber.d("showPersonalVocabularies")
        VocabularyFragment.newInstance(languageCode).show(supportFragmentManager, "vocabulary_fragment")
    }

    // endregion

    private fun showProgress(name: String, detail: String) {
        // The name and detail views are shown on every call, so a call after a hide brings the
        // whole overlay back with fresh text.
        binding.progressView.root.show()
        binding.progressView.progressName.show()
        binding.progressView.progressPercentage.show()
        binding.progressView.progressName.text = name
        binding.progressView.progressPercentage.text = detail
    }
}
