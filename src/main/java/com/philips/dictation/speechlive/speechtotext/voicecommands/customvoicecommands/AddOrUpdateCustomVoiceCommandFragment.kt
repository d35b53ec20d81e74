/*
 * Shows a bottom sheet for adding a custom voice command or editing an existing one, which arrives
 * as JSON in the arguments together with a language code. On setup the fragment builds a presenter
 * from the component registry, keeps it in a ViewModel and attaches itself as the view. User
 * clicks go to the presenter, which calls back into the show and close methods. Each text change
 * re-runs validation, which sets the length error on the focused field and turns the save icon on
 * or off.
 */
package com.philips.dictation.speechlive.speechtotext.voicecommands.customvoicecommands

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.FragmentAddOrUpdateCustomVoiceCommandBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import com.philips.dictation.speechlive.util.extensions.show
import di.ComponentRegistry
import recorder.AddOrUpdateCustomVoiceCommandContract
import recorder.speechtotext.entity.CustomCommand
import timber.log.Timber

class AddOrUpdateCustomVoiceCommandFragment :
    BaseBottomSheetFragment<FragmentAddOrUpdateCustomVoiceCommandBinding>(),
    AddOrUpdateCustomVoiceCommandContract.View {

    /**
     * Command being edited, or null when a new one is added; areFieldsUpdated compares the fields
     * against it.
     */
    private var command: CustomCommand? = null
    /**
     * Set only in extractArguments, so initView needs the arguments that newInstance puts in
     * place.
     */
    private lateinit var languageCode: String

    private val viewModel by lazy {
        ViewModelProvider(this).get(AddOrUpdateCustomVoiceCommandViewModel::class.java)
    }

    companion object {
        private const val ARG_COMMAND = "arg_command"
        private const val ARG_LANGUAGE_CODE = "arg_language_code"

        fun newInstance(command: CustomCommand?, languageCode: String): AddOrUpdateCustomVoiceCommandFragment {
            val fragment = AddOrUpdateCustomVoiceCommandFragment()
            val args = Bundle()
            // A null command becomes the JSON text null, which fromJson in extractArguments reads
            // back as null.
            val data = Gson().toJson(command)
            args.putString(ARG_COMMAND, data)
            args.putString(ARG_LANGUAGE_CODE, languageCode)
            fragment.arguments = args
            return fragment
        }
    }

    override fun bind(inflater: LayoutInflater, container: ViewGroup?): ViewBinding =
        FragmentAddOrUpdateCustomVoiceCommandBinding.inflate(inflater, container, false)

    override fun initView(savedInstanceState: Bundle?) {
        // Must run first, because the presenter below is built from command and languageCode.
        extractArguments()
        // One character above the 1024 limit is accepted so the length error can be shown
        binding.etCommand.filters = arrayOf(InputFilter.LengthFilter(1025))
        binding.etReplacement.filters = arrayOf(InputFilter.LengthFilter(1025))
        val componentRegistry: ComponentRegistry = SpeechLiveApp.componentRegistry
        // The ViewModel keeps only the first presenter it receives, so after recreation this new
        // one is dropped and the kept presenter is attached to the new view.
        viewModel.presenter = componentRegistry.addOrUpdateCustomVoiceCommandPresenter(command, languageCode)
        viewModel.presenter?.onAttachView(this)
        binding.imgClose.setOnClickListener { dismiss() }
        binding.ivDelete.setOnClickListener { viewModel.presenter?.onDeleteCustomCommandClicked() }
        binding.ivCancel.setOnClickListener { viewModel.presenter?.onDiscardCustomCommandClicked() }
        // Sets the initial error and save state before the watcher exists, since an untouched form
        // gets no text-change call.
        updateCommandFields()
        val watcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateCommandFields()
            }

            override fun afterTextChanged(s: Editable?) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        }
        binding.etCommand.addTextChangedListener(watcher)
        binding.etReplacement.addTextChangedListener(watcher)
    }

    override fun showDeleteButton() {
        Timber.d("showDeleteButton")
        binding.ivDelete.show()
    }

    override fun showCommand(command: String, replacement: String) {
        Timber.d("showCommand")
        binding.etCommand.setText(command)
        binding.etReplacement.setText(replacement)
    }

    override fun showCommandExistError() {
        Timber.d("showUnexpectedError")
        MaterialDialog(requireContext()).apply {
            title(R.string.general_error)
            message(R.string.custom_voice_command_exists)
            positiveButton(R.string.general_ok)
        }.show()
    }

    override fun showDeleteConfirmationDialog() {
        Timber.d("showDeleteConfirmationDialog")
        MaterialDialog(requireContext()).apply {
            // With cancelable(false), only the two buttons close the dialog, each dismissing it
            // explicitly; delete notifies the presenter before closing.
            noAutoDismiss()
            cancelable(false)
            title(R.string.general_warning)
            message(R.string.custom_voice_command_delete_warning)
            positiveButton(R.string.dictation_action_delete) {
                viewModel.presenter?.onDeleteConfirmationDialogClicked()
                it.dismiss()
            }
            negativeButton(R.string.general_cancel) {
                it.dismiss()
            }
        }.show()
    }

    override fun showDiscardConfirmationDialog() {
        Timber.d("showDiscardConfirmationDialog")
        MaterialDialog(requireContext()).apply {
            // Same pattern as the delete dialog: only the buttons close it, and discard reaches
            // the presenter first.
            noAutoDismiss()
            cancelable(false)
            title(R.string.general_warning)
            message(R.string.custom_voice_command_discard_warning)
            positiveButton(R.string.dictation_action_discard) {
                viewModel.presenter?.onDiscardConfirmationDialogClicked()
                it.dismiss()
            }
            negativeButton(R.string.general_cancel) {
                it.dismiss()
            }
        }.show()
    }

    override fun showUnexpectedError() {
        Timber.d("showUnexpectedError")
        MaterialDialog(requireContext()).apply {
            title(R.string.general_error)
            message(R.string.general_error_message)
            positiveButton(R.string.general_ok)
        }.show()
    }

    override fun close() {
        Timber.d("close")
        this.dismiss()
    }

    /**
     * Example: a new command with a 1025-character replacement leaves save disabled, and the
     * replacement field shows the limit message if it has focus.
     */
    private fun updateCommandFields() {
        val commandText = binding.etCommand.text.toString()
        val replacementText = binding.etReplacement.text.toString()

        handleFieldError(binding.etCommand, binding.tfCommand, commandText)
        handleFieldError(binding.etReplacement, binding.tfReplacement, replacementText)

        // For a new command both originals are null, so areFieldsUpdated is true once any text
        // exists and only the validity checks decide.
        val isButtonEnabled = isFieldValid(commandText) && isFieldValid(replacementText) && areFieldsUpdated()
        binding.ivSave.run {
            if (isButtonEnabled) {
                // The listener is rebuilt on each change and captures the texts at that moment;
                // the command is trimmed but the replacement is kept as typed.
                setOnClickListener { viewModel.presenter?.onSaveCustomCommandClicked(commandText.trim(), replacementText) }
                setImageResource(R.drawable.ic_vc_save_enabled)
            } else {
                // Removing the listener, not just swapping the icon, is what stops a disabled save
                // from reaching the presenter.
                setOnClickListener(null)
                setImageResource(R.drawable.ic_vc_save_disabled)
            }
        }
    }

    /**
     * Only the focused field updates its error, so a field that loses focus keeps whatever error
     * it had.
     */
    private fun handleFieldError(editText: EditText, textInputLayout: TextInputLayout, inputText: String) {
        if (editText.isFocused) {
            textInputLayout.error = if (inputText.length > 1024) {
                textInputLayout.errorIconDrawable = null
                getString(R.string.voice_command_max_lenght_message, 1024)
            } else {
                null
            }
        }
    }

    /**
     * Whitespace-only text is rejected; the 1024 bound matches the message set by
     * handleFieldError.
     */
    private fun isFieldValid(inputText: String) =
        inputText.isNotBlank() && inputText.length <= 1024

    private fun areFieldsUpdated(): Boolean =
        binding.etCommand.text.toString() != command?.command ||
                binding.etReplacement.text.toString() != command?.replacement

    private fun extractArguments() = arguments?.run {
        // An empty string is treated like a missing one and leaves command null.
        command = getString(ARG_COMMAND)?.takeIf { it.isNotEmpty() }?.let { Gson().fromJson(it, CustomCommand::class.java) }
        languageCode = getString(ARG_LANGUAGE_CODE, "")
    }

}
