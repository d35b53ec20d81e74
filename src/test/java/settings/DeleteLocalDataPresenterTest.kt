/*
 * Drives DeleteLocalDataPresenter with a recording view fake, a fixed user per service and a
 * delete use case whose result is chosen per test. Unconfined dispatchers run the presenter's
 * coroutines in the calling thread, so each effect can be asserted right after the call. The
 * presenter writes the chosen purge interval to the shared app settings. On attach, it offers
 * intervals that depend on the user's service, and preselects the stored one, or a fallback when
 * the stored one isn't offered.
 */
package settings

import androidx.test.core.app.ApplicationProvider
import com.philips.dictation.speechlive.util.clientlibinternals.DataStoreSettings
import kotlinx.coroutines.Dispatchers
import login.entity.Service
import login.entity.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prdm.entity.DictationPurgeInterval
import settings.entity.DefaultAppSettings
import settings.usecase.DeleteAllLocalDictationData
import util.log.SilentLogger

@RunWith(RobolectricTestRunner::class)
class DeleteLocalDataPresenterTest {

    private val appSettings = DefaultAppSettings(DataStoreSettings(ApplicationProvider.getApplicationContext()).apply { clear() })

    private fun user(service: Service) = User(
        "author@example.invalid", "user-1", "eu", emptyList(), 1, "", "Author", "", false, "", true, service.id
    )

    private class View : DeleteLocalDataContract.View {
        var options: List<DictationPurgeInterval> = emptyList()
        // Starts at -2 so that reading options[selectedIndex] before showPurgeIntervalOptions has
        // been called throws instead of passing.
        var selectedIndex = -2
        // Records message calls in order, so a test can check both which messages appeared and
        // their sequence.
        val events = mutableListOf<String>()
        override fun showPurgeIntervalOptions(enums: List<DictationPurgeInterval>, selectedIndex: Int) {
            options = enums
            this.selectedIndex = selectedIndex
        }
        override fun showLoadingIndicator() {}
        override fun hideLoadingIndicator() {}
        override fun showSuccessMessage() { events += "success" }
        override fun showUnexpectedError() { events += "error" }
        override fun showDeleteLocalDictationDataWarning() { events += "warning" }
    }

    private fun presenter(service: Service, deleteSucceeds: Boolean) = DeleteLocalDataPresenter(
        Dispatchers.Unconfined, Dispatchers.Unconfined, SilentLogger,
        { user(service) }, appSettings,
        object : DeleteAllLocalDictationData {
            override suspend fun invoke() = deleteSucceeds
        }
    )

    @Test
    fun speechLiveOffersNeitherNeverNorDeleteAfterSendingAndFallsBackToFifteenDays() {
        val view = View()
        val presenter = presenter(Service.SPEECHLIVE, deleteSucceeds = true)
        // NEVER is stored even for a SPEECHLIVE user, and it is written before any view is
        // attached.
        presenter.onIntervalSelected(DictationPurgeInterval.NEVER)
        assertEquals(DictationPurgeInterval.NEVER.interval, appSettings.purgeInterval)

        // NEVER and DELETE_AFTER_SENDING are not offered to SPEECHLIVE users. The stored NEVER is
        // therefore missing from the list, and TIME_15DAYS is preselected instead.
        presenter.onAttachView(view)
        assertEquals(
            listOf(DictationPurgeInterval.TIME_1DAY, DictationPurgeInterval.TIME_3DAYS, DictationPurgeInterval.TIME_15DAYS, DictationPurgeInterval.TIME_30DAYS),
            view.options
        )
        assertEquals(DictationPurgeInterval.TIME_15DAYS, view.options[view.selectedIndex])
    }

    @Test
    fun enterpriseOffersEveryIntervalWithTheStoredOneSelected() {
        val view = View()
        val presenter = presenter(Service.SPEECHEXEC_ENTERPRISE, deleteSucceeds = true)
        presenter.onIntervalSelected(DictationPurgeInterval.NEVER)
        presenter.onAttachView(view)
        // Enterprise users get every enum value in declaration order, so the stored NEVER can be
        // shown as selected.
        assertEquals(DictationPurgeInterval.values().toList(), view.options)
        assertEquals(DictationPurgeInterval.NEVER, view.options[view.selectedIndex])
    }

    @Test
    fun onlyASuccessfulDeleteResetsTheFileNameSuffix() {
        appSettings.fileNameExistsSuffix = "7"
        val failing = presenter(Service.SPEECHLIVE, deleteSucceeds = false)
        val view = View()
        // The view is assigned directly rather than through onAttachView, so no interval options
        // are shown and only message events are recorded.
        failing.view = view
        // A failed delete leaves the suffix at "7" and shows the error message.
        failing.onDeleteLocalDictationDataWarningAccepted()
        assertEquals("7", appSettings.fileNameExistsSuffix)

        val succeeding = presenter(Service.SPEECHLIVE, deleteSucceeds = true)
        succeeding.view = view
        // A successful delete clears the suffix to an empty string. Both presenters share one
        // view, so the events read error then success.
        succeeding.onDeleteLocalDictationDataWarningAccepted()
        assertEquals("", appSettings.fileNameExistsSuffix)
        assertEquals(listOf("error", "success"), view.events)
    }
}
