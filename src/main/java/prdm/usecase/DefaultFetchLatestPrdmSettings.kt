/*
 * Downloads device-management settings from a PRDM server into a temporary in-file, stores the
 * server URL, refresh interval and credentials, and then loads and applies the config if the
 * download succeeded. Each nullable argument falls back to a value already held in app or secure
 * settings. The download runs on the IO dispatcher. Settings are written only after a successful
 * download, or when saveCredentialsOnFailedResult is true. In that case a failed download still
 * ends in Failure.
 */
package prdm.usecase

import kotlinx.coroutines.withContext
import prdm.entity.PrdmServerRefreshInterval
import prdm.prdmApi.PrdmApi
import settings.entity.AppSettings
import start.usecase.ApplyDeviceManagementConfig
import util.config.DeviceManagementConfig
import util.config.PrdmConfigSource
import util.environment.Settings
import util.io.Directory
import util.io.File
import util.ioDispatcher
import util.log.Logger

internal class DefaultFetchLatestPrdmSettings(
    private val tmpDirectory: Directory,
    private val configSource: PrdmConfigSource,
    private val applyDeviceManagementConfig: ApplyDeviceManagementConfig,
    private val prdmConfig: DeviceManagementConfig,
    private val generatePrdmOutFile: GeneratePrdmOutFile,
    val prdmApi: PrdmApi,
    private val secureSettings: Settings,
    private val appSettings: AppSettings,
    private val deletePrdmSecureValues: DeletePrdmSecureValues,
    private val logger: Logger,
) : FetchLatestPrdmSettings {
    override suspend operator fun invoke(
        userAuthenticationEnabled: Boolean?,
        prdmUrl: String?,
        prdmServerRefreshInterval: PrdmServerRefreshInterval?,
        domain: String?,
        username: String?,
        password: String?,
        saveCredentialsOnFailedResult: Boolean,
    ): FetchLatestPrdmSettings.Output {
        logger.i("Fetching latest PRDM settings")

        // Generate out-file
        val outFile = generatePrdmOutFile()

        // Create in-file
        val inFile = tmpDirectory.childFile("inFile.xml")
        // Removes an in-file left from an earlier run, so the download goes into a fresh file
        // created below.
        if (inFile.exists) {
            logger.i("File exists, delete and create a new one.")
            inFile.delete()
        }

        val serverUrl = prdmUrl ?: appSettings.prdmServerUrl
        // The stored URL is used when no URL is passed; if the result is null or blank, nothing is
        // downloaded and no settings are changed.
        if(serverUrl.isNullOrBlank())
            return FetchLatestPrdmSettings.Output.Failure

        // Credentials stay empty unless authentication is enabled; the download then gets null for
        // them, so it is attempted without them.
        val authEnabled = userAuthenticationEnabled ?: secureSettings["SecurePrdmSettings.PRDM_AUTHENTICATION_ENABLED", false]
        var prdmDomain = ""
        var prdmUsername = ""
        var prdmPassword = ""
        if (authEnabled) {
            prdmDomain = domain ?: secureSettings["SecurePrdmSettings.PRDM_DOMAIN", ""]
            prdmUsername = username ?: secureSettings["SecurePrdmSettings.PRDM_USERNAME", ""]
            prdmPassword = password ?: secureSettings["SecurePrdmSettings.PRDM_PASSWORD", ""]
        }

        inFile.create()

        val success = withContext(ioDispatcher) {
            val url = "${serverUrl.removeSuffix("/")}/$apiEndpoint"
            prdmApi.downloadPrdmFiles(outFile, inFile, url, prdmDomain.takeIf { authEnabled },
                prdmUsername.takeIf { authEnabled }, prdmPassword.takeIf { authEnabled })
        }

        // When saveCredentialsOnFailedResult is true, a failed download still reaches the writes
        // below and then returns Failure at the end.
        if(!success && !saveCredentialsOnFailedResult) {
            return FetchLatestPrdmSettings.Output.Failure
        }

        appSettings.prdmServerUrl = serverUrl
        // A null interval keeps the interval already stored.
        appSettings.prdmServerRefreshInterval = prdmServerRefreshInterval?.milliseconds
            ?: appSettings.prdmServerRefreshInterval

        // Only an explicit true stores the credentials; null or false calls
        // deletePrdmSecureValues.
        if(userAuthenticationEnabled == true) {
            secureSettings.put("SecurePrdmSettings.PRDM_AUTHENTICATION_ENABLED", userAuthenticationEnabled)
            secureSettings.put("SecurePrdmSettings.PRDM_USERNAME", prdmUsername)
            secureSettings.put("SecurePrdmSettings.PRDM_DOMAIN", prdmDomain)
            secureSettings.put("SecurePrdmSettings.PRDM_PASSWORD", prdmPassword)
        }
        else {
            deletePrdmSecureValues()
        }

        // Apply
        if(success) {
            configSource.load()
            applyDeviceManagementConfig(prdmConfig)
            return FetchLatestPrdmSettings.Output.Success
        }

        return FetchLatestPrdmSettings.Output.Failure
    }

    companion object {
        /**
         * Path appended to the server URL in invoke.
         */
        const val apiEndpoint = "api/MobileAppConfiguration"
    }
}
