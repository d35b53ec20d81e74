/*
 * Displays the grouped settings list and sends each user action on it to the settings presenter,
 * which answers through the SettingsContract.View methods implemented here. The presenter is kept
 * in SettingsViewModel, attached in initView, told about focus in onResume and onPause, and
 * detached in onDestroy. Taps are dispatched by the kind of setting data. Simple values go
 * straight to the presenter, while multiple-choice, file-path and integer settings first collect a
 * value through a bottom sheet, the system file picker or an input dialog. Ten quick taps on the
 * title turn on developer options.
 */
package com.philips.dictation.speechlive.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.about.AboutActivity
import com.philips.dictation.speechlive.databinding.ActivitySettingsBinding
import com.philips.dictation.speechlive.prdm.PrdmActivity
import com.philips.dictation.speechlive.util.auth.AuthUtil
import com.philips.dictation.speechlive.util.base.BaseActivity
import com.philips.dictation.speechlive.util.extensions.createFileInFilesDirectory
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.openWebPage
import com.philips.dictation.speechlive.util.extensions.restartApp as restartAppUtil
import com.philips.dictation.speechlive.util.extensions.show
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login.entity.User
import settings.SettingsContract
import settings.entity.MultipleChoiceOption
import settings.entity.Setting
import settings.entity.SettingData
import settings.entity.SettingType
import settings.usecase.GetAvailableSettings
import timber.log.Timber
import util.getAppContext

private const val DELETE_LOCAL_DATA_FRAGMENT = "delete_local_data_fragment"

