/*
 * Shows and edits the settings for a PRDM server connection: URL, refresh interval and optional
 * authentication with domain, username and password. The activity forwards clicks and text edits
 * to a presenter held in a view model. The presenter pushes values and field visibility back
 * through the PrdmContract.View methods. Back navigation and the test button both read all six
 * current form values and hand them to the presenter, which closes the screen by calling
 * closePrdmSettings.
 */
package com.philips.dictation.speechlive.prdm

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.about.PrdmViewModel
import com.philips.dictation.speechlive.databinding.ActivityPrdmBinding
import com.philips.dictation.speechlive.util.base.BaseActivity
import com.philips.dictation.speechlive.util.extensions.getIntervalName
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import com.philips.dictation.speechlive.util.extensions.showErrorSnackbar
import com.philips.dictation.speechlive.util.extensions.showSuccessSnackbar
import com.philips.dictation.speechlive.util.extensions.textChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prdm.PrdmContract
import prdm.entity.PrdmServerRefreshInterval
import util.presentation.BaseView

private fun show(view: View) = view.show()

private fun hide(view: View) = view.hide()

class PrdmActivity : BaseActivity<ActivityPrdmBinding>(), PrdmContract.View, View.OnClickListener {

    // Created on first access through ViewModelProvider. Presenter calls below are null-safe, so
    // events arriving before initView assigns the presenter are dropped.
    internal val viewModel by lazy {
        ViewModelProvider(this).get(PrdmViewModel::class.java)
    }
    // Starts true, so the first tap on btnRevealPw makes the password visible. Each tap flips it.
    private var passwordHidden = true
    // Set only by setPrdmServerRefreshInterval, but read by onBackPressed and testConnection. The
    // presenter must push an interval before either runs, or the lateinit read throws.
    private lateinit var selectedInterval: PrdmServerRefreshInterval


