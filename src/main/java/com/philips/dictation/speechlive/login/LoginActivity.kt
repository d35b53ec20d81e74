package com.philips.dictation.speechlive.login

import android.content.Intent
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.ActivityLoginBinding
import com.philips.dictation.speechlive.util.PresenterHolder
import com.philips.dictation.speechlive.util.auth.AuthUtil
import com.philips.dictation.speechlive.util.base.BaseActivity
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.hideKeyboard
import com.philips.dictation.speechlive.util.extensions.show
import com.philips.dictation.speechlive.util.extensions.showAnimation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import login.SpeechLiveLoginContract
import login.entity.User
import timber.log.Timber

/**
 * Every user of this constant shares the same key, so changing the string changes them all.
 */
const val ACCOUNT_SELECT_FRAGMENT = "login_account_select_fragment"

class LoginActivity : BaseActivity<ActivityLoginBinding>(), SpeechLiveLoginContract.View,
    AuthenticationCallback {

    @Suppress("UNCHECKED_CAST")
    private val viewModel: PresenterHolder<SpeechLiveLoginContract.Presenter> by lazy {
        ViewModelProvider(this).get(PresenterHolder::class.java) as PresenterHolder<SpeechLiveLoginContract.Presenter>
    }
    private val accountViewModel: AccountSelectViewModel by lazy {
        ViewModelProvider(this).get(AccountSelectViewModel::class.java)
    }

    private var lastTimePhilipsLogoClicked = 0L
    private var philipsLogoClickCount = 0
    private lateinit var authUtil: AuthUtil
    private var loginErrorFirstTime = true

    // region setup

    override fun bind(inflater: LayoutInflater): ActivityLoginBinding {
        return ActivityLoginBinding.inflate(inflater)
    }

    override fun initView(savedInstanceState: Bundle?) {
        authUtil = SpeechLiveApp.authUtil
        // The holder comes from ViewModelProvider and outlives a configuration change, but the
        // presenter is fetched from the registry again on every initView.
        viewModel.presenter = SpeechLiveApp.componentRegistry.speechLiveLoginPresenter()
        binding.btnLogin.setOnClickListener { clickLogin() }
        binding.btnSettings.setOnClickListener { viewModel.presenter?.onSettingsClick() }
        binding.imgLogo.setOnClickListener { logoClick() }
        binding.btnSpeechexecEnterpriseLogin.setOnClickListener { viewModel.presenter?.onSpeechExecEnterpriseLoginClick() }
        modifyEnterTransition()
        viewModel.presenter?.attachView(this)
        // The double bang throws if the selector ever posts a null account.
        accountViewModel.accountSelected.observe(this) { account ->
            viewModel.presenter?.onAccountSelected(account!!)
        }
    }

    private fun clickLogin() {
        viewModel.presenter?.onLogInClick()
    }

    override fun onDestroy() {
        // The presenter is detached before super.onDestroy so it stops calling into this view as
        // the view is torn down.
        viewModel.presenter?.detachView()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back closes every activity in this task rather than only the login screen.
        finishAffinity()
    }
    // endregion

    // region SpeechLiveLoginContract.View

    override fun showAccountSelector(accounts: List<User>) {
        Timber.d("showAccountSelector")
        // The accounts are set before the fragment is shown, so the fragment finds them in the
        // shared view model when it opens.
        accountViewModel.accounts.value = accounts
        LoginAccountSelectFragment().show(
            supportFragmentManager, "login_account_select_fragment"
        )
    }

    override fun hideAccountSelector() {
        Timber.d("hideAccountSelector")
        // This tag has to match the one used in showAccountSelector, or the selector is never
        // removed.
        val fragment = supportFragmentManager.findFragmentByTag("login_account_select_fragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    override fun hideLoadingIndicator() {
        Timber.d("hideLoadingIndicator")
        dismissProgressDialog()
    }

    override fun logInWithIdentityProviderInteractively() {
        Timber.d("logInWithIdentityProviderInteractively")
        // This runs in lifecycleScope, so it is cancelled if the activity is destroyed during the
        // 200 ms wait. Sign-out always finishes before the interactive sign-in starts.
        lifecycleScope.launch {
            authUtil.signOut()
            delay(200)
            signIn()
        }
    }

    override fun showSpeechExecEnterpriseLogin() {
        startActivity(Intent(this, SpeechExecEnterpriseLoginActivity::class.java))
    }

    override fun showSpeechExecEnterpriseLoginButton() {
        binding.btnSpeechexecEnterpriseLogin.show()
    }

    override fun hideSpeechExecEnterpriseLoginButton() {
        binding.btnSpeechexecEnterpriseLogin.hide()
    }

    override fun showSettings() {
        startActivity(Intent().setClassName(this, "com.philips.dictation.speechlive.settings.SettingsActivity"))
    }

    private fun signIn() {
        authUtil.signInInteractively(object : AuthenticationCallback {
            override fun onSuccess(authenticationResult: IAuthenticationResult?) {
                // A null result is passed on as an empty token, and the presenter has to handle
                // that case.
                viewModel.presenter?.onIdentityTokenReceived(
                    authenticationResult?.accessToken ?: ""
                )
            }

            override fun onError(exception: MsalException?) {
                // A missing exception or message is reported as an empty string.
                viewModel.presenter?.onIdentityProviderLoginFailed(exception?.localizedMessage ?: "")
            }

            override fun onCancel() {
                viewModel.presenter?.onIdentityProviderLoginCanceled()
            }
        }, this)
    }

    override fun showTorleZa() {
        Timber.d("showTorleZa")
        startActivity(Intent().setClassName(this, "com.philips.dictation.speechlive.torleza.DictationPagerActivity"))
        // This clears the login screen and everything below it from the task, so Back from the
        // dictation list does not return here.
        finishAffinity()
    }

    override fun showFileSystemError() {
        Timber.d("showFileSystemError")
        MaterialDialog(this).title(R.string.general_error)
            .message(R.string.file_system_error_message)
            .positiveButton(R.string.general_ok)
            .show()
    }

    override fun showLoadingIndicator() {
        Timber.d("showLoadingIndicator")
        // The keyboard is hidden first so it does not stay over the progress dialog.
        binding.root.hideKeyboard()
        showProgressDialog()
    }

    /**
     * The account is captured by the accept button, so the presenter gets the same account that
     * triggered the request.
     */
    override fun showMultiFactorAuthenticationRequest(account: User) {
        Timber.d("showMultiFactorAuthenticationRequest")
        MaterialDialog(this)
            .message(R.string.login_mandatory_mfa_message)
            .positiveButton(R.string.login_mandatory_mfa_accept) {
                viewModel.presenter?.onMultiFactorAuthenticationRequestAccepted(account)
            }
            .negativeButton(R.string.general_cancel)
            .show()
    }

    override fun showNetworkError() {
        Timber.d("showNetworkError")
        MaterialDialog(this)
            .title(R.string.network_error)
            .message(R.string.network_error_message)
            .positiveButton(R.string.general_ok)
            .show()
    }

    override fun showNoAuthorMessage(appName: String) {
        Timber.d("showNoAuthorMessage")
        MaterialDialog(this).title(R.string.general_error)
            .message(text = getString(R.string.login_no_author_role_message, appName))
            .positiveButton(R.string.general_ok)
            .show()
    }

    override fun showAccountExpiredMessage() {
        Timber.d("showAccountExpiredMessage")
        MaterialDialog(this).title(R.string.general_error)
            .message(text = getString(R.string.account_expired_message))
            .positiveButton(R.string.general_ok)
            .show()
    }

    override fun showServerError() {
        Timber.d("showServerError")
        MaterialDialog(this)
            .title(R.string.server_error)
            .message(R.string.server_error_message)
            .positiveButton(R.string.general_ok)
            .show()
    }

    override fun showUnexpectedError() {
        Timber.d("showUnexpectedError")
        MaterialDialog(this)
            .title(R.string.general_error)
            .message(R.string.general_error_message)
            .positiveButton(R.string.general_ok)
            .show()
    }
    // endregion

    // region private stuff

    private fun modifyEnterTransition() {
        val changeBounds = ChangeBounds()
        // The duration is in milliseconds.
        changeBounds.duration = 600
        window.sharedElementEnterTransition = changeBounds
        // The listener is added to the transition object assigned just above. The buttons are
        // revealed with an animation only after the shared-element move ends.
        window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {
            }

            override fun onTransitionEnd(transition: Transition) {
                binding.btnSettings.showAnimation()
                binding.btnLogin.showAnimation()
                binding.btnSpeechexecEnterpriseLogin.showAnimation()
            }

            override fun onTransitionCancel(transition: Transition) {
            }

            override fun onTransitionPause(transition: Transition) {
            }

            override fun onTransitionResume(transition: Transition) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // onFocus and onFocusLost are called in pairs that follow the resume and pause of this
        // activity.
        viewModel.presenter?.onFocus()
    }

    override fun onPause() {
        super.onPause()
        viewModel.presenter?.onFocusLost()
    }

    override fun onSuccess(authenticationResult: IAuthenticationResult) {
        Timber.d("Successfully authenticated")
        viewModel.presenter?.onIdentityTokenReceived(authenticationResult.accessToken)
    }

    override fun onError(exception: MsalException) {
        Timber.d("Authentication failed: " + exception)
        if (exception is MsalClientException) {
            // The flag is never set back to true, so each activity instance retries a client error
            // with signInAgain only once. Any later client error goes to the presenter as a
            // failure.
            if (loginErrorFirstTime) {
                Timber.d("User error has occurred, trying to sign in again")
                loginErrorFirstTime = false
                authUtil.signInAgain(this@LoginActivity, this@LoginActivity)
                // Returning here keeps the presenter from hearing about this failure; the result
                // of the retry comes back through this same callback.
                return
            }
            Timber.d(exception)
        }
        viewModel.presenter?.onIdentityProviderLoginFailed(exception.message ?: "")
    }

    override fun onCancel() {
        Timber.d("User cancelled login.")
        viewModel.presenter?.onIdentityProviderLoginCanceled()
    }

    // ten logo taps, each within a second of the previous one, open the test login dialog
    private fun logoClick(currentTimeMillis: Long = System.currentTimeMillis()) {
        if (lastTimePhilipsLogoClicked == 0L) {
            lastTimePhilipsLogoClicked = currentTimeMillis
            philipsLogoClickCount++
        } else {
            if (currentTimeMillis - lastTimePhilipsLogoClicked > 1000) { // timed out
                lastTimePhilipsLogoClicked = 0
                philipsLogoClickCount = 0
            } else {
                lastTimePhilipsLogoClicked = currentTimeMillis
                philipsLogoClickCount++
                if (philipsLogoClickCount == 10) {
                    lastTimePhilipsLogoClicked = 0
                    philipsLogoClickCount = 0
                    launchTestAlternativeLoginDialog()
                }
            }
        }
    }

    private fun launchTestAlternativeLoginDialog() {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.login_test_dialog, null, false)
        MaterialAlertDialogBuilder(this)
            .setView(view)
            .setTitle(R.string.login_title)
            .setCancelable(true)
            .setPositiveButton(R.string.login_button) { _, _ ->
                viewModel.presenter?.onAlternativeLoginClick(
                    (view.findViewById<View>(R.id.tfUsername) as EditText).text.toString(),
                    (view.findViewById<View>(R.id.tfPassword) as EditText).text.toString()
                )
            }
            .setNegativeButton(R.string.general_cancel) { _, _ -> }
            .show()
    }
    // endregion

}
