/*
 * Turns user actions on a settings screen into view updates. Clicks are routed by setting type to
 * a new screen, an external page or a warning log. Value changes are copied into new setting data
 * and applied, then the full list is reloaded and redrawn. Async handlers run through launch in
 * the main-context scope, so cancelChildJobs stops work still in flight. The view is set from
 * outside and reached only through safe calls, so updates made while it is null are dropped.
 */
package settings

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import login.usecase.GetCurrentUser
import login.usecase.LogOutUser
import settings.entity.AppSettings
import settings.entity.MultipleChoiceOption
import settings.entity.Setting
import settings.entity.SettingData
import settings.entity.SettingType
import settings.usecase.ApplySetting
import settings.usecase.GetAvailableSettings
import settings.usecase.GetHelpUrl
import util.analytics.Analytics2
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

class SettingsPresenter(
        mainContext: CoroutineContext,
        override val logger: Logger,
        private val logOutUser: LogOutUser,
        private val getAvailableSettings: GetAvailableSettings,
        private val getHelpUrl: GetHelpUrl,
        private val applySetting: ApplySetting,
        private val appSettings: AppSettings,
        private val getCurrentUser: GetCurrentUser,
        private val analytics2: Analytics2
) : SettingsContract.Presenter, PresenterCoroutineScope {

    override fun onAttachView(view: SettingsContract.View) {}
    override fun onDetachView() {}

    override var view: SettingsContract.View? = null
    /**
     * Supplies coroutineContext below, so every launch in this class runs in this scope.
     */
    private val mainScope = MainContextScope(mainContext, logger)

    /**
     * Types not listed here only log a warning, so a new clickable type needs its own branch.
     */
    override fun onSettingClick(setting: Setting) {
        when (setting.type) {
            SettingType.DICTATION_PROPERTIES -> view?.showSettingInNewScreen(setting)
            SettingType.PHILIPS_REMOTE_DEVICE_MANAGER -> view?.showSettingInNewScreen(setting)
            // While the purge interval is locked, this click does nothing.
            SettingType.DELETE_LOCAL_DICTATION_DATA -> if (!appSettings.purgeIntervalIsLocked) {
                view?.showSettingInNewScreen(setting)
            }
            SettingType.HELP -> {
                analytics2.track("helpOpened")
                view?.openUrl(getHelpUrl())
            }
            SettingType.WHATS_NEW -> view?.openUrl(WHATS_NEW_URL)
            SettingType.WHATS_COMING_UP -> view?.openUrl(WHATS_COMING_UP_URL)

            SettingType.ABOUT -> view?.showSettingInNewScreen(setting)
            SettingType.PREFERRED_ASSIGNEE -> view?.showSettingInNewScreen(setting)
            else -> logger.w("Unhandled click for setting: ${setting.type}")
        }
    }

    /**
     * Runs in order: the loading indicator is shown, the event is tracked, logout finishes, the
     * app restarts and only then is the indicator hidden.
     */
    override fun onSignOutClick() {
        launch {
            view?.showLoadingIndicator()
            analytics2.track("userSignedOut")
            logOutUser()
            view?.restartApp()
            view?.hideLoadingIndicator()
        }
    }

    override fun onSettingToggled(setting: Setting, newValue: Boolean) {
        when (setting.type) {
            // This type opens its own screen instead of applying newValue directly.
            SettingType.DO_NOT_DISTURB_DURING_RECORDING -> view?.showSettingInNewScreen(setting)
            else -> {
                launch {
                    // The setting is copied with only its data replaced, so the other fields reach
                    // ApplySetting unchanged.
                    applySetting.invoke(setting.copy(data = SettingData.BooleanData(newValue, false)))
                    delay(500) // short pause before reloading the settings
                    view?.showSettings(getAvailableSettings.invoke())
                }
            }
        }
    }

    override fun onFilePathSelected(setting: Setting, newValue: String) {
        launch {
            applySetting.invoke(setting.copy(data = SettingData.FilePath(newValue)))
            view?.showSettings(getAvailableSettings.invoke())
        }
    }

    override fun onIntValueEntered(setting: Setting, newValue: Int) {
        launch {
            applySetting.invoke(setting.copy(data = SettingData.IntData(newValue)))
            view?.showSettings(getAvailableSettings.invoke())
        }
    }

    override fun onMultipleChoiceOptionSelected(setting: Setting, option: MultipleChoiceOption?) {
        launch {
            // Expects setting.data to already be multiple-choice data; its option list is kept,
            // and only the selection changes, which may be null.
            applySetting.invoke(setting.copy(data = SettingData.MultipleChoice(option, (setting.data as SettingData.MultipleChoice).options)))
            view?.showSettings(getAvailableSettings.invoke())
        }
    }

    override fun onCloseClick() {
        view?.close()
    }

    /**
     * Settings and the current user are both loaded before the indicator is hidden. A null user
     * skips showUser, but the settings are still shown.
     */
    override fun onFocus() {
        launch {
            view?.showLoadingIndicator()
            val settings = getAvailableSettings()
            val user = getCurrentUser.invoke()
            view?.hideLoadingIndicator()
            user?.let { view?.showUser(it) }
            view?.showSettings(settings)
        }
    }

    override fun cancelChildJobs() {
        mainScope.cancelChildJobs()
    }

    /**
     * Tied to mainScope, so cancelChildJobs also cancels the coroutines launched by this
     * presenter.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    /**
     * Fixed pages opened by the what's new and what's coming up clicks.
     */
    companion object {
        const val WHATS_COMING_UP_URL = "https://product.example/whatscomingup"
        const val WHATS_NEW_URL = "http://product.example/whatsnew"
    }
}
