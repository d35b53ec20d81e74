/*
 * Shows a bottom sheet that lists a vocabulary word list for one language as closable chips and
 * lets the user add and remove words. initView reads the language code from the fragment
 * arguments, asks the component registry for a presenter for that code and keeps it in
 * VocabularyViewModel. It then attaches this fragment as the presenter's view. The presenter
 * drives the screen through showWords, the loading indicator and the error dialog. The Add button
 * and each chip's close icon report user edits back to the presenter. extractArguments must run
 * before the presenter is created, because the registry call reads languageCode.
 */
package com.philips.dictation.speechlive.settings

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import androidx.viewbinding.ViewBinding

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.chip.Chip
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.FragmentVocabularyBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import com.philips.dictation.speechlive.util.extensions.disableWithAlpha
import com.philips.dictation.speechlive.util.extensions.enableWithAlpha
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show

import settings.SpeechRecognitionVocabularyContract

import timber.log.Timber

class VocabularyFragment : BaseBottomSheetFragment<FragmentVocabularyBinding>(),
    SpeechRecognitionVocabularyContract.View {

    /**
     * Assigned only in extractArguments and only when arguments exist; being lateinit, reading it
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var languageCode: String

    override fun bind(inflater: LayoutInflater, container: ViewGroup?): ViewBinding =
        FragmentVocabularyBinding.inflate(inflater, container, false)

    /**
     * Scoped to this fragment through ViewModelProvider, so the same instance, and the presenter
     * it holds, outlives recreation of the fragment's view.
     */
    private val viewModel: VocabularyViewModel by lazy { ViewModelProvider(this).get() }

    override fun initView(savedInstanceState: Bundle?) {
        // Extract the data
        extractArguments()
        // Create Presenter
        viewModel.presenter = SpeechLiveApp.componentRegistry.personalVocabularyPresenter(languageCode)
        // The view model's setter keeps only the first presenter, so after recreation the
        // presenter built just above is dropped and the earlier one is attached to this new view.
        viewModel.presenter?.attachView(this)
        viewModel.presenter?.onFocus()

        binding.tvTitle.text = getString(R.string.general_vocabulary)
        // Starts disabled because the field is empty; the TextWatcher below switches it on and off
        // as text changes.
        binding.btnAdd.disableWithAlpha()

        binding.imgClose.setOnClickListener {
            dismiss()
        }

        binding.btnAdd.setOnClickListener {
            // Passes the text exactly as typed, with no trimming; the watcher only ensures it is
            // not blank when the button is enabled.
            viewModel.presenter?.onNewWordAdded(binding.etVocabulary.text.toString())
        }

        binding.etVocabulary.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {} // Not needed
            override fun onTextChanged(word: CharSequence?, start: Int, before: Int, count: Int) {
                binding.btnAdd.let {
                    // Whitespace counts as blank, so input such as "  " keeps the button disabled.
                    if (word.isNullOrBlank()) {
                        it.disableWithAlpha()
                    } else {
                        it.enableWithAlpha()
                    }
                }
            }
            override fun afterTextChanged(s: Editable?) {} // Not needed
        })
    }

    override fun showWords(words: List<String>) {
        // Each call rebuilds every chip from the given list rather than applying a change.
        // Clearing the field also fires onTextChanged, which disables Add again.
        binding.etVocabulary.text?.clear()
        binding.chipGroup.removeAllViews()

        words.forEach {
            val chip = createNewChip(it)
            binding.chipGroup.addView(chip)
        }
    }

    override fun showUnexpectedError() {
        Timber.d("showUnexpectedError")
        MaterialDialog(requireContext()).show {
            title(R.string.general_error)
            message(R.string.general_error_message)
            positiveButton(R.string.general_ok)
        }
    }

    override fun showLoadingIndicator() {
        Timber.d("showLoadingIndicator")
        // hideLoadingIndicator hides only the root, so the child visibility and texts set here
        // stay as they are for the next time the indicator is shown.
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

    private fun extractArguments() {
        arguments?.let {
            languageCode = it.getString(ARG_LANGUAGE_CODE, "")
        }
    }

    /**
     * Builds a single-line, end-ellipsized chip with a close icon. Sizes are converted from dp:
     * the corner radius is 10dp through applyDimension and the stroke is 1dp through density, so
     * on a density of 2.0 the stroke is 2px.
     */
    private fun createNewChip(title: String): Chip {
        val desiredContext = requireContext()
        val chipTextColor = ContextCompat.getColor(desiredContext, R.color.navy_blue)
        val chipBackgroundColor = ContextCompat.getColor(desiredContext, R.color.item_property_setting)
        val customFont =  ResourcesCompat.getFont(desiredContext, R.font.neue_frutiger_world_book)
        return Chip(desiredContext).apply {
            text = title
            setTextColor(chipTextColor)
            setBackgroundColor(chipBackgroundColor)
            setCloseIconResource(R.drawable.ic_close)
            isCloseIconVisible = true
            typeface = customFont
            textSize = 16f
            chipCornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                desiredContext.resources.displayMetrics
            )
            setChipBackgroundColor(ColorStateList.valueOf(chipBackgroundColor))
            chipStrokeColor = ColorStateList.valueOf(chipTextColor)
            chipStrokeWidth = 1f * desiredContext.resources.displayMetrics.density
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // Removes the chip from the group first and then reports the chip's current text to
            // the presenter as the deleted word.
            setOnCloseIconClickListener {
                binding.chipGroup.removeView(this)
                viewModel.presenter?.onWordDeleted(text.toString())
            }
        }
    }

    companion object {
        private const val ARG_LANGUAGE_CODE = "arg_language_code"

        /**
         * Stores the code in the arguments Bundle, where extractArguments reads it, so the value
         * survives recreation of the fragment.
         */
        fun newInstance(languageCode: String) = VocabularyFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_LANGUAGE_CODE, languageCode)
            }
        }
    }
}
