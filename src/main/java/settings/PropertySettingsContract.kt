/*
 * Declares the view and presenter pair for the property list: the view shows settings with titles
 * and mandatory types, opens details or closes, and the presenter handles clicks and close.
 */
package settings

import settings.entity.Setting
import settings.entity.SettingType
import util.presentation.BasePresenter
import util.presentation.BaseView

interface PropertySettingsContract {

    interface View : BaseView {

        fun showProperties(settings: List<Setting>,
                           predefinedTitles: Map<Int, String>,
                           mandatoryFields: List<SettingType>)

        fun openPropertyDetails(setting: Setting)

        fun close()
    }

    interface Presenter : BasePresenter<View> {

        fun onPropertyClick(setting: Setting)

        fun onCloseClick()
    }
}
