/*
 * Shows a bottom sheet where the user picks a speech recognition language and, when enabled, a
 * number of speakers before confirming with OK. newInstance serializes the language list and the
 * current selection to JSON in the arguments. initView decodes them, fills the two fields and
 * wires their clicks to child sheets. Each child sheet writes its choice back into this fragment's
 * fields and field text, and text watchers then re-evaluate the OK button. OK passes the language,
 * the remember flag and the speaker count to the callback set through setCallback, without closing
 * this sheet.
 */
package com.philips.dictation.speechlive.recorder

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.google.gson.Gson
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.FragmentSttLanguageSpeakerBinding
import com.philips.dictation.speechlive.speechtotext.SttLanguageSelectorFragment
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import com.philips.dictation.speechlive.util.extensions.disableWithAlpha
import com.philips.dictation.speechlive.util.extensions.enableWithAlpha
import torleza.entity.SpeechRecognitionLanguage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import util.getAppContext

internal class SttLanguageSpeakerFragment : BaseBottomSheetFragment<FragmentSttLanguageSpeakerBinding>() {

    // Data
    private lateinit var supportedLanguages: List<SpeechRecognitionLanguage>
    private var selectedLanguage: SpeechRecognitionLanguage? = null
    /**
     * Not read from the arguments, so each new instance starts at one speaker.
     */
    private var numOfSpeakers: Int = 1
    private var rememberSelection: Boolean = false
    private var isMultiSpeakerEnabled: Boolean = false

    // Callback
    private var callback: ((
        language: SpeechRecognitionLanguage,
        rememberSelection: Boolean,
        numOfSpeakers: Int
    ) -> Unit)? = null

    // <editor-fold defaultstate="collapsed" desc="Interface">

    fun setCallback(
        callback: (
            language: SpeechRecognitionLanguage,
            rememberSelection: Boolean,
            numOfSpeakers: Int
        ) -> Unit
    ) {
        this.callback = callback
    }

    // </editor-fold>

