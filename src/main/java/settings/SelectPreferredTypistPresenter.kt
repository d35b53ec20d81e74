/*
 * Runs the screen for choosing a preferred and an alternative typist. onAttachView loads the
 * current user and the list of available typists, then showSelectedTypists matches the stored ids
 * in appSettings against that list and pushes the result to the view. Click, select and delete
 * handlers return early while either setting is locked. Otherwise they launch a coroutine that
 * saves the chosen id through setSelectedTypist and then redraws from appSettings. The user and
 * assignees fields are filled by onAttachView and read by every later call.
 */
package settings

import torleza.entity.Assignee
import torleza.usecase.GetAvailableTypists
import kotlinx.coroutines.launch
import login.entity.SubscriptionPackage
import login.entity.User
import login.usecase.GetCurrentUser
import settings.entity.AppSettings
import settings.usecase.SetSelectedTypist
import util.config.FeatureFlagsConfig
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * Coroutines launched here run in the scope built from mainContext, so view calls happen in that
 * context.
 */
class SelectPreferredTypistPresenter(
    mainContext: CoroutineContext,
    private val appSettings: AppSettings,
    private val setSelectedTypist: SetSelectedTypist,
    private val getAvailableTypists: GetAvailableTypists,
    private val getCurrentUser: GetCurrentUser,
    private val featureFlagsConfig: FeatureFlagsConfig,
    override val logger: Logger,
) : SelectPreferredTypistContract.Presenter, PresenterCoroutineScope by MainContextScope(mainContext, logger) {

    /**
     * Null until onAttachView loads it; showSelectedTypists reads its subscription package, so
     * before loading the alternative typist is never enabled.
     */
    private var user: User? = null

    override var view: SelectPreferredTypistContract.View? = null

    /**
     * Empty until the typist list loads, so both lookups return null and the pickers show no
     * entries before then.
     */
    private var assignees = listOf<Assignee>()

    private fun getPreferredTypist(): Assignee? =
        assignees.find { typist -> typist.id == appSettings.preferredTypistId }

    private fun setPreferredTypist(value: Assignee?) {
        launch {
            view?.showLoadingIndicator()
            // A null typist, from delete or from an id missing in assignees, is sent as an empty
            // id.
            val id: String = value?.id ?: ""
            val success = setSelectedTypist.invoke(id, isAlternative = false)
            if (success.not()) {
                view?.showUnexpectedError()
            }
            // Redraws even after a failure, so the view shows whatever ids appSettings holds
            // afterwards and the loading indicator is hidden.
            showSelectedTypists()
        }
    }

    private fun getAlternativeTypist(): Assignee? =
        assignees.find { typist -> typist.id == appSettings.alternativeTypistId }

    private fun setAlternativeTypist(value: Assignee?) {
        launch {
            view?.showLoadingIndicator()
            val id: String = value?.id ?: ""
            val success = setSelectedTypist.invoke(id, isAlternative = true)
            if (success.not()) {
                view?.showUnexpectedError()
            }
            showSelectedTypists()
        }
    }

    /**
     * Either lock blocks editing of both typists, not just the locked one.
     */
    private fun isSettingsLocked(): Boolean {
        return appSettings.preferredTypistIsLocked || appSettings.alternativeTypistIsLocked
    }

    override fun onAttachView(view: SelectPreferredTypistContract.View) {
        this.view = view
        view.showLoadingIndicator()
        launch {
            user = getCurrentUser()
            // Without a user the screen closes before any typists are requested.
            if (user == null) {
                view.hideLoadingIndicator()
                view.showErrorAndClose()
                return@launch
            }
            if (isSettingsLocked()) {
                // The locked message does not stop loading; the current choices are still shown
                // read-only.
                view.showSettingIsLockedMessage()
            }
            when (val output = getAvailableTypists()) {
                is GetAvailableTypists.Output.Success -> {
                    this@SelectPreferredTypistPresenter.assignees = output.value
                    showSelectedTypists()
                }
                is GetAvailableTypists.Output.Failed -> {
                    view.hideLoadingIndicator()
                    view.showErrorAndClose()
                }
            }
        }
    }

    private fun showSelectedTypists() {
        val preferredTypist = getPreferredTypist()
        // Enabled only when a preferred typist is set, the user is on ENTERPRISE and the feature
        // flag is on; for example, with no preferred typist it is false regardless of plan.
        val isAlternativeTypistEnabled = preferredTypist != null
                && (user?.subscriptionPackage == SubscriptionPackage.ENTERPRISE && featureFlagsConfig.isAlternativeTypistEnabled)
        view?.showSelectedTypists(
            getPreferredTypist(), isSettingsLocked(),
            getAlternativeTypist(),
            if (isSettingsLocked()) getAlternativeTypist() != null else isAlternativeTypistEnabled, isSettingsLocked()
        )
        view?.hideLoadingIndicator()
    }

    override fun onPreferredTypistClicked() {
        if (isSettingsLocked()) return
        view?.showPreferredTypistList(assignees, getPreferredTypist()?.id)
    }

    override fun onAlternativeTypistClicked() {
        if (isSettingsLocked()) return
        // Leaves out the current preferred typist, so the same person cannot be picked for both
        // roles; with typists A, B and C and A preferred, only B and C are offered.
        val typistsForAlternative = assignees.filter { assignee -> assignee.id != appSettings.preferredTypistId }
        view?.showAlternativeTypistList(typistsForAlternative, getAlternativeTypist()?.id)
    }

    override fun onPreferredTypistSelected(typistId: String) {
        if (isSettingsLocked()) return
        // An id not found in assignees becomes null, which saves the same empty id as deleting.
        setPreferredTypist(assignees.firstOrNull { typist -> typist.id == typistId })
    }

    override fun onAlternativeTypistSelected(typistId: String) {
        if (isSettingsLocked()) return
        setAlternativeTypist(assignees.firstOrNull { typist -> typist.id == typistId })
    }

    override fun onDeletePreferredTypistClicked() {
        if (isSettingsLocked()) return
        setPreferredTypist(null)
    }

    override fun onDeleteAlternativeTypistClicked() {
        if (isSettingsLocked()) return
        setAlternativeTypist(null)
    }

    override fun onCloseClick() {
        view?.close()
    }

    override fun onDetachView() {
    }

}
