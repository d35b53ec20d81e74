/*
 * Tests DefaultCheckAndApplyPrdmSettings, which decides whether the configured PRDM server is due
 * for a fetch and, if so, calls FetchLatestPrdmSettings with the URL, interval and credentials it
 * has stored. A fixed clock, in-memory settings for the last check date and the secure
 * credentials, and a fetch fake that records its arguments let the tests trace each decision. The
 * result is false only when no server URL is configured; a due fetch that succeeds moves the last
 * check date to now, and one that fails leaves it, so the next call fetches again.
 */
package prdm.usecase

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import prdm.entity.PrdmServerRefreshInterval
import settings.entity.AppSettings
import util.log.SilentLogger
import util.environment.InMemorySettings
import util.propertyDouble
import util.time.TimeProvider

class DefaultCheckAndApplyPrdmSettingsTest {

    private class RecordingFetch(private val output: FetchLatestPrdmSettings.Output) : FetchLatestPrdmSettings {
        val calls = mutableListOf<List<Any?>>()
        override suspend fun invoke(
            userAuthenticationEnabled: Boolean?,
            prdmUrl: String?,
            prdmServerRefreshInterval: PrdmServerRefreshInterval?,
            domain: String?,
            username: String?,
            password: String?,
            saveCredentialsOnFailedResult: Boolean
        ): FetchLatestPrdmSettings.Output {
            // saveCredentialsOnFailedResult is not recorded, so the assertions don't depend on it.
            calls += listOf(userAuthenticationEnabled, prdmUrl, prdmServerRefreshInterval, domain, username, password)
            return output
        }
    }

    /**
     * Ten hours in milliseconds, far enough from zero that an unset last check date of 0 is long
     * past the one-hour interval.
     */
    private val now = 10 * 60 * 60 * 1000L
    private val clock = object : TimeProvider {
        override val millisecondsUtc: Long get() = now
    }
    private val settings = InMemorySettings()
    private val secureSettings = InMemorySettings()

    /**
     * The interval is stored in milliseconds and the fetch receives it back as TIME_1HOUR, so the
     * use case maps the stored number to the enum.
     */
    private fun appSettings(url: String) = propertyDouble<AppSettings>(
        mutableMapOf("prdmServerUrl" to url, "prdmServerRefreshInterval" to PrdmServerRefreshInterval.TIME_1HOUR.milliseconds)
    )

    private fun check(fetch: FetchLatestPrdmSettings, url: String = "https://prdm.test") =
        runBlocking { DefaultCheckAndApplyPrdmSettings(fetch, settings, appSettings(url), clock, secureSettings, SilentLogger)() }

    @Test
    fun emptyServerUrlCountsAsNotConfigured() {
        val fetch = RecordingFetch(FetchLatestPrdmSettings.Output.Success)

        // An empty URL returns false without fetching, whatever the dates are.
        assertFalse(check(fetch, url = ""))
        assertTrue(fetch.calls.isEmpty())
    }

    @Test
    fun fetchRunsOnlyAfterTheIntervalWithStoredCredentialsAndSuccessMovesTheCheckDate() {
        secureSettings.put(DefaultCheckAndApplyPrdmSettings.PRDM_AUTHENTICATION_ENABLED, true)
        secureSettings.put(DefaultCheckAndApplyPrdmSettings.PRDM_USERNAME_KEY, "anna")
        secureSettings.put(DefaultCheckAndApplyPrdmSettings.PRDM_PASSWORD_KEY, "secret")
        secureSettings.put(DefaultCheckAndApplyPrdmSettings.PRDM_DOMAIN_KEY, "clinic")
        settings.put(DefaultCheckAndApplyPrdmSettings.PrdmLastCheckDate, now - PrdmServerRefreshInterval.TIME_1HOUR.milliseconds)
        val fetch = RecordingFetch(FetchLatestPrdmSettings.Output.Success)

        // Exactly one interval ago is not yet due.
        assertTrue(check(fetch))
        assertTrue(fetch.calls.isEmpty())

        // One millisecond past the interval makes the check due, so it runs only when strictly
        // more than one interval has passed since the last check.
        settings.put(DefaultCheckAndApplyPrdmSettings.PrdmLastCheckDate, now - PrdmServerRefreshInterval.TIME_1HOUR.milliseconds - 1)
        assertTrue(check(fetch))
        // The authentication flag, domain, user name and password come from the secure settings,
        // and the URL and interval from the app settings.
        assertEquals(
            listOf(listOf(true, "https://prdm.test", PrdmServerRefreshInterval.TIME_1HOUR, "clinic", "anna", "secret")),
            fetch.calls
        )
        // On success the last check date becomes the clock's time.
        assertEquals(now, settings.get(DefaultCheckAndApplyPrdmSettings.PrdmLastCheckDate, 0L))
    }

    @Test
    fun failedFetchKeepsTheCheckDueWithoutCredentials() {
        // Nothing is stored in the secure settings here, so authentication is false and domain,
        // user name and password are null; the last check date defaults to 0, which is long
        // overdue.
        val fetch = RecordingFetch(FetchLatestPrdmSettings.Output.Failure)

        assertTrue(check(fetch))
        check(fetch)

        assertEquals(2, fetch.calls.size)
        assertEquals(listOf(false, "https://prdm.test", PrdmServerRefreshInterval.TIME_1HOUR, null, null, null), fetch.calls[0])
        // A failed fetch doesn't write the last check date, so the second call is due again and
        // fetches too.
        assertEquals(0L, settings.get(DefaultCheckAndApplyPrdmSettings.PrdmLastCheckDate, 0L))
    }
}
