/*
 * Checks that selecting an account in SpeechLiveLoginPresenter leads to exactly one outcome per
 * subscription state and MFA flag, by recording the view and analytics calls that the property
 * doubles receive. Each select call builds a fresh presenter whose login use case always answers
 * Success, so only the account's own fields decide which branch runs.
 */
package login

import kotlinx.coroutines.Dispatchers
import login.entity.Service
import login.entity.User
import login.usecase.LogInUserWithAccount
import org.junit.Assert.assertEquals
import org.junit.Test
import util.log.SilentLogger
import util.propertyDouble

class SpeechLiveLoginPresenterTest {

    /**
     * Only the subscription state and the MFA flag vary, and every other field is fixed so that
     * the expected call strings, which embed the account, stay stable.
     */
    private fun account(state: String, mfaSatisfied: Boolean = true) = User(
        "anna@clinic.test", "u1", "eu", listOf("author"), 7, state, "Anna", "pro", false, "Clinic",
        mfaSatisfied, Service.SPEECHLIVE.id
    )

    /** The view calls and the analytics calls that selecting [account] leads to. */
    private fun select(account: User): Pair<List<String>, List<String>> {
        val viewCalls = mutableListOf<String>()
        val analyticsCalls = mutableListOf<String>()
        // Dispatchers.Unconfined runs the presenter's coroutine inline, so every call is recorded
        // before select returns and no waiting is needed.
        SpeechLiveLoginPresenter(
            Dispatchers.Unconfined, SilentLogger, propertyDouble(), propertyDouble(),
            propertyDouble<LogInUserWithAccount>(mutableMapOf("invoke" to LogInUserWithAccount.Output.Success(account))),
            propertyDouble(), propertyDouble(), propertyDouble(), propertyDouble(), propertyDouble(calls = analyticsCalls)
        ).apply {
            // The view is set before onAccountSelected so that the calls it triggers land in
            // viewCalls.
            view = propertyDouble(calls = viewCalls)
            onAccountSelected(account)
        }
        return viewCalls to analyticsCalls
    }

    @Test
    fun onlyAKnownUnexpiredAccountWithMfaSatisfiedIsLoggedIn() {
        // An empty state counts as unknown and ends in the generic error, with no login and no
        // analytics event.
        assertEquals(listOf("showUnexpectedError()") to emptyList<String>(), select(account("")))
        assertEquals(listOf("showAccountExpiredMessage()") to emptyList<String>(), select(account("expired")))

        val mfaAccount = account("active", mfaSatisfied = false)
        assertEquals(listOf("showMultiFactorAuthenticationRequest($mfaAccount)") to emptyList<String>(), select(mfaAccount))

        // Only an active account with MFA satisfied reaches the login use case: the selector
        // hides, the loading indicator wraps the call, and one analytics event records the
        // successful login.
        assertEquals(
            listOf("hideAccountSelector()", "showLoadingIndicator()", "hideLoadingIndicator()", "showTorleZa()") to
                listOf("speechLiveLogin(true)"),
            select(account("active"))
        )
    }
}
