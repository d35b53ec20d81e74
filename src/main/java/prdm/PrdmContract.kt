/*
 * Defines the view and presenter halves of a settings screen for a server URL, a refresh interval
 * and optional domain, username and password authentication. The presenter receives per-field edit
 * events, the auth toggle and interval picks, and the view exposes matching setters plus
 * auth-field visibility, a loading indicator, test-button enabling and connection result messages.
 */
package prdm

import prdm.entity.PrdmServerRefreshInterval

import util.presentation.BasePresenter
import util.presentation.BaseView

interface PrdmContract {
    interface View : BaseView {
        fun setPrdmServerUrl(url: String)
        fun setPrdmServerRefreshInterval(value: PrdmServerRefreshInterval)

        fun showAuthFields()
        fun hideAuthFields()
        fun setUseAuth(isChecked: Boolean)
        fun setDomain(domain: String)
        fun setUsername(username: String)
        fun setPassword(password: String)

        fun showLoadingIndicator()
        fun hideLoadingIndicator()
        fun disableTestConnectionButton()
        fun enableTestConnectionButton()

        fun closePrdmSettings()

        /**
         * Receives every interval to offer together with the current one, so the picker can mark
         * the active choice.
         */
        fun showPrdmServerRefreshIntervalSelector(
                supportedIntervals: List<PrdmServerRefreshInterval>,
                selectedInterval: PrdmServerRefreshInterval
        )

        fun showConnectionError()
        fun showConnectionSuccessful()
    }

    interface Presenter : BasePresenter<View> {
        fun onUrlChanged(url: String)
        fun onUseAuthButtonClicked(isChecked: Boolean)
        fun onDomainChanged(domain: String)
        fun onUsernameChanged(username: String)
        fun onPasswordChanged(password: String)

        fun onRefreshIntervalSelectionClick()
        fun onRefreshIntervalSelected(value: PrdmServerRefreshInterval)

        /**
         * Carries every field value at once, with the same parameters as onTestPrdmClick, so both
         * actions get the complete current settings.
         */
        fun onBackPressed(
                url: String,
                refreshInterval: PrdmServerRefreshInterval,
                userAuthenticationEnabled: Boolean,
                domain: String,
                username: String,
                password: String
        )

        fun onTestPrdmClick(
                url: String,
                refreshInterval: PrdmServerRefreshInterval,
                userAuthenticationEnabled: Boolean,
                domain: String,
                username: String,
                password: String
        )
    }
}
