package com.philips.dictation.speechlive.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.ActivitySpeechexecEnterpriseLoginBinding
import com.philips.dictation.speechlive.util.PresenterHolder
import com.philips.dictation.speechlive.util.base.BaseActivity
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.hideKeyboard
import com.philips.dictation.speechlive.util.extensions.show
import com.philips.dictation.speechlive.util.extensions.textChanged
import com.philips.dictation.speechlive.util.view.ErrorPopup
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import login.SpeechExecEnterpriseLoginContract
import timber.log.Timber
import util.appContext

class SpeechExecEnterpriseLoginActivity : BaseActivity<ActivitySpeechexecEnterpriseLoginBinding>(),
    SpeechExecEnterpriseLoginContract.View, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private var urlErrorPopup: ErrorPopup? = null
    private var usernameErrorPopup: ErrorPopup? = null

    /**
     * The presenter is kept in a ViewModel so it is held across configuration changes; the cast is
     * unchecked because ViewModelProvider only knows the raw PresenterHolder type.
     */
    private val viewModel: PresenterHolder<SpeechExecEnterpriseLoginContract.Presenter> by lazy {
        ViewModelProvider(this).get(PresenterHolder::class.java) as PresenterHolder<SpeechExecEnterpriseLoginContract.Presenter>
    }

    override fun bind(inflater: LayoutInflater): ActivitySpeechexecEnterpriseLoginBinding {
        return ActivitySpeechexecEnterpriseLoginBinding.inflate(inflater)
    }

    override fun initView(savedInstanceState: Bundle?) {
        usernameErrorPopup = ErrorPopup(this)
        urlErrorPopup = ErrorPopup(this)

        // The proxy fields start hidden; onCheckedChanged shows them when the app proxy toggle is
        // on.
        binding.tfClientId.hide()
        binding.tfAuthorityUrl.hide()
        binding.tfRedirectUrl.hide()

        initClickListeners()
        initTextListeners()

        // A fresh presenter is taken from the registry on every initView, replacing any presenter
        // held by the ViewModel.
        viewModel.presenter = SpeechLiveApp.componentRegistry.speechExecEnterpriseLoginPresenter()

        // The view is attached only after the listeners are set, so presenter calls that fill the
        // fields reach views already wired to report changes.
        viewModel.presenter?.attachView(this)
    }

    /**
     * Detaches before super.onDestroy so the presenter stops calling this view while the binding
     * is still valid.
     */
    override fun onDestroy() {
        viewModel.presenter?.detachView()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        viewModel.presenter?.onFocus()
    }

    override fun onPause() {
        super.onPause()
        viewModel.presenter?.onFocusLost()
    }

    override fun onClick(v: View) {
        when (v) {
            binding.btnLogin -> clickLogin()
            binding.btnBack -> onBackPressed()
        }
    }

    override fun disableSignInButton() {
        binding.btnLogin.isEnabled = false
    }

    override fun enableSignInButton() {
        binding.btnLogin.isEnabled = true
    }

    override fun hideLoadingIndicator() {
        dismissProgressDialog()
    }

    override fun showAppProxyAuthentication() {
        // Runs in lifecycleScope, so the delay and authorization are cancelled if the activity is
        // destroyed.
        lifecycleScope.launch {
            SpeechLiveApp.appProxy.run {
                // Any existing proxy session is signed out first, so every authorization here
                // starts from a signed-out state.
                signOutFromProxy()
                // Waits 200 ms between proxy sign-out and the new authorization, so the flow
                // starts only after the sign-out step has run.
                delay(200)
                authorizeAppProxy(
                        this@SpeechExecEnterpriseLoginActivity,
                        onSuccess = { viewModel.presenter?.onAppProxyAuthenticationSuccess() },
                        onError = { viewModel.presenter?.onAppProxyAuthenticationError() },
                        onCancel = { viewModel.presenter?.onAppProxyAuthenticationCanceled() }
                )
            }
        }
    }

    override fun setApiUrl(url: String, isLocked: Boolean) {
        binding.etApiUrl.setText(url)
        binding.etApiUrl.isEnabled = !isLocked
    }

    override fun setAuthorityUrl(authorityUrl: String, isLocked: Boolean) {
        binding.etAuthorityUrl.setText(authorityUrl)
        binding.etAuthorityUrl.isEnabled = !isLocked
    }

    override fun setRedirectUrl(redirectUrl: String, isLocked: Boolean) {
        binding.etRedirectUrl.setText(redirectUrl)
        binding.etRedirectUrl.isEnabled = !isLocked
    }

    override fun setClientId(clientId: String, isLocked: Boolean) {
        binding.etClientId.setText(clientId)
        binding.etClientId.isEnabled = !isLocked
    }

    override fun setUsername(username: String, isLocked: Boolean) {
        binding.etUsername.setText(username)
        binding.etUsername.isEnabled = !isLocked
    }

    override fun enableProxyToggle() {
        binding.useAppProxyToggle.isChecked = true
    }

    override fun showLoadingIndicator() {
        binding.root.hideKeyboard()
        showProgressDialog()
    }

    override fun showNetworkError() {
        MaterialDialog(this).show {
            title(R.string.network_error)
            message(R.string.network_error_message)
            positiveButton(R.string.general_ok)
        }
    }

    override fun showNoAuthorMessage(appName: String) {
        Timber.d("showNoAuthorMessage")
        MaterialDialog(this).show {
            title(R.string.general_error)
            message(text = getString(R.string.login_no_author_role_message, appName))
            positiveButton(R.string.general_ok)
        }
    }

    override fun goToTorleZa() {
        Intent().setClassName(this, "com.philips.dictation.speechlive.torleza.DictationPagerActivity")
            .also { startActivity(it) }
        // finishAffinity clears this login screen and every activity below it in the task, so Back
        // from the dictation list does not return here.
        finishAffinity()
    }

    override fun showServerError() {
        MaterialDialog(this).show {
            title(R.string.server_error)
            message(R.string.server_error_message)
            positiveButton(R.string.general_ok)
        }
    }

    /**
     * Inline field errors are cleared before the dialog, since a credential error does not point
     * to one field.
     */
    override fun showCredentialError() {
        hideAllErrors()
        MaterialDialog(this).show {
            title(R.string.general_error)
            message(R.string.speechexec_enterprise_wrong_username_or_password_error_message)
            positiveButton(R.string.general_ok)
        }
    }

    override fun showUserNotFoundError() {
        // Only the username field is marked as in error; any URL error shown earlier is cleared so
        // one field is flagged at a time.
        binding.ivUrlInfo.hide()
        binding.tvUrlError.hide()
        binding.tfApiUrl.setBoxStrokeColor(ContextCompat.getColor(appContext, R.color.white))
        binding.ivUsernameInfo.show()
        binding.tvUsernameError.show()
        binding.tfUsername.requestFocus()
        binding.tfUsername.setBoxStrokeColor(ContextCompat.getColor(appContext, R.color.dragon_fire))
        binding.tvUsernameError.text = getString(R.string.speechexec_enterprise_user_not_found_error_message)
    }

    override fun showLicenseNotAvailableError() {
        hideAllErrors()
        MaterialDialog(this).show {
            title(R.string.general_error)
            message(R.string.speechexec_enterprise_license_not_available_error_message)
            positiveButton(R.string.general_ok)
        }
    }

    override fun showUnexpectedError() {
        // The reverse of showUserNotFoundError: unexpected errors are shown on the API URL field,
        // and the username error is cleared.
        binding.ivUsernameInfo.hide()
        binding.tvUsernameError.hide()
        binding.tfUsername.setBoxStrokeColor(ContextCompat.getColor(appContext, R.color.white))
        binding.ivUrlInfo.show()
        binding.tvUrlError.show()
        binding.tfApiUrl.requestFocus()
        binding.tfApiUrl.setBoxStrokeColor(ContextCompat.getColor(appContext, R.color.dragon_fire))
        binding.tvUrlError.text = getString(R.string.speechexec_enterprise_url_error_message)
    }

    override fun showAppProxyAuthenticationError() {
        hideAllErrors()
        Timber.d("showAppProxyAuthenticationError")
        MaterialDialog(this).show {
            title(R.string.general_error)
            message(R.string.app_proxy_general_error)
            positiveButton(R.string.general_ok)
        }
    }

    /**
     * Sends the text of every field, including the proxy fields hidden while the toggle is off;
     * the presenter decides which ones to use.
     */
    private fun clickLogin() {
        binding.root.hideKeyboard()
        viewModel.presenter?.onLoginClick(
            username = binding.etUsername.text.toString(),
            password = binding.etPassword.text.toString(),
            url = binding.etApiUrl.text.toString(),
            authorityUrl = binding.etAuthorityUrl.text.toString(),
            redirectUrl = binding.etRedirectUrl.text.toString(),
            clientId = binding.etClientId.text.toString()
        )
    }

    private fun initClickListeners() {
        binding.btnLogin.setOnClickListener(this)
        binding.btnBack.setOnClickListener(this)
        binding.useAppProxyToggle.setOnCheckedChangeListener(this)
    }

    private fun initTextListeners() {
        // IME Done on the password field logs in only if the button is enabled, so the keyboard
        // cannot bypass the presenter's enable rules.
        binding.etPassword.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    if (binding.btnLogin.isEnabled) {
                        clickLogin()
                    }
                    // Done is always consumed, even when login is skipped, so the default editor
                    // action does not run.
                    true
                }
                else -> false
            }
        }

        // Each edit is sent to the presenter, which can enable or disable the sign-in button
        // through the View contract.
        binding.etUsername.textChanged {
            viewModel.presenter?.onUsernameChanged(it.toString())
        }

        binding.etPassword.textChanged {
            viewModel.presenter?.onPasswordChanged(it.toString())
        }

        binding.etApiUrl.textChanged {
            viewModel.presenter?.onUrlChanged(it.toString())
        }

        binding.etClientId.textChanged {
            viewModel.presenter?.onClientIdChanged(it.toString())
        }

        binding.etAuthorityUrl.textChanged {
            viewModel.presenter?.onAuthorityUrlChanged(it.toString())
        }

        binding.etRedirectUrl.textChanged {
            viewModel.presenter?.onRedirectUrlChanged(it.toString())
        }
    }

    /**
     * This listener is registered only on useAppProxyToggle, so the when has no other branch.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView) {
            binding.useAppProxyToggle -> {
                if (isChecked) {
                    binding.tfClientId.show()
                    binding.tfAuthorityUrl.show()
                    binding.tfRedirectUrl.show()
                    // Posted so the scroll runs after the newly shown fields are laid out; it
                    // scrolls down by the height of the scroll view's first child, or to 0 when it
                    // has none.
                    binding.formScrollview.post { binding.formScrollview.smoothScrollTo(0, binding.formScrollview.children.firstOrNull()?.height ?: 0) }
                } else {
                    binding.tfClientId.hide()
                    binding.tfAuthorityUrl.hide()
                    binding.tfRedirectUrl.hide()
                    // Posted for the same reason as the expand branch: the hidden fields must be
                    // laid out before scrolling back to the top.
                    binding.formScrollview.post { binding.formScrollview.smoothScrollTo(0, 0) }
                }
                // The presenter is told after the fields change, including when enableProxyToggle
                // sets the toggle programmatically.
                viewModel.presenter?.onAppProxyToggled(isChecked)
            }
        }
    }

    private fun hideAllErrors() {
        binding.ivUrlInfo.hide()
        binding.tvUrlError.hide()
        binding.ivUsernameInfo.hide()
        binding.tvUsernameError.hide()
        binding.tfApiUrl.setBoxStrokeColor(ContextCompat.getColor(appContext, R.color.white))
        binding.tfUsername.setBoxStrokeColor(ContextCompat.getColor(appContext, R.color.white))
    }
}
