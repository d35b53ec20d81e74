/*
 * Declares the two sides of the settings screen: the view forwards user actions to the presenter,
 * and the presenter pushes back grouped settings, the signed-in user, loading state and navigation
 * such as opening a URL, showing a setting on its own screen or restarting the app.
 */
package settings

import login.entity.User
import settings.entity.MultipleChoiceOption
import settings.entity.Setting
import settings.usecase.GetAvailableSettings
import util.presentation.BasePresenter
import util.presentation.BaseView

interface SettingsContract {

    interface Presenter : BasePresenter<View> {

        // user actions
        fun onSettingToggled(setting: Setting, newValue: Boolean)
        /**
         * The option parameter is nullable, so a call may carry no chosen option.
         */
        fun onMultipleChoiceOptionSelected(setting: Setting, option: MultipleChoiceOption?)
        fun onSettingClick(setting: Setting)
        fun onSignOutClick()
        fun onIntValueEntered(setting: Setting, newValue: Int)
        fun onFilePathSelected(setting: Setting, newValue: String)
        fun onCloseClick()
    }

    interface View : BaseView {

        /**
         * Settings arrive already grouped, one list per SettingGroup.
         */
        fun showSettings(settings: Map<GetAvailableSettings.SettingGroup, List<Setting>>)
        fun showUser(user: User)
        fun openUrl(url: String)
        fun close()
        fun showLoadingIndicator()
        fun hideLoadingIndicator()
        fun showSettingInNewScreen(setting: Setting)
        fun restartApp()
    }
}
