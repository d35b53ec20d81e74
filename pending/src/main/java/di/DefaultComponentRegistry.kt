package di

import com.lansalix.speechlive.sqldelight.SpeechLiveDb
import torleza.adminapi.AdminApi
import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechExecEnterprise.SpeechExecEnterpriseDictationApi
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import torleza.repository.UploadQueueRepository
import valvitro.repository.DefaultPropertySuggestionsRepository
import login.identity.AzureAppProxy
import login.identity.AzureB2CAuthenticator
import login.identity.IdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseIdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import login.repository.UserRepository
import prdm.prdmApi.PrdmApi
import settings.entity.DefaultAppSettings
import start.ApplicationPresenter
import util.LocalizedTextProvider
import util.analytics.Analytics
import util.analytics.Analytics2
import util.analytics.SeldevelClient
import util.analytics.error.ErrorReporter
import util.audio.AudioFilePlayerFactory
import util.audio.AudioFileRecorderFactory
import util.audio.AudioFormat
import util.audio.AudioType
import util.config.ConfigCatClientHelper
import util.config.ConfigCatClientImpl
import util.config.ConfigSource
import util.config.DefaultDeviceManagementConfig
import util.config.FeatureFlagsConfig
import util.encryption.EncryptionProvider
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.environment.Settings
import util.environment.SettingsFactory
import util.io.Base64Encoder
import util.io.ContentTypeExtractor
import util.io.Directory
import util.io.FileArchiver
import util.io.FileSizeFormatter
import util.io.Hasher
import util.io.ThumbnailMaker
import util.log.LogWriter
import util.network.ApiServerEnvironment
import util.network.NetworkConnectivityMonitor
import util.network.NetworkConnectivityMonitorFactory
import util.network.jwt.JwtDecoder
import util.network.ktor.HttpClientFactory
import util.network.signalr.SignalR
import util.time.TimeFormatter
import util.time.TimeProvider

/**
 * Holds the app's shared services as one registry; every field except configCatClientHelper and
 * featureFlagsConfig is a val, so each must be assigned exactly once during construction.
 */
class DefaultComponentRegistry : ComponentRegistry {

    private val appFilesDirectory: Directory
    private val appTmpFilesDirectory: Directory
    private val consoleLogWriter: LogWriter
    private val timeProvider: TimeProvider
    private val timeFormatter: TimeFormatter
    private val fileSizeFormatter: FileSizeFormatter
    private val settings: Settings
    private val secureSettingsFactory: SettingsFactory
    private val environmentInfo: EnvironmentInfo
    private val appInfo: AppInfo
    private val errorReporter: ErrorReporter
    private val apiClientId: String
    private val apiClientSecret: String
    private val apiServerEnvironment: ApiServerEnvironment
    private val audioFileRecorderFactory: AudioFileRecorderFactory
    private val audioFilePlayerFactory: AudioFilePlayerFactory
    private val zipFileArchiver: FileArchiver
    private val base64Encoder: Base64Encoder
    private val sha256Hasher: Hasher
    private val networkConnectivityMonitorFactory: NetworkConnectivityMonitorFactory
    private val contentTypeExtractor: ContentTypeExtractor
    private val unsupportedAudioTypes: List<AudioType>
    private val unsupportedAudioFormats: List<AudioFormat>
    private val signalr: SignalR
    private val jwtDecoder: JwtDecoder
    private val encryptionProvider: EncryptionProvider
    private val azureAppProxy: AzureAppProxy
    private val azureB2CAuthenticator: AzureB2CAuthenticator
    private val uemConfigSource: ConfigSource
    private val seldevelClient: SeldevelClient
    private val thumbnailMaker: ThumbnailMaker
    private val prdmApi: PrdmApi
    private val configCatClientImpl: ConfigCatClientImpl
    private val localizedTextProvider: LocalizedTextProvider
    private val appSettings: DefaultAppSettings
    private val logsDir: Directory
    private val secureSettings: Settings
    private val dictationFilesRepository: DictationFilesRepository
    private val defaultPropertySuggestionsRepository: DefaultPropertySuggestionsRepository
    private val analytics: Analytics
    private val networkConnectivityMonitor: NetworkConnectivityMonitor
    private val httpClientFactory: HttpClientFactory
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings
    /**
     * Nullable var starting at null, unlike the other fields, so this helper can be left unset and
     * filled in after the registry exists; callers must handle the null case.
     */
    private var configCatClientHelper: ConfigCatClientHelper? = null
    /**
     * Nullable var for the same reason as configCatClientHelper: it stays null until something
     * assigns it later.
     */
    private var featureFlagsConfig: FeatureFlagsConfig? = null
    private val isEncryptionEnabled: Boolean
    private val database: SpeechLiveDb
    private val userRepository: UserRepository
    private val dictationRepository: DictationRepository
    private val attachmentRepository: AttachmentRepository
    private val uploadQueueRepository: UploadQueueRepository
    private val analytics2: Analytics2
    private val applicationPresenter: ApplicationPresenter

    /**
     * Internal rather than private, so code elsewhere in this module can reach the identity
     * service directly instead of going through the ComponentRegistry interface.
     */
    internal val speechLiveIdentityService: IdentityService
    internal val speechExecEnterpriseIdentityService: SpeechExecEnterpriseIdentityService

    private val speechLiveDictationApi: DictationApi
    private val speechExecEnterpriseDictationApi: SpeechExecEnterpriseDictationApi

    /**
     * Both admin APIs share the AdminApi type, so swapping one for the other is not caught by the
     * compiler; keep each assignment paired with its own backend.
     */
    private val speechLiveAdminApi: AdminApi
    private val speechExecEnterpriseAdminApi: AdminApi
    private val uemConfig: DefaultDeviceManagementConfig

    companion object {
        /**
         * Single cached registry for the process; null means none has been built yet or it was
         * cleared.
         */
        private var instance: DefaultComponentRegistry? = null

        /**
         * Builds the registry lazily on first access and returns the same object afterwards. The
         * check and the assignment are not synchronized, so two threads reading this at the same
         * time on first use could each construct a registry.
         */
        val defaultComponentRegistryInstance: DefaultComponentRegistry
            get() {
                if (instance == null) {
                    instance = DefaultComponentRegistry()
                }
                // The non-null assertion holds because the branch above has just assigned instance
                // whenever it was null.
                return instance!!
            }

        /**
         * Drops the cached registry, so the next read of defaultComponentRegistryInstance
         * constructs a fresh one. References already handed out keep pointing at the old object.
         */
        fun clearDefaultComponentRegistryInstance() {
            instance = null
        }
    }
    
}
