/*
 * Shows a bottom sheet of voice-command categories for one language and opens further sheets for a
 * chosen category, the custom-command list or the add-command form. initView reads the arguments,
 * wires the close and add buttons, creates the adapter, then attaches this view to the presenter
 * kept by the view model and calls onFocus. After that the presenter drives the screen through the
 * contract methods: category list, loading indicator, error dialog and close. Category taps come
 * back through categoryClicked and are routed to the presenter.
 */
package com.philips.dictation.speechlive.speechtotext.voicecommands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.FragmentVoiceCommandsBinding
import com.philips.dictation.speechlive.speechtotext.voicecommands.customvoicecommands.AddOrUpdateCustomVoiceCommandFragment
import com.philips.dictation.speechlive.speechtotext.voicecommands.customvoicecommands.CustomVoiceCommandsFragment
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import recorder.VoiceCommandsContract
import recorder.speechtotext.entity.SpeechToTextCommandCategory
import timber.log.Timber

class VoiceCommandsFragment : BaseBottomSheetFragment<FragmentVoiceCommandsBinding>(), VoiceCommandsContract.View, VoiceCommandsAdapter.OnVoiceCommandCategoryAction {

    companion object {

        /**
         * Bundle keys written by newInstance and read back in extractArguments.
         */
        private const val ARG_LANGUAGE_CODE = "arg_language_code"
        private const val ARG_IS_RECORDING = "arg_is_recording"

        /**
         * Values travel in the arguments Bundle rather than constructor parameters, so the system
         * can restore them when it recreates the fragment.
         */
        fun newInstance(languageCode: String, isRecording: Boolean): VoiceCommandsFragment {
            return VoiceCommandsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_LANGUAGE_CODE, languageCode)
                    putBoolean(ARG_IS_RECORDING, isRecording)
                }
            }
        }
    }

    /**
     * Scoped to this fragment, so the same view model and the presenter it holds outlive
     * configuration changes.
     */
    private val viewModel: VoiceCommandsViewModel by lazy {
        ViewModelProvider(this).get(VoiceCommandsViewModel::class.java)
    }

    /**
     * Set only when arguments exist, so the fragment must be created through newInstance or
     * reading this in initView throws.
     */
    private lateinit var languageCode: String
    private var isRecording: Boolean = false

    /**
     * Created once in setupAdapter; showCommandCategoryList needs it to be non-null.
     */
    private var adapter: VoiceCommandsAdapter? = null

    // region Fragment Flow
    override fun bind(inflater: LayoutInflater, container: ViewGroup?) = FragmentVoiceCommandsBinding.inflate(inflater, container, false)

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before the presenter lookup, which reads languageCode and isRecording.
        extractArguments()
        binding.imgClose.setOnClickListener { dismiss() }
        binding.fabAddCommand.setOnClickListener {
            viewModel.presenter?.onAddNewCustomCommandClicked()
        }
        // Must run before onAttachView, because the presenter can then call
        // showCommandCategoryList, which throws while the adapter is null.
        setupAdapter()
        // The view model keeps its first presenter; attach to whichever one it holds
        viewModel.presenter = SpeechLiveApp.componentRegistry.getVoiceCommandsPresenter(languageCode, isRecording)
        viewModel.presenter?.apply {
            onAttachView(this@VoiceCommandsFragment)
            onFocus()
        }
    }
    // endregion Fragment Flow

    // region View Management
    override fun showCommandList(commandCategory: SpeechToTextCommandCategory) {
        Timber.d("showCommandList")
        // Shown on the activity's fragment manager, so this sheet is not a child of the current
        // one and is not removed when the current one is dismissed.
        VoiceCommandListFragment.newInstance(commandCategory).show(requireActivity().supportFragmentManager, "voice_command_list_fragment")
    }

    override fun showCustomCommandList() {
        Timber.d("showCustomCommandList")
        CustomVoiceCommandsFragment.newInstance(languageCode, isRecording).show(requireActivity().supportFragmentManager, "custom_voice_commands_fragment")
    }

    override fun showAddNewCustomCommand() {
        Timber.d("showAddNewCustomCommand")
        AddOrUpdateCustomVoiceCommandFragment.newInstance(null, languageCode).show(requireActivity().supportFragmentManager, "add_or_update_voice_command_fragment")
    }

    override fun hideAddNewCustomCommandButton() {
        Timber.d("hideAddNewCustomCommandButton")
        binding.fabAddCommand.hide()
    }

    override fun showCommandCategoryList(list: List<String>) {
        Timber.d("showCommandCategoryList")
        (adapter ?: throw UninitializedPropertyAccessException("adapter")).apply {
            setupData(list)
            binding.rvVoiceCommands.adapter = this
        }
    }

    override fun showUnexpectedError() {
        Timber.d("showUnexpectedError")
        requireContext().let {
            MaterialDialog(it).show {
                // With auto-dismiss off and cancel disabled, the OK button is the only exit; it
                // dismisses the dialog and then the whole sheet.
                noAutoDismiss()
                cancelable(false)
                title(R.string.general_error)
                message(R.string.general_error_message)
                positiveButton(R.string.general_ok) {
                    dismiss()
                    close()
                }
            }
        }
    }

    override fun showLoadingIndicator() {
        Timber.d("showLoadingIndicator")
        // hideLoadingIndicator hides only the root, so both labels are shown here explicitly
        // whatever their earlier visibility.
        binding.progressView.root.show()
        binding.progressView.progressName.show()
        binding.progressView.progressPercentage.show()
        binding.progressView.progressName.text = getString(R.string.general_loading)
        binding.progressView.progressPercentage.text = getString(R.string.general_loading_message)
    }

    override fun hideLoadingIndicator() {
        Timber.d("hideLoadingIndicator")
        binding.progressView.root.hide()
    }

    override fun close() {
        dismiss()
    }

    override fun categoryClicked(title: String) {
        viewModel.presenter?.apply {
            // An empty title stands for the custom-command entry: "" opens the custom list, while
            // "Editing" calls onCommandListCategorySelected("Editing").
            if (title.isEmpty())
                onCustomCommandCategorySelected()
            else
                onCommandListCategorySelected(title)
        }
    }
    // endregion View Management

    private fun extractArguments() {
        arguments?.let {
            // Missing keys fall back to an empty language code and not recording.
            languageCode = it.getString(ARG_LANGUAGE_CODE, "")
            isRecording = it.getBoolean(ARG_IS_RECORDING, false)
        }
    }

    private fun setupAdapter() {
        Timber.d("setupAdapter")
        // Keeps the existing adapter when initView runs again for a recreated view.
        if (adapter != null)
            return

        adapter = VoiceCommandsAdapter(requireContext(), this)
    }

}
