/*
 * Declares how a screen showing one setting's property details and its presenter talk. The view
 * shows the setting with its lock and mandatory flags, asks before deleting a property, and can
 * close. The presenter receives close, add, delete, default and mandatory events.
 */
package settings

import settings.entity.Setting
import util.presentation.BasePresenter
import util.presentation.BaseView

interface PropertyDetailContract {

    interface View : BaseView {

        fun showPropertyDetails(
            setting: Setting,
            isPropertyLocked: Boolean,
            isDefaultValueLocked: Boolean,
            isMandatory: Boolean,
            isMandatoryLocked: Boolean
        )

        /**
         * The index shown here is expected back through onPropertyDeleteWarningAccepted once the
         * user confirms.
         */
        fun showDeletePropertyConfirmationWarning(index: Int)

        fun close()
    }

    interface Presenter : BasePresenter<View> {

        fun onCloseClick()

        fun onPropertyAdded(value: String)

        fun onPropertyDeleteWarningAccepted(index: Int)

        fun onDeletedPropertySelected(index: Int)

        fun onDefaultPropertySelected(index: Int)

        fun onMandatoryChanged(isMandatory: Boolean)
    }
}
