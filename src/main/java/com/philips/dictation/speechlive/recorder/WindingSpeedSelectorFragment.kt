/*
 * Shows a bottom sheet where the user picks a winding speed, either by tapping one of five preset
 * buttons (1, 2, 3, 5, 10) or by typing a number, and reports that speed through a callback when
 * the view is destroyed. newInstance puts the starting speed in the arguments, and initView reads
 * it back, highlights the matching preset and fills the text field. A preset tap only writes its
 * number into the field, so the text watcher is the one place that updates selectedSpeed, the
 * preset highlight and the error display. Any value outside 1..30 shows an error and is never
 * reported.
 */
package com.philips.dictation.speechlive.recorder

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.FragmentWindingSpeedSelectorBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import com.philips.dictation.speechlive.util.extensions.hideKeyboard
import com.philips.dictation.speechlive.util.extensions.makeInvisible
import com.philips.dictation.speechlive.util.extensions.show
import util.getAppContext

class WindingSpeedSelectorFragment : BaseBottomSheetFragment<FragmentWindingSpeedSelectorBinding>() {

    /**
     * Only onDestroyView invokes this, and only with a value in 1..30. It is held only in this
     * field and not in the arguments, so it must be set with setCallback on each instance.
     */
    private var callback: ((Int?) -> Unit)? = null
    /**
     * The field's current text parsed as an integer, or null when the text is empty or not a
     * number.
     */
    private var selectedSpeed: Int? = null

    private var presetButtons = listOf<MaterialButton>()

    override val shouldSetupFullHeight: Boolean
        get() = false

    fun setCallback(callback: (Int?) -> Unit) {
        this.callback = callback
    }

    companion object {
        private const val ARG_WINDING_SPEED = "arg_winding_speed"

        fun newInstance(windingSpeed: Int): WindingSpeedSelectorFragment {
            val fragment = WindingSpeedSelectorFragment()
            val args = Bundle()
            args.putInt(ARG_WINDING_SPEED, windingSpeed)
            fragment.arguments = args
            return fragment
        }

        private fun selectPresetSpeed(
            speedButtonMap: Map<Int, MaterialButton>,
            fragment: WindingSpeedSelectorFragment,
            button: MaterialButton,
            view: View
        ) {
            // Looks up the speed for the tapped button; first throws if the button is missing from
            // the map. Focus is cleared and the keyboard hidden before setText, and setText then
            // fires onTextChanged, which moves the highlight.
            speedButtonMap.entries.first { it.value == button }.key.toString().also {
                fragment.binding.etWindingSpeed.clearFocus()
                fragment.binding.root.hideKeyboard()
                fragment.binding.etWindingSpeed.setText(it)
            }
        }
    }

    override fun bind(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return FragmentWindingSpeedSelectorBinding.inflate(inflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        extractArguments()

        val pressedHighlightScrim = ContextCompat.getColor(getAppContext(), R.color.azureish_white)

        presetButtons = listOf(binding.btnOne, binding.btnTwo, binding.btnThree, binding.btnFive, binding.btnTen)

        // Maps each preset speed to its button, both for the first highlight and for the watcher;
        // typing 5 highlights btnFive, while typing 4 highlights nothing.
        val speedButtonMap = mapOf(
            1 to binding.btnOne,
            2 to binding.btnTwo,
            3 to binding.btnThree,
            5 to binding.btnFive,
            10 to binding.btnTen
        )
        speedButtonMap.entries.firstOrNull { it.key == selectedSpeed }?.let { entry ->
            entry.value.setBackgroundColor(pressedHighlightScrim)
        }

        // This runs before the watcher is attached, so the starting value does not pass through
        // handleFieldError.
        binding.etWindingSpeed.setText(selectedSpeed.toString())

        presetButtons.forEach { button ->
            button.setOnClickListener {
                selectPresetSpeed(
                    speedButtonMap,
                    this,
                    button,
                    it
                )
            }
        }

        binding.etWindingSpeed.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // do nothing
            }

            override fun onTextChanged(newSpeed: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // "12" gives 12, while "" or "-" gives null.
                selectedSpeed = newSpeed?.toString()?.toIntOrNull()

                selectedSpeed?.also {
                    handleFieldError(it)
                    // All presets are reset first, so at most one stays highlighted.
                    resetColorPresetSpeedValues(presetButtons)

                    // This non-local return leaves onTextChanged when no preset matches, e.g. 7,
                    // so every preset stays white.
                    val recentSelectedKey = speedButtonMap[it] ?: return
                    recentSelectedKey.setBackgroundColor(pressedHighlightScrim)
                } ?: run {
                    resetColorPresetSpeedValues(presetButtons)
                    handleFieldError(null)
                }
            }

            override fun afterTextChanged(p0: Editable?) {
                // do nothing
            }
        })
    }

    override fun onDestroyView() {
        // Only 1..30 is reported, so 0, 45 or null leaves the caller's value unchanged.
        val updatedSpeed = selectedSpeed?.takeIf { it in 1..30 }
        updatedSpeed?.let {
            callback?.invoke(it)
        }
        super.onDestroyView()
    }

    private fun resetColorPresetSpeedValues(buttons: List<MaterialButton>) {
        val white = ContextCompat.getColor(getAppContext(), R.color.white)
        buttons.forEach { button ->
            button.setBackgroundColor(white)
        }
    }

    private fun handleFieldError(speed: Int?) {
        // A null speed counts as valid for display, while 0 or 31 turns the border red and shows
        // the message.
        val isSpeedWithInvalidRange = speed != null && (speed !in (1..30))
        val color = if (isSpeedWithInvalidRange) R.color.torch_red else R.color.black_pearl

        binding.windingSpeedTextInputLayout.boxStrokeColor = ContextCompat.getColor(getAppContext(), color)

        if (isSpeedWithInvalidRange) binding.tvErrorMessage.show()
        else binding.tvErrorMessage.makeInvisible()
    }

    private fun extractArguments() {
        arguments?.let {
            // Falls back to 1 when the key is absent; with no arguments at all, selectedSpeed
            // stays null.
            selectedSpeed = it.getInt(ARG_WINDING_SPEED, 1)
        }
    }
}