    override fun bind(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return FragmentSttLanguageSpeakerBinding.inflate(inflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        extractArguments()

        with(binding) {
            arrayOf(
                ivSpeaker,
                tvSpeakerDescription,
                layoutSpeaker
            ).forEach {
                // The speaker icon, description and field are hidden together unless multi-speaker
                // mode is on, and the count then stays at its default.
                it.visibility = if (isMultiSpeakerEnabled) View.VISIBLE else View.GONE
            }

            // apply runs on the nullable name and returns it unchanged. OK is therefore disabled
            // when there is no selected language, or its name is null, and the placeholder text is
            // shown instead. This sets the initial button state because the text watchers below
            // are attached only after this call. The false argument sets the text without
            // filtering.
            tvLanguage.setText(selectedLanguage?.nativeName.apply {
                if (this == null) {
                    btnOk.disableWithAlpha()
                } else {
                    btnOk.enableWithAlpha()
                }
            } ?: getString(R.string.select_language), false)

            btnCancel.setOnClickListener {
                dismiss()
            }
            btnOk.setOnClickListener {
                // Nothing is reported while no language is selected.
                selectedLanguage?.also {
                    callback?.invoke(it, rememberSelection, numOfSpeakers)
                }
            }
            tvSpeaker.text = getSpeakersTitle(numOfSpeakers)
            tvLanguage.setOnClickListener {
                openLanguageScreen()
            }
            layoutLanguage.setEndIconOnClickListener {
                openLanguageScreen()
            }
            tvSpeaker.setOnClickListener {
                openSpeakersScreen()
            }
            layoutSpeaker.setEndIconOnClickListener {
                openSpeakersScreen()
            }
            binding.tvLanguage.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}

                // A change in either field re-checks both, so a language chosen later enables OK.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateButtonState()
                }
            })
            binding.tvSpeaker.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateButtonState()
                }
            })
        }
    }

    override val shouldSetupFullHeight: Boolean = false

    /**
     * Expects the arguments written by newInstance; without them supportedLanguages is never
     * assigned and opening the language list would fail. A missing list key gives an empty list,
     * and a missing language key leaves the selection null.
     */
    private fun extractArguments() {
        this.arguments?.let { bundle ->
            supportedLanguages = bundle.getString(ARG_SUPPORTED_LANGUAGES)?.let {
                Gson().fromJson<List<SpeechRecognitionLanguage>>(
                    it,
                    SpeechRecognitionLanguageListToken().type
                )
            } ?: emptyList()
            selectedLanguage =
                bundle.getString(ARG_SELECTED_LANGUAGE)?.let {
                    Gson().fromJson(
                        it,
                        SpeechRecognitionLanguage::class.java
                    )
                }
            rememberSelection = bundle.getBoolean(ARG_REMEMBER_SELECTION, false)
            isMultiSpeakerEnabled = bundle.getBoolean(ARG_IS_MULTI_SPEAKER_ENABLED, false)
        }
    }

    private fun updateButtonState() {
        // A language counts as selected when the field is non-empty and does not show the
        // placeholder string; the speaker field only has to be non-empty.
        val isLanguageSelected =
            !binding.tvLanguage.text.isNullOrEmpty() && binding.tvLanguage.text.toString() != getString(R.string.select_language)
        val isSpeakerSelected = !binding.tvSpeaker.text.isNullOrEmpty()
        if (isLanguageSelected && isSpeakerSelected) {
            binding.btnOk.enableWithAlpha()
        } else {
            binding.btnOk.disableWithAlpha()
        }
    }

    /**
     * Picks the singular string for exactly 1 and the plural one otherwise, passing the count as
     * the format argument; for example, 3 uses number_of_speakers with 3.
     */
    private fun getSpeakersTitle(numberOfSpeakers: Int): String {
        return getAppContext().resources.getString(
            if (numberOfSpeakers == 1) R.string.number_of_speaker else R.string.number_of_speakers,
            numberOfSpeakers
        )
    }

    private fun openLanguageScreen() {
        Timber.d("showSpeechToTextLanguageSelector")
        lifecycleScope.launch(Dispatchers.Main) {
            SttLanguageSelectorFragment.newInstance(
                items = supportedLanguages,
                selectedIndex = supportedLanguages.indexOf(selectedLanguage),
                rememberSelection = rememberSelection
            ).apply {
                // The child's rememberSelection parameter shadows this fragment's field, hence the
                // qualified assignments. A null language still overwrites the selection but leaves
                // the field text as it was.
                setCallback { language, rememberSelection ->
                    this@SttLanguageSpeakerFragment.selectedLanguage = language
                    this@SttLanguageSpeakerFragment.rememberSelection = rememberSelection
                    language?.let {
                        this@SttLanguageSpeakerFragment.binding.tvLanguage.setText(it.nativeName)
                    }
                }
            }.show(childFragmentManager, "stt_language_selector_fragment")
        }
    }

    private fun openSpeakersScreen() {
        Timber.d("showSpeechToTextSpeakersSelector")
        lifecycleScope.launch(Dispatchers.Main) {
            SpeakersSelectorFragment.newInstance(
                selectedNumOfSpeakers = numOfSpeakers
            ).apply {
                setCallback { numOfSpeakers ->
                    this@SttLanguageSpeakerFragment.numOfSpeakers = numOfSpeakers
                    this@SttLanguageSpeakerFragment.binding.tvSpeaker.text = getSpeakersTitle(numOfSpeakers)
                    // Inside apply this dismiss resolves to the speakers sheet, so only that sheet
                    // closes and this one stays open with the new count.
                    dismiss()
                }
            }.show(childFragmentManager, "stt_speakers_selector_fragment")

        }
    }

    companion object {
        private const val ARG_SUPPORTED_LANGUAGES = "arg_supported_languages"
        private const val ARG_SELECTED_LANGUAGE = "arg_selected_language"
        private const val ARG_REMEMBER_SELECTION = "arg_remember_selection"
        private const val ARG_IS_MULTI_SPEAKER_ENABLED = "arg_is_multi_speaker_enabled"

        fun newInstance(
            supportedLanguages: List<SpeechRecognitionLanguage>,
            selectedLanguage: SpeechRecognitionLanguage?,
            rememberSelection: Boolean,
            isMultiSpeakerEnabled: Boolean
        ) = SttLanguageSpeakerFragment().apply {
            arguments = Bundle().apply {
                // Both values go in as JSON strings and are decoded with Gson in extractArguments,
                // the list through SpeechRecognitionLanguageListToken so its element type
                // survives.
                putString(ARG_SUPPORTED_LANGUAGES, Gson().toJson(supportedLanguages))
                putString(ARG_SELECTED_LANGUAGE, Gson().toJson(selectedLanguage))
                putBoolean(ARG_REMEMBER_SELECTION, rememberSelection)
                putBoolean(ARG_IS_MULTI_SPEAKER_ENABLED, isMultiSpeakerEnabled)
            }
        }
    }
}