    override fun bind(inflater: LayoutInflater) = ActivityPrdmBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        setNavigationBarColor(this, R.color.porcelain)
        super.onCreate(savedInstanceState)
        setupWithTransparentStatusBar(binding.root)
    }

    @Override
    override fun initView(savedInstanceState: Bundle?) {
        initListeners()
        viewModel.presenter = SpeechLiveApp.componentRegistry.prdmPresenter()
        viewModel.presenter?.attachView(this)
    }

    override fun showConnectionSuccessful() = showSuccessSnackbar(binding.root, getString(R.string.general_success))

    override fun showConnectionError() = showErrorSnackbar(binding.root, getString(R.string.general_error))

    override fun showLoadingIndicator() = show(binding.progressView.root)

    override fun hideLoadingIndicator() = hide(binding.progressView.root)

    // Calls the superclass directly because the overridden onBackPressed only forwards to the
    // presenter. Going through it would hand the form back instead of closing.
    override fun closePrdmSettings() = super.onBackPressed()

    override fun showPrdmServerRefreshIntervalSelector(supportedIntervals: List<PrdmServerRefreshInterval>, selectedInterval: PrdmServerRefreshInterval) {

        lifecycleScope.launch(Dispatchers.Main) {
            val fragment = RefreshIntervalFragment.newInstance(supportedIntervals, selectedInterval)
            fragment.setCallback { interval ->
                viewModel.presenter?.onRefreshIntervalSelected(interval)
                fragment.dismiss()
            }
            // onDestroy fires however the dialog goes away, after a selection or any other
            // dismissal, so the presenter gets onFocus each time the selector is destroyed.
            fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    viewModel.presenter?.onFocus()
                    super.onDestroy(owner)
                }
            })
            fragment.show(supportFragmentManager, "refresh_interval_fragment")
        }
    }

    override fun setPrdmServerRefreshInterval(value: PrdmServerRefreshInterval) {
        // Keeps the value itself as well as its readable name, because onBackPressed and
        // testConnection need the interval object, not the label text.
        binding.tvRefreshIntervalDescription.text = value.getIntervalName(this)
        selectedInterval = value
    }

    override fun setPrdmServerUrl(url: String) = binding.etUrlDescription.setText(url)

    override fun setUseAuth(isChecked: Boolean) {
        binding.switchUseAuth.isChecked = isChecked
    }

    override fun setDomain(domain: String) {
        binding.etDomainDescription.setText(domain)
    }

    override fun setUsername(username: String) {
        binding.etUsernameDescription.setText(username)
    }

    override fun setPassword(password: String) {
        binding.etPasswordDescription.setText(password)
    }

    override fun enableTestConnectionButton() {
        binding.btnTest.isEnabled = true
    }

    override fun disableTestConnectionButton() {
        binding.btnTest.isEnabled = false
    }

    // Does not call super. The six form values go to the presenter, and the screen closes only
    // when the presenter calls closePrdmSettings.
    override fun onBackPressed() {
        viewModel.presenter?.onBackPressed(
            binding.etUrlDescription.text.toString(),
            selectedInterval,
            binding.switchUseAuth.isChecked,
            binding.etDomainDescription.text.toString(),
            binding.etUsernameDescription.text.toString(),
            binding.etPasswordDescription.text.toString()
        )
    }

    override fun onClick(v: View) {
        binding.apply {
            when (v) {
                toolbarBack -> onBackPressed()
                refreshInterval -> viewModel.presenter?.onRefreshIntervalSelectionClick()
                btnRevealPw -> togglePasswordReveal()
                // For a switch, isChecked already holds the toggled state when the click listener
                // runs, so the presenter receives the new value.
                switchUseAuth -> viewModel.presenter?.onUseAuthButtonClicked(binding.switchUseAuth.isChecked)
                btnTest -> testConnection()
            }
        }
    }

    // Shows the same eleven views that hideAuthFields hides. A view added to one list must be
    // added to the other.
    override fun showAuthFields() {
        show(binding.divider4)
        show(binding.tvDomain)
        show(binding.etDomainDescription)
        show(binding.tvUsername)
        show(binding.etUsernameDescription)
        show(binding.tvPassword)
        show(binding.etPasswordDescription)
        show(binding.btnRevealPw)
        show(binding.divider5)
        show(binding.divider6)
        show(binding.divider7)
    }

    override fun hideAuthFields() {
        hide(binding.divider4)
        hide(binding.tvDomain)
        hide(binding.etDomainDescription)
        hide(binding.tvUsername)
        hide(binding.etUsernameDescription)
        hide(binding.tvPassword)
        hide(binding.etPasswordDescription)
        hide(binding.btnRevealPw)
        hide(binding.divider5)
        hide(binding.divider6)
        hide(binding.divider7)
    }

    private fun initListeners() {
        binding.apply {
            toolbarBack.setOnClickListener(this@PrdmActivity)
            refreshInterval.setOnClickListener(this@PrdmActivity)
            btnRevealPw.setOnClickListener(this@PrdmActivity)
            switchUseAuth.setOnClickListener(this@PrdmActivity)
            btnTest.setOnClickListener(this@PrdmActivity)
            // Changes to these four fields are reported as plain strings. The interval and the
            // auth switch reach the presenter through onClick instead.
            etUrlDescription.textChanged {
                viewModel.presenter?.onUrlChanged(it.toString())
            }
            etDomainDescription.textChanged {
                viewModel.presenter?.onDomainChanged(it.toString())
            }
            etUsernameDescription.textChanged {
                viewModel.presenter?.onUsernameChanged(it.toString())
            }
            etPasswordDescription.textChanged {
                viewModel.presenter?.onPasswordChanged(it.toString())
            }
        }
    }

    // Sends the same six values in the same order as onBackPressed.
    private fun testConnection() = viewModel.presenter?.onTestPrdmClick(
        binding.etUrlDescription.text.toString(),
        selectedInterval,
        binding.switchUseAuth.isChecked,
        binding.etDomainDescription.text.toString(),
        binding.etUsernameDescription.text.toString(),
        binding.etPasswordDescription.text.toString()
    )

    private fun togglePasswordReveal() {
        // Saved because setting a password input type can replace the field's typeface, for
        // example with monospace. It is restored after the switch.
        val typeface = binding.etPasswordDescription.typeface
        if (passwordHidden) {
            // Example: with passwordHidden true, the text becomes visible and the icon is
            // activated. The flag then flips to false, so the next tap hides the text again.
            binding.etPasswordDescription.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD // SHOW PASSWORD
            binding.btnRevealPw.isActivated = true // mark icon as selected
        } else {
            binding.etPasswordDescription.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD // HIDE PASSWORD
            binding.btnRevealPw.isActivated = false // change icon to not mark selected
        }
        passwordHidden = !passwordHidden // revert
        binding.etPasswordDescription.typeface = typeface // restore original typeface
        // Puts the cursor back at the end of the text after the input type change. Null text skips
        // this step.
        binding.etPasswordDescription.text?.let { binding.etPasswordDescription.setSelection(it.length) }
    }
}
