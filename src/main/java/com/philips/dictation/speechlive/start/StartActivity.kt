/*
 * Launch screen that hands the start work to a presenter from the component registry and waits for
 * it to call back with where to go: sign-in, the dictation list or the security prompt. The
 * presenter sits in a PresenterHolder view model, attached to this view in initView and detached
 * in onDestroy. While an update runs, the presenter can also show and hide a progress view.
 */
package com.philips.dictation.speechlive.start

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.SplashBinding
import com.philips.dictation.speechlive.login.LoginActivity
import com.philips.dictation.speechlive.torleza.DictationPagerActivity
import com.philips.dictation.speechlive.util.PresenterHolder
import com.philips.dictation.speechlive.util.base.BaseActivity
import com.philips.dictation.speechlive.util.extensions.BiometricsUtils
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import start.StartContract
import timber.log.Timber

/**
 * The launcher: shows the splash while the start presenter runs the app's start steps
 * (migrations, clean-up, device settings), then routes to sign-in, to the dictation list or to the
 * security prompt.
 */
class StartActivity : BaseActivity<SplashBinding>(), StartContract.View {

    @Suppress("UNCHECKED_CAST")
    private val viewModel: PresenterHolder<StartContract.Presenter> by lazy {
        ViewModelProvider(this).get(PresenterHolder::class.java) as PresenterHolder<StartContract.Presenter>
    }

    // region setup

    override fun bind(inflater: LayoutInflater): SplashBinding = SplashBinding.inflate(inflater)

    override fun initView(savedInstanceState: Bundle?) {
        // Hidden until the presenter asks for it through showAppUpdateProgress.
        binding.progressView.root.hide()
        // The holder keeps the first presenter, so a recreated splash does not start the steps twice.
        viewModel.presenter = SpeechLiveApp.componentRegistry.startPresenter()
        viewModel.presenter?.attachView(this)
    }

    override fun onDestroy() {
        // Detached before super, so the presenter no longer reaches a destroyed view.
        viewModel.presenter?.detachView()
        super.onDestroy()
    }
    // endregion

    // region StartContract.View

    override fun goToLogin() {
        Timber.i("goToLogin")
        // No task flags here, unlike the security prompt; finishing takes the splash off the back
        // stack.
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    override fun goToDictations() {
        Timber.i("goToDictations")
        startActivity(Intent(this, DictationPagerActivity::class.java))
        finish()
    }

    /**
     * The prompt opens over the splash; it leads on to the dictation list or to sign-in.
     */
    override fun showSecurityPrompt() {
        // Hands over to BiometricsUtils; this activity neither finishes nor navigates here.
        BiometricsUtils.authenticate()
    }

    override fun showAppUpdateProgress() {
        binding.progressView.root.show()
    }

    override fun hideAppUpdateProgress() {
        binding.progressView.root.hide()
    }
    // endregion
}