class SettingsActivity : BaseActivity<ActivitySettingsBinding>(), View.OnClickListener,
    SettingOptionsAdapter.OnSettingAction, SettingsContract.View {

    companion object {
        /**
         * Passed to the restart helper in restartApp; because it sits in the companion object, all
         * instances of this activity share it.
         */
        var signOutWithProcessExit = true
    }

    private lateinit var adapter: SettingOptionsAdapter
    /**
     * ViewModelProvider returns the same SettingsViewModel across configuration changes, so the
     * presenter stored in it outlives a recreated activity.
     */
    private val viewModel: SettingsViewModel by lazy { ViewModelProvider(this).get(SettingsViewModel::class.java) }
    private var lastTimeSettingsTitleClicked: Long = 0
    private var settingsTitleClickCount: Int = 0
    /**
     * Registered while the activity is being constructed, which meets the rule that result
     * launchers must be registered before the activity is started.
     */
    private val audioFileLauncher = initResultLauncher()
    private var authUtil: AuthUtil? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupWithTransparentStatusBar(binding.root2)
    }

    override fun initView(savedInstanceState: Bundle?) {
        Timber.d("initView")

        authUtil = SpeechLiveApp.authUtil
        setupAdapter()

        // SettingsViewModel keeps only the first presenter, so on recreation the newly obtained
        // one is dropped and the existing presenter is attached to this view again.
        viewModel.settingsPresenter = SpeechLiveApp.componentRegistry.settingsPresenter()
        viewModel.settingsPresenter?.attachView(this)

        binding.toolbarBack.setOnClickListener(this)
        binding.tvSettingsTitle.setOnClickListener { settingsTitleClick() }
    }

    override fun bind(inflater: LayoutInflater): ActivitySettingsBinding {
        return ActivitySettingsBinding.inflate(inflater)
    }

    @SuppressLint("SetTextI18n")
    override fun showLoadingIndicator() {
        Timber.d("showLoadingIndicator")

        // Shows the overlay with a loading title and message; hideLoadingIndicator hides the whole
        // overlay and sets the navigation bar back to white.
        setNavigationBarColor(this, R.color.limed_spruce_87_opacity)
        binding.progressView.root.show()
        binding.progressView.progressName.show()
        binding.progressView.progressPercentage.show()

        binding.progressView.progressName.text = getString(R.string.general_loading)
        binding.progressView.progressPercentage.text = getString(R.string.general_loading_message)
    }

    override fun hideLoadingIndicator() {
        Timber.d("hideLoadingIndicator")

        setNavigationBarColor(this, R.color.white)
        binding.progressView.root.hide()
    }

    override fun openUrl(url: String) {
        Timber.d("openUrl: $url")

        openWebPage(this, url)
    }

    override fun showUser(user: User) {
        Timber.d("showUser: $user")

        adapter.setUser(user)
    }

    override fun showSettings(settings: Map<GetAvailableSettings.SettingGroup, List<Setting>>) {
        adapter.setupData(settings)
    }

    /**
     * Only the listed setting types react here; the delete option opens a bottom sheet instead of
     * an activity.
     */
    override fun showSettingInNewScreen(setting: Setting) {
        Timber.d("showSettingsInNewScreen")

        when (setting.type) {
            SettingType.ABOUT -> startActivity(Intent(this, AboutActivity::class.java))
            SettingType.PHILIPS_REMOTE_DEVICE_MANAGER -> startActivity(Intent(this, PrdmActivity::class.java))
            SettingType.DICTATION_PROPERTIES ->
                startActivity(Intent(this, ValviTroSettingsActivity::class.java))
            SettingType.PREFERRED_ASSIGNEE ->
                startActivity(Intent(this, SelectPreferredTypistActivity::class.java))
            SettingType.DO_NOT_DISTURB_DURING_RECORDING -> showDoNotDisturbDialog()
            SettingType.DELETE_LOCAL_DICTATION_DATA -> {
                val deleteLocalDataFragment = DeleteLocalDataFragment().also {
                    it.show(supportFragmentManager, DELETE_LOCAL_DATA_FRAGMENT)
                }
                // When the sheet is destroyed, the presenter gets the same onFocus call that
                // onResume makes.
                deleteLocalDataFragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        viewModel.settingsPresenter?.onFocus()
                        super.onDestroy(owner)
                    }
                })
            }
            else -> {}
        }
    }

    override fun settingClicked(item: Setting) {
        // Dispatches on the setting's data type; any data type not listed falls through, and the
        // tap does nothing.
        when (item.data) {
            is SettingData.EnumIdData,
            is SettingData.StringData,
            is SettingData.None -> viewModel.settingsPresenter?.onSettingClick(item)

            is SettingData.MultipleChoice -> showMultipleChoiceSelection(item)

            is SettingData.FilePath -> chooseInputFilePath()

            is SettingData.IntData -> showIterationCountDialog(item)

            else -> {}
        }
    }

    @SuppressLint("StringFormatMatches")
    private fun showMultipleChoiceSelection(setting: Setting) {
        val multi = setting.data as SettingData.MultipleChoice
        // The cast does not copy the list, so inserting the none option below changes the
        // setting's own option list.
        val options = multi.options as MutableList<MultipleChoiceOption>
        // Label of the leading option: "always ask" for speech language and preferred assignee,
        // "none" for the default dictation properties, and empty for any other type.
        val firstOptionText: String = when (setting.type) {
            SettingType.SPEECH_RECOGNITION_LANGUAGE,
            SettingType.PREFERRED_ASSIGNEE,
            -> getAppContext().getString(R.string.general_always_ask)

            SettingType.DEFAULT_DICTATION_CATEGORY,
            SettingType.DEFAULT_DICTATION_WORK_TYPE,
            SettingType.DEFAULT_DICTATION_DEPARTMENT,
            SettingType.DEFAULT_DICTATION_KEYWORD,
            SettingType.DEFAULT_DICTATION_BARCODE,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5,
            SettingType.DEFAULT_DICTATION_COMMENT,
            -> getAppContext().getString(R.string.multiple_choice_properties_none_option)
            else -> ""
        }
        val title: String = when (setting.type) {
            SettingType.SPEECH_RECOGNITION_LANGUAGE -> getAppContext().getString(R.string.setting_speech_recognition_language)
            SettingType.PREFERRED_ASSIGNEE -> getAppContext().getString(R.string.setting_preferred_assignee)
            SettingType.DEFAULT_DICTATION_CATEGORY -> getAppContext().getString(R.string.setting_default_dictation_category)
            SettingType.DEFAULT_DICTATION_WORK_TYPE -> getAppContext()
                .getString(R.string.setting_default_dictation_work_type)

            SettingType.DEFAULT_DICTATION_DEPARTMENT -> getAppContext()
                .getString(R.string.setting_default_dictation_department)

            SettingType.DEFAULT_DICTATION_KEYWORD -> getAppContext().getString(R.string.setting_default_dictation_keyword)
            SettingType.DEFAULT_DICTATION_BARCODE -> getAppContext().getString(R.string.setting_default_dictation_barcode)
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> getAppContext()
                .getString(R.string.setting_default_dictation_custom_attribute_1)

            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> getAppContext()
                .getString(R.string.setting_default_dictation_custom_attribute_2)

            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> getAppContext()
                .getString(R.string.setting_default_dictation_custom_attribute_3)

            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> getAppContext()
                .getString(R.string.setting_default_dictation_custom_attribute_4)

            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> getAppContext()
                .getString(R.string.setting_default_dictation_custom_attribute_5)

            SettingType.DEFAULT_DICTATION_COMMENT -> getAppContext().getString(R.string.setting_default_dictation_comment)
            else -> ""
        }
        // The id is the literal string "null", which the index loop below looks for.
        val noneOption = MultipleChoiceOption(id = "null", name = firstOptionText)
        // contains uses MultipleChoiceOption equality, so an equal none option already in the list
        // is not inserted a second time.
        if (!options.contains(noneOption)) options.add(0, noneOption)
        val selectedOptionId = (setting.data as SettingData.MultipleChoice).selected?.id

        // The last option whose id is "null" or equals the selected id wins. Example: options
        // [none, A, B] with B selected set the index to 0 at the none option and then to 2; with
        // nothing selected, it stays 0.
        var selectedIndex = 0
        for ((index, option) in options.withIndex()) {
            if (option.id == "null" || option.id == selectedOptionId) selectedIndex = index
        }

        lifecycleScope.launch(Dispatchers.Main) {
            val fragment = LanguageSelectorFragment.newInstance(title, options, selectedIndex).also {
                it.setCallback { option ->
                    viewModel.settingsPresenter?.onMultipleChoiceOptionSelected(setting, option)
                    it.dismiss()
                }
            }
            // As with the delete sheet, the presenter gets onFocus again when this sheet is
            // destroyed, whether after a selection or through its close button.
            fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    viewModel.settingsPresenter?.onFocus()
                    super.onDestroy(owner)
                }
            })
            fragment.show(supportFragmentManager, "language_selector_fragment")
        }
    }

    /**
     * Only boolean settings react to a toggle; other data types are ignored.
     */
    override fun settingToggled(item: Setting, toggleValue: Boolean) {
        when (item.data) {
            is SettingData.BooleanData -> viewModel.settingsPresenter?.onSettingToggled(setting = item, newValue = toggleValue)
            else -> {}
        }
    }

    override fun settingLogoutClicked() {
        viewModel.settingsPresenter?.onSignOutClick()
    }

    override fun onClick(v: View) {
        when (v) {
            binding.toolbarBack -> viewModel.settingsPresenter?.onCloseClick()
        }
    }

    override fun onResume() {
        super.onResume()

        viewModel.settingsPresenter?.onFocus()
    }

    override fun onPause() {
        viewModel.settingsPresenter?.onFocusLost()

        super.onPause()
    }

    override fun onDestroy() {
        // Detaching on every destroy, including recreation, leaves the presenter in the ViewModel
        // without a view until the next initView attaches one.
        viewModel.settingsPresenter?.detachView()

        super.onDestroy()
    }

    override fun close() {
        onBackPressed()
    }

    override fun restartApp() {
        lifecycleScope.launch {
            // Waits 200 ms inside lifecycleScope, so the restart does not happen if the activity
            // is destroyed before the delay ends.
            delay(200L)
            restartAppUtil(this@SettingsActivity, signOutWithProcessExit)
        }
    }

    private fun setupAdapter() {
        adapter = SettingOptionsAdapter()
        binding.rvSettings.adapter = adapter
        adapter.setSettingClickListener(this)
    }

    /**
     * Counts title taps that come no more than a second apart. Example: ten such taps raise the
     * count from 1 to 10 and send SHOW_DEVELOPER_OPTIONS toggled to true. A tap more than a second
     * after the previous one only resets both fields, so it is not counted, and the next tap
     * starts again at 1.
     */
    private fun settingsTitleClick(currentTimeMillis: Long = System.currentTimeMillis()) {
        // Zero means no tap sequence is in progress.
        if (lastTimeSettingsTitleClicked != 0L) {
            if (currentTimeMillis - lastTimeSettingsTitleClicked > 1000) {
                // Reset after a second from last click
                lastTimeSettingsTitleClicked = 0
                settingsTitleClickCount = 0

            } else {
                lastTimeSettingsTitleClicked = currentTimeMillis
                settingsTitleClickCount++

                if (settingsTitleClickCount == 10) { // Clicked 10 times -> Show the developer options
                    lastTimeSettingsTitleClicked = 0
                    settingsTitleClickCount = 0
                    // The setting is built here with current value false, so the presenter sees a
                    // toggle from off to on.
                    viewModel.settingsPresenter?.onSettingToggled(
                        setting = Setting(type = SettingType.SHOW_DEVELOPER_OPTIONS, data = SettingData.BooleanData(false, false)),
                        newValue = true
                    )
                }
            }
        } else {
            lastTimeSettingsTitleClicked = currentTimeMillis
            settingsTitleClickCount++
        }
    }

    private fun showIterationCountDialog(setting: Setting) {
        MaterialDialog(this).show {
            title(text = "Recorder input file iteration count")
            // Prefilled with the current integer value; the number input type asks for a numeric
            // keyboard, and on OK the text is converted with toInt before it reaches the
            // presenter.
            input(
                hint = "Add iteration count",
                prefill = (setting.data as SettingData.IntData).value.toString(),
                inputType = InputType.TYPE_CLASS_NUMBER
            )
            positiveButton(R.string.general_ok) {
                viewModel.settingsPresenter?.onIntValueEntered(
                    setting,
                    getInputField().text.toString().toInt()
                )
            }
            negativeButton(R.string.general_cancel)
        }
    }

    private fun chooseInputFilePath() {
        // Asks for content of any MIME type; the chosen file comes back through audioFileLauncher.
        val intent = Intent().also {
            it.type = "*/*"
            it.action = Intent.ACTION_GET_CONTENT
        }
        audioFileLauncher.launch(intent)
    }

    private fun showDoNotDisturbDialog() {
        // OK opens the system screen where the user grants this app access to the notification
        // policy, which Do Not Disturb control requires.
        val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
        MaterialDialog(this).show {
            message(text = this.context.getString(R.string.do_not_disturb_permission_message))
            positiveButton(R.string.general_ok) {
                this.context.startActivity(intent)
            }
            negativeButton(R.string.general_cancel)
        }
    }

    private fun initResultLauncher(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            Timber.d("Received audio result")
            var audioFileAbsolutePath: String? = null
            // A cancelled pick, or a result without an intent, ends here without reaching the
            // presenter.
            if (result.resultCode != Activity.RESULT_OK) {
                Timber.d("Result code not OK!")
                return@registerForActivityResult
            }
            if (result.data == null) {
                Timber.d("Data is null!")
                return@registerForActivityResult
            }
            lifecycleScope.launch {
                // createFileInFilesDirectory turns the picked Uri into a File on the IO
                // dispatcher. The presenter receives that file's absolute path from the same IO
                // context, under a RECORDER_INPUT_FILE_PATH setting with an empty FilePath.
                withContext(Dispatchers.IO) {
                    // Uri.EMPTY is used when the result intent carries no Uri.
                    audioFileAbsolutePath = (result.data?.data ?: Uri.EMPTY)
                        .createFileInFilesDirectory(this@SettingsActivity).absolutePath
                    audioFileAbsolutePath?.let {
                        viewModel.settingsPresenter?.onFilePathSelected(
                            setting = Setting(type = SettingType.RECORDER_INPUT_FILE_PATH, data = SettingData.FilePath("")),
                            newValue = it
                        )
                    }
                }
            }
        }
    }
}
