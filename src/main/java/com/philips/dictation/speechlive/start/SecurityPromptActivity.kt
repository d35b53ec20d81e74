/*
 * Puts an authentication prompt over the app and hands its outcome to a presenter, which answers
 * through the view methods by finishing, going to sign-in or going to the dictation list. The
 * presenter comes from the component registry with the start-up flag read from the intent. It is
 * kept in a PresenterHolder view model, attached in initView and detached in onDestroy. The prompt
 * is raised only on a fresh creation, and its callbacks arrive on the main thread.
 */
package com.philips.dictation.speechlive.start

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.ActivitySecurityPromptBinding
import com.philips.dictation.speechlive.login.LoginActivity
import com.philips.dictation.speechlive.torleza.DictationPagerActivity
import com.philips.dictation.speechlive.util.PresenterHolder
import com.philips.dictation.speechlive.util.base.BaseActivity
import com.philips.dictation.speechlive.util.extensions.BiometricsUtils
import com.philips.dictation.speechlive.util.extensions.hide
import start.SecurityPromptContract
import timber.log.Timber

/**
 * Covers the app with the system's biometric or device-credential prompt. Started with the extra
 * [EXTRA_SHOWN_FROM_APP_START]: from the app start it leads on to the dictation list, otherwise it
 * uncovers the screen below; a failed prompt signs the user out.
 */
class SecurityPromptActivity : BaseActivity<ActivitySecurityPromptBinding>(), SecurityPromptContract.View {

    @Suppress("UNCHECKED_CAST")
    private val viewModel: PresenterHolder<SecurityPromptContract.Presenter> by lazy {
        // Scoped to this activity, so the same holder survives a configuration change; the cast is
        // unchecked because the class token carries no type argument.
        ViewModelProvider(this).get(PresenterHolder::class.java) as PresenterHolder<SecurityPromptContract.Presenter>
    }

    // region setup

    override fun bind(inflater: LayoutInflater): ActivitySecurityPromptBinding =
        ActivitySecurityPromptBinding.inflate(inflater)

    override fun initView(savedInstanceState: Bundle?) {
        binding.progressView.root.hide()
        // A missing extra reads as false, so the prompt is then treated as a return from the
        // background.
        val shownFromAppStart = intent.getBooleanExtra(EXTRA_SHOWN_FROM_APP_START, false)
        viewModel.presenter = SpeechLiveApp.componentRegistry.securityPromptPresenter(shownFromAppStart)
        viewModel.presenter?.attachView(this)
        // A recreated activity keeps the prompt the system still shows.
        if (savedInstanceState == null) {
            authenticate()
        }
    }

    override fun onDestroy() {
        // Detaching before the activity goes stops the presenter from calling a destroyed view.
        viewModel.presenter?.detachView()
        super.onDestroy()
    }

    /**
     * Back does not uncover the app: it leaves it.
     */
    override fun onBackPressed() {
        // Finishes this activity and every activity below it in the task, so nothing the prompt
        // covers comes into view.
        finishAffinity()
    }
    // endregion

    private fun authenticate() {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                Timber.i("Security prompt passed.")
                // The resume that follows the prompt must not ask again.
                SpeechLiveApp.alreadyAuthenticated = true
                viewModel.presenter?.onSecurityPromptSuccessful()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                Timber.w("Security prompt failed: $errorCode $errString")
                // Any error, including the user cancelling the prompt, ends here; a single
                // unrecognised attempt is not an error and leaves the prompt open.
                viewModel.presenter?.onSecurityPromptFailed()
            }
        }
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.app_name))
            .setAllowedAuthenticators(BiometricsUtils.authenticators)
            .build()
        // The main executor runs the callbacks on the UI thread, where the presenter's navigation
        // calls start and finish activities.
        BiometricPrompt(this, ContextCompat.getMainExecutor(this), callback).authenticate(promptInfo)
    }

    // region SecurityPromptContract.View

    override fun hideSecurityPrompt() {
        // Finishing uncovers whatever activity lies below in the task.
        finish()
    }

    override fun goToLogin() {
        // Clearing the task means back from sign-in cannot return to the screens that were
        // covered.
        startActivity(
            Intent(this, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }

    override fun goToDictations() {
        // Starts the list as the only activity in a fresh task, as on sign-in.
        startActivity(
            Intent(this, DictationPagerActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }
    // endregion

    companion object {
        /** True when the prompt covers the app start rather than a return from the background. */
        const val EXTRA_SHOWN_FROM_APP_START = "shownFromAppStart"
    }
}
