/*
 * Drives an about screen that shows the version and install id, opens terms, privacy and help
 * links, and starts a support email with a log archive attached. Its two presenters live in
 * AboutViewModel. initView attaches this activity to both, onResume and onPause tell them about
 * focus, and onDestroy detaches them. The presenters then call back into the view methods here,
 * such as openUrl, showInstallId and showSupportForm. Taps go to the matching presenter, and a
 * long press on the install id copies it to the clipboard.
 */
package com.philips.dictation.speechlive.about

import about.AboutContract
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.ActivityAboutBinding
import com.philips.dictation.speechlive.util.auth.AuthUtil
import com.philips.dictation.speechlive.util.base.BaseActivity
import com.philips.dictation.speechlive.util.extensions.composeEmail
import com.philips.dictation.speechlive.util.extensions.openWebPage
import com.philips.dictation.speechlive.util.extensions.showSnackbar
import support.SupportContract
import timber.log.Timber
import java.io.File

class AboutActivity : BaseActivity<ActivityAboutBinding>(), View.OnClickListener,
        View.OnLongClickListener, AboutContract.View, SupportContract.View {

    /**
     * Lazy, so ViewModelProvider runs on first use inside initView. The ViewModel outlives
     * configuration changes, so the presenters stored in it are kept when the activity is
     * recreated.
     */
    private val viewModel: AboutViewModel by lazy {
        ViewModelProvider(this).get(AboutViewModel::class.java)
    }

    private val clipboardManager: ClipboardManager by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /**
     * Assigned in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var authUtil: AuthUtil

    // --------------------------------------------------------
    // region BaseActivity overrides
    // --------------------------------------------------------

    override fun bind(inflater: LayoutInflater) = ActivityAboutBinding.inflate(inflater)

    override fun initView(savedInstanceState: Bundle?) {
        Timber.d("initView")
        authUtil = SpeechLiveApp.authUtil
        // The ViewModel setters ignore a new value once a presenter is stored. After recreation
        // these two lines therefore keep the existing presenters, and only the attachView calls
        // below bind them to the new activity.
        viewModel.aboutPresenter = SpeechLiveApp.componentRegistry.aboutPresenter()
        viewModel.supportPresenter = SpeechLiveApp.componentRegistry.supportPresenter()
        viewModel.aboutPresenter?.attachView(this)
        viewModel.supportPresenter?.attachView(this)
        initListeners()

        setNavigationBarColor(this, R.color.white)
    }

    override fun onResume() {
        super.onResume()
        // Focus is reported after super.onResume, and in onPause focus loss is reported before
        // super.onPause, so presenters only see focus while the activity is fully resumed.
        viewModel.aboutPresenter?.onFocus()
        viewModel.supportPresenter?.onFocus()
    }

    override fun onPause() {
        viewModel.aboutPresenter?.onFocusLost()
        viewModel.supportPresenter?.onFocusLost()
        super.onPause()
    }

    // --------------------------------------------------------
    // region private methods
    // --------------------------------------------------------

    private fun initListeners() {
        binding.toolbarBack.setOnClickListener(this)
        binding.termsOfUse.setOnClickListener(this)
        binding.privacyPolicy.setOnClickListener(this)
        binding.contactSupport.setOnClickListener(this)
        binding.help.setOnClickListener(this)
        binding.installId.setOnLongClickListener(this)
    }

    // --------------------------------------------------------
    // region AboutContract.View
    // --------------------------------------------------------

    override fun openUrl(url: String) {
        Timber.d("openUrl: $url")
        openWebPage(this, url)
    }

    override fun showInstallId(installId: String) {
        Timber.d("showInstallId: $installId")
        binding.installId.text = installId
    }

    override fun showVersionNumber(versionNumber: String) {
        Timber.d("showVersionNumber: $versionNumber")
        // String.format fills the placeholder in the about_version resource with versionNumber.
        binding.version.text = String.format(getString(R.string.about_version), versionNumber)
    }

    // --------------------------------------------------------
    // region SupportContract.View
    // --------------------------------------------------------

    override fun showFileSystemError() {
        Timber.d("showFileSystemError")
        // The dialog only informs the user; its OK button has no action attached.
        MaterialDialog(this).show {
            title(R.string.general_error)
            message(R.string.file_system_error_message)
            positiveButton(R.string.general_ok)
        }
    }

    override fun showSupportForm(logsArchiveFile: String, titleInfo: String, messageInfo: String) {
        Timber.d("showSupportForm file: $logsArchiveFile")
        val fullTitle = String.format(getString(R.string.support_email_subject), titleInfo)
        val fullBody = String.format(getString(R.string.support_email_body), messageInfo)
        Timber.d("showSupportForm fullTitle: $fullTitle")
        Timber.d("showSupportForm fullBody: $fullBody")
        // FileProvider turns the archive path into a content URI that the mail app can read. The
        // authority must match a configured provider whose paths cover the file, otherwise
        // getUriForFile throws IllegalArgumentException.
        val fileUri = FileProvider.getUriForFile(this, "com.philips.dictation.speechlive.provider",
                File(logsArchiveFile))
        Timber.d("showSupportForm fileUri: $fileUri")
        val emails = arrayOf(getString(R.string.support_email_address))
        // One recipient taken from resources, with the log archive as the only attachment.
        composeEmail(this, emails, fullTitle, fullBody, arrayListOf(fileUri))
    }

    override fun showLoadingIndicator() {
        showProgressDialog()
    }

    override fun hideLoadingIndicator() {
        dismissProgressDialog()
    }

    // --------------------------------------------------------
    // region View.OnClickListener
    // --------------------------------------------------------

    @Suppress("ComplexMethod")
    override fun onClick(v: View?) {
        // Views are matched against the binding's views; any other view falls through and is
        // ignored. The toolbar back button goes through onBackPressed like the system back key.
        when (v) {
            binding.termsOfUse -> viewModel.aboutPresenter?.onTermsOfUseClick()
            binding.privacyPolicy -> viewModel.aboutPresenter?.onPrivacyPolicyClick()
            binding.contactSupport -> viewModel.supportPresenter?.onContactSupportButtonClick()
            binding.help -> viewModel.aboutPresenter?.onHelpClick()
            binding.toolbarBack -> onBackPressed()
        }
    }

    // --------------------------------------------------------
    // region View.OnLongClickListener
    // --------------------------------------------------------

    override fun onLongClick(v: View?): Boolean {
        // Only the install id reacts, but true is returned for every view, so the long press
        // always counts as consumed.
        if (v == binding.installId) {
            clipboardManager.setPrimaryClip(
                    ClipData.newPlainText("installID", binding.installId.text))
            showSnackbar(binding.root, getString(R.string.copy_successful_message))
        }
        return true
    }

    // --------------------------------------------------------
    // region LifeCycle
    // --------------------------------------------------------

    override fun onDestroy() {
        Timber.d("onDestroy")
        // Detaching before super.onDestroy stops the presenters from calling into a destroyed
        // view; the presenters stay in the ViewModel and are attached again after recreation.
        viewModel.aboutPresenter?.detachView()
        viewModel.supportPresenter?.detachView()
        super.onDestroy()
    }
    // endregion
}
