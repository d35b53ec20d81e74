/*
 * Refreshes PRDM settings when they are due. With no server URL it returns false at once.
 * Otherwise it compares the current UTC milliseconds with the last successful check kept in
 * settings. Once the configured interval has passed, it reads optional credentials from the secure
 * settings and calls FetchLatestPrdmSettings. The check time advances only on Success, so a failed
 * fetch is retried on the next call.
 */
package prdm.usecase

import prdm.entity.PrdmServerRefreshInterval
import settings.entity.AppSettings
import util.environment.Settings
import util.log.Logger
import util.time.TimeProvider

internal class DefaultCheckAndApplyPrdmSettings(
    private val fetchLatestPrdmSettings: FetchLatestPrdmSettings,
    private val settings: Settings,
    private val appSettings: AppSettings,
    private val timeProvider: TimeProvider,
    private val secureSettings: Settings,
    private val logger: Logger,
) : CheckAndApplyPrdmSettings {

    companion object {
        /**
         * DefaultDeletePrdmSecureValues removes these same keys, so renaming one leaves the old
         * stored value behind.
         */
        const val PRDM_AUTHENTICATION_ENABLED = "SecurePrdmSettings.PRDM_AUTHENTICATION_ENABLED"
        const val PRDM_USERNAME_KEY = "SecurePrdmSettings.PRDM_USERNAME"
        const val PRDM_DOMAIN_KEY = "SecurePrdmSettings.PRDM_DOMAIN"
        const val PRDM_PASSWORD_KEY = "SecurePrdmSettings.PRDM_PASSWORD"

        /**
         * Holds the UTC milliseconds of the last successful fetch. When it is missing, it reads as
         * 0, which makes the first call fetch.
         */
        const val PrdmLastCheckDate = "PrdmLastCheckDate"
    }

    override suspend operator fun invoke(): Boolean {
        logger.i("Checking PRDM settings...")

        //if url PRDM not exists..
        if (appSettings.prdmServerUrl.isNullOrBlank()) {
            logger.i("PRDM settings not checked, prdm url not exists.")
            return false
        }

        //if refresh time expired...
        val dateLastCheck = settings.get(PrdmLastCheckDate, 0L)

        logger.i("Current date: ${timeProvider.millisecondsUtc}")
        logger.i("Last check date: $dateLastCheck")
        logger.i("Refresh interval: ${appSettings.prdmServerRefreshInterval}")

        // The comparison is strictly greater. For example, with a last check of 1,000,000 and an
        // interval of 3,600,000, the current time must exceed 4,600,000.
        if (timeProvider.millisecondsUtc - dateLastCheck > appSettings.prdmServerRefreshInterval) {

            logger.i("Fetching latest PRDM settings...")

            // The authentication flag defaults to false. When it is off, domain, user name and
            // password stay null instead of being read.
            val login = secureSettings.get(PRDM_AUTHENTICATION_ENABLED, false)

            val domain = if (login) {
                secureSettings.get(PRDM_DOMAIN_KEY, "")
            } else {
                null
            }
            val userName = if (login) {
                secureSettings.get(PRDM_USERNAME_KEY, "")
            } else {
                null
            }
            val password = if (login) {
                secureSettings.get(PRDM_PASSWORD_KEY, "")
            } else {
                null
            }

            //fetch the latest prdm
            val result = fetchLatestPrdmSettings(
                userAuthenticationEnabled = login,
                username = userName,
                password = password,
                domain = domain,
                prdmUrl = appSettings.prdmServerUrl!!,
                prdmServerRefreshInterval = PrdmServerRefreshInterval.fromMilliseconds(appSettings.prdmServerRefreshInterval),
                saveCredentialsOnFailedResult = false
            )

            if (result is FetchLatestPrdmSettings.Output.Success) {
                // The stamp uses a fresh time reading taken after the fetch, not the value
                // compared above.
                settings.put(PrdmLastCheckDate, timeProvider.millisecondsUtc)
            }

            logger.i("PRDM settings successfully checked.")

        } else {
            logger.i("Not fetching latest PRDM settings, still have time.")
        }

        // Returns true even when the fetch was skipped or did not succeed.
        return true
    }
}
