/*
 * A bottom sheet for picking a speech recognition language and choosing whether to remember that
 * choice. newInstance packs the language list as Gson JSON, together with the selected index and
 * the remember flag, into the arguments. initView unpacks them, sets the switch and builds the
 * adapter. The callback gets the clicked language when a row is tapped, or the original selection
 * when the sheet is closed some other way, each time with the switch state at that moment.
 * setCallback must be called before the sheet closes, or the result reaches no one.
 */
package com.philips.dictation.speechlive.speechtotext

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.FragmentSttLanguageSelectorBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment

import torleza.entity.SpeechRecognitionLanguage

class SttLanguageSelectorFragment : BaseBottomSheetFragment<FragmentSttLanguageSelectorBinding>(),
    SttLanguageSelectorAdapter.OnLanguageAction {

    private var selectedIndex: Int = -1
    private lateinit var items: List<SpeechRecognitionLanguage>
    private var rememberSelection: Boolean = false
    private var adapter: SttLanguageSelectorAdapter? = null
    /**
     * Set by a row click, so that onDestroyView does not report the original selection once the
     * click has already been reported.
     */
    private var isLanguageChanged = false
    private var callback : ((SpeechRecognitionLanguage?, Boolean) -> Unit)? = null

    fun setCallback(callback: (SpeechRecognitionLanguage?, Boolean) -> Unit) {
        this.callback = callback
    }

    companion object {
        private const val ARG_ITEMS = "arg_items"
        private const val ARG_SELECTED_INDEX = "arg_selected_index"
        private const val ARG_REMEMBER_SELECTION = "arg_remember_selection"

        /**
         * Creates a new instance of [SttLanguageSelectorFragment] with the provided arguments.
         *
         * @param items The list of [SpeechRecognitionLanguage] items to be displayed in the selector.
         * @param selectedIndex The index of the currently selected item in the list.
         * @param rememberSelection Indicates whether the selection should be remembered for future use.
         * @return A new instance of [SttLanguageSelectorFragment] with the provided arguments.
         */
        fun newInstance(
            items: List<SpeechRecognitionLanguage>,
            selectedIndex: Int,
            rememberSelection: Boolean
        ): SttLanguageSelectorFragment {
            val fragment = SttLanguageSelectorFragment()
            val args = Bundle()
            // The list is stored as a JSON string, so SpeechRecognitionLanguage only needs to be
            // Gson-serializable; extractArguments reads it back with a TypeToken because the list
            // type is generic.
            args.putString(ARG_ITEMS, Gson().toJson(items))
            args.putInt(ARG_SELECTED_INDEX, selectedIndex)
            args.putBoolean(ARG_REMEMBER_SELECTION, rememberSelection)
            fragment.arguments = args
            return fragment
        }
    }

    override fun bind(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        return FragmentSttLanguageSelectorBinding.inflate(inflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        extractArguments()
        binding.tvTitle.text = getString(R.string.languages_title)
        binding.switchRememberSelection.isChecked = rememberSelection
        binding.imgClose.setOnClickListener {
            dismiss()
        }
        setupAdapter()
    }

    override fun onDestroyView() {
        if (!isLanguageChanged) {
            // getOrNull turns an index outside the list, such as the default -1, into a null
            // language; with three languages and index 1, the second language is passed back.
            val selectedLanguage = items.getOrNull(selectedIndex)
            callback?.invoke(selectedLanguage, binding.switchRememberSelection.isChecked)
        }
        super.onDestroyView()
    }

    private fun extractArguments() {
        arguments?.let {
            selectedIndex = it.getInt(ARG_SELECTED_INDEX, -1)
            val json = it.getString(ARG_ITEMS)
            if (json != null) {
                val type = object : TypeToken<List<SpeechRecognitionLanguage>>() {}.type
                items = Gson().fromJson(json, type)
            }
            rememberSelection = it.getBoolean(ARG_REMEMBER_SELECTION, false)
        }
    }

    private fun setupAdapter() {
        // The null check stops a second initView call from building another adapter and resetting
        // the list.
        if (adapter == null) {
            adapter = SttLanguageSelectorAdapter().apply {
                this.setupData(items, selectedIndex)
                this.setLanguageClickListener(this@SttLanguageSelectorFragment)
            }
            binding.rv.adapter = adapter
        }
    }

    override fun languageClicked(item: SpeechRecognitionLanguage) {
        // The flag is set before the callback runs and before dismiss, so the onDestroyView that
        // dismiss leads to skips its own report.
        isLanguageChanged = true
        callback?.invoke(item, binding.switchRememberSelection.isChecked)
        dismiss()
    }
}
