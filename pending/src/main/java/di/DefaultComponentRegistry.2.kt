package di

import com.lansalix.speechlive.sqldelight.SpeechLiveDb
import torleza.adminapi.AdminApi
import torleza.adminapi.speechexec.SpeechExecEnterpriseAdminApi
import torleza.adminapi.speechlive.SpeechLiveAdminApi
import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechExecEnterprise.SpeechExecEnterpriseDictationApi
import torleza.dictationapi.speechlive.SpeechLiveDictationApi
import torleza.repository.AttachmentRepository
import torleza.repository.DefaultDictationFilesRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import torleza.repository.UploadQueueRepository
import torleza.usecase.DefaultCreateDictationFromAudioFile
import torleza.usecase.DefaultResetDictationUploadQueueState
import valvitro.repository.DefaultPropertySuggestionsRepository
import java.io.IOException
import java.security.GeneralSecurityException
import login.identity.AzureAppProxy
import login.identity.AzureB2CAuthenticator
import login.identity.IdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseIdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import login.identity.speechlive.SpeechLiveIdentityService
import login.repository.UserRepository
import prdm.prdmApi.PrdmApi
import settings.entity.DefaultAppSettings
import start.ApplicationPresenter
import start.usecase.DefaultCheckIfShouldShowSecurityPrompt
import start.usecase.DefaultCheckLogfileEncryptionStatusChange
import start.usecase.MigrateToEncryptedLogs
import util.DefaultUuidFactory
import util.LocalizedTextProvider
import util.analytics.Analytics
import util.analytics.Analytics2
import util.analytics.AnalyticsLogger
import util.analytics.SeldevelClient
import util.analytics.DefaultAnalytics
import util.analytics.applicationinsights.ApplicationInsightsAnalytics
import util.analytics.error.ErrorReporter
import util.audio.AudioFilePlayerFactory
import util.audio.AudioFileRecorderFactory
import util.audio.AudioFormat
import util.audio.AudioType
import util.config.ConfigCatClientHelper
import util.config.ConfigCatClientImpl
import util.config.ConfigCatConfigSource
import util.config.ConfigSource
import util.config.DefaultConfigCatClientHelper
import util.config.DefaultDeviceManagementConfig
import util.config.DefaultFeatureFlagsConfig
import util.config.FeatureFlagsConfig
import util.encryption.EncryptionProvider
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.environment.Settings
import util.environment.SettingsFactory
import util.httpEngine
import util.io.Base64Encoder
import util.io.ContentTypeExtractor
import util.io.ContentTypeExtractorFromExtension
import util.io.Directory
import util.io.FileArchiver
import util.io.FileSizeFormatter
import util.io.Hasher
import util.io.ThumbnailMaker
import util.io.db.MigratePlaintextDbToSqlCipher
import util.io.db.coreDatabaseDefinition
import util.io.db.initializeCoreDatabase
import util.log.LogWriter
import util.mainDispatcher
import util.network.ApiServerEnvironment
import util.network.NetworkConnectivityMonitor
import util.network.NetworkConnectivityMonitorFactory
import util.network.SettingsEndpointConfigStore
import util.network.SettingsTokenStore
import util.network.jwt.JwtDecoder
import util.network.ktor.DefaultHttpClientFactory
import util.network.ktor.HttpClientFactory
import util.network.signalr.SignalR
import util.runBlocking
import util.time.TimeFormatter
import util.time.TimeProvider

/**
 * Builds the app's object graph once, at construction. The constructor can throw IOException or
 * GeneralSecurityException and blocks the calling thread through several runBlocking sections.
 * Construction fails rather than leaving a partly usable registry.
 */
class DefaultComponentRegistry @Throws(IOException::class, GeneralSecurityException::class) constructor(
    private val appFilesDirectory: Directory,
    private val appTmpFilesDirectory: Directory,
    private val consoleLogWriter: LogWriter,
    private val timeProvider: TimeProvider,
    private val timeFormatter: TimeFormatter,
    private val fileSizeFormatter: FileSizeFormatter,
    private val settings: Settings,
    private val secureSettingsFactory: SettingsFactory,
    private val environmentInfo: EnvironmentInfo,
    private val appInfo: AppInfo,
    private val errorReporter: ErrorReporter,
    private val apiClientId: String,
    private val apiClientSecret: String,
    private val apiServerEnvironment: ApiServerEnvironment,
    private val audioFileRecorderFactory: AudioFileRecorderFactory,
    private val audioFilePlayerFactory: AudioFilePlayerFactory,
    private val zipFileArchiver: FileArchiver,
    private val base64Encoder: Base64Encoder,
    private val sha256Hasher: Hasher,
    private val networkConnectivityMonitorFactory: NetworkConnectivityMonitorFactory,
    private val contentTypeExtractor: ContentTypeExtractor,
    private val unsupportedAudioTypes: List<AudioType>,
    private val unsupportedAudioFormats: List<AudioFormat>,
    private val signalr: SignalR,
    analyticsLoggers: List<AnalyticsLogger>,
    private val jwtDecoder: JwtDecoder,
    private val encryptionProvider: EncryptionProvider,
    private val azureAppProxy: AzureAppProxy,
    private val azureB2CAuthenticator: AzureB2CAuthenticator,
    private val uemConfigSource: ConfigSource,
    private val seldevelClient: SeldevelClient,
    private val thumbnailMaker: ThumbnailMaker,
    private val prdmApi: PrdmApi,
    private val configCatClientImpl: ConfigCatClientImpl,
    private val localizedTextProvider: LocalizedTextProvider,
) : ComponentRegistry {

    private val appSettings: DefaultAppSettings = DefaultAppSettings(settings)

    private val logsDir = appFilesDirectory.childDirectory("logs")

    private val secureSettings = secureSettingsFactory.newSettings(logger("SecureSettings"))

    private val dictationFilesRepository: DictationFilesRepository = DefaultDictationFilesRepository(appFilesDirectory)

    private val defaultPropertySuggestionsRepository =
        DefaultPropertySuggestionsRepository(settings, appSettings, logger("PropertySuggestionsRepository"))

    private val analytics: Analytics = DefaultAnalytics(analyticsLoggers, logger("Analytics"), appInfo)

    private val networkConnectivityMonitor =
        networkConnectivityMonitorFactory.newInstance(logger("NetworkConnectivityMonitor"))

    private val httpClientFactory: HttpClientFactory = DefaultHttpClientFactory(appInfo, environmentInfo)

    private val speechExecEnterpriseSettings = SpeechExecEnterpriseSettings(settings)

    private var configCatClientHelper: ConfigCatClientHelper

    private var featureFlagsConfig: FeatureFlagsConfig

    private val isEncryptionEnabled: Boolean

    private val database: SpeechLiveDb

    private val userRepository: UserRepository

    private val dictationRepository: DictationRepository

    private val attachmentRepository: AttachmentRepository

    private val uploadQueueRepository: UploadQueueRepository

    private val analytics2: Analytics2

    private val applicationPresenter: ApplicationPresenter

    // Property initializers and init blocks run in textual order. The properties declared after
    // this block, such as the identity services and APIs, are still unset while it runs. Only the
    // properties declared above this block may be relied on here.
    init {
        getErrorReporter().setUserId(appInfo.installId)

        // ConfigCat helper
        configCatClientHelper = DefaultConfigCatClientHelper(
            environmentInfo = environmentInfo,
            tokenStore = SettingsTokenStore(secureSettings),
            appInfo = appInfo
        )

        // Start ConfigCat for feature flags
        featureFlagsConfig = runBlocking {
            // This first flag config is built with configCatClient(false), before any user
            // repository exists. It is used only to read the encryption flags that decide how logs
            // and the database are opened below.
            DefaultFeatureFlagsConfig(
                configSource = ConfigCatConfigSource(
                    configCatClient = configCatClient(false),
                    logger = logger("FeatureFlagsConfig")
                )
            )
        }

        // The flags must be loaded before the encryption decisions below read them. Otherwise
        // those decisions would read values that were never fetched.
        featureFlagsConfig.load()

        // This is captured once from the first, user-less config. Re-creating featureFlagsConfig
        // later does not change it.
        isEncryptionEnabled = featureFlagsConfig.isDictationFilesEncryptionEnabled

        runBlocking {
            // This check runs before the log migration and before the logger is switched to the
            // new encryption setting. It can therefore compare the flag against what is already on
            // disk in logsDir.
            val checkLogfileEncryptionStatusChange = DefaultCheckLogfileEncryptionStatusChange(
                settings = settings,
                logsDir = logsDir,
                logger = logger("CheckLogfileEncryptionStatusChange")
            )

            checkLogfileEncryptionStatusChange(featureFlagsConfig.isLogFilesEncryptionEnabled)
        }

        // The EncryptionProvider gets its logger before the migrations below ask it for the
        // database passphrase.
        encryptionProvider.setLogger(logger("EncryptionProvider"))

        runBlocking {

            // An empty string counts the same as null here. Either one means no PRDM server is
            // configured.
            val currentPrdmServerUrl = appSettings.getPrdmServerUrl()

            if (currentPrdmServerUrl.isNullOrEmpty()) {
                // no PRDM configured, make sure we have no old values left around
                val deletePrdmSecureValues = defaultDeletePrdmSecureValues()

                // This clears leftover PRDM secure values so that a removed server setting does
                // not keep stale credentials around.
                deletePrdmSecureValues()
            }
        }

        prdmApi.setLogger(logger("PrdmApi"))


        // Log encryption is switched on in the provider before MigrateToEncryptedLogs runs. The
        // migrated logs therefore follow the current flag value.
        encryptionProvider.setLogEncryptionEnabled(featureFlagsConfig.isLogFilesEncryptionEnabled)

        runBlocking {
            // The migrations are passed as a list and run in that order: logs first, then the
            // plaintext-to-SQLCipher database conversion. The conversion uses appTmpFilesDirectory
            // as scratch space.
            val performMigrations = defaultPerformAppMigrations(
                listOf(
                    MigrateToEncryptedLogs(
                        logsDir = logsDir,
                        logger = logger("MigrateToEncryptedLogs"),
                    ),
                    MigratePlaintextDbToSqlCipher(
                        coreDatabaseDefinition.name,
                        encryptionProvider.getDatabaseEncryptionPassphrase(),
                        appTmpFilesDirectory,
                        logger("MigratePlaintextDbToSqlCipher")
                    )
                ),
            )

            performMigrations.invoke()
        }

        // The database is opened only after MigratePlaintextDbToSqlCipher has run. Opening it
        // earlier would meet a file that is not yet in the expected encrypted form.
        database = initializeCoreDatabase(encryptionProvider)

        runBlocking {
            // Upload queue state is reset once per startup, after the database exists. This call
            // builds its own repository instance, because uploadQueueRepository is not assigned
            // until a few lines below.
            DefaultResetDictationUploadQueueState(
                uploadQueueRepository = defaultUploadQueueRepository(),
                logger("ResetDictationUploadQueueState")
            ).invoke()
        }

        // These repositories are created after the database is initialised. dictationRepository
        // must be set here, because speechExecEnterpriseDictationApi below reads it during
        // property initialisation.
        userRepository = defaultUserRepository()
        dictationRepository = defaultDictationRepository()
        attachmentRepository = defaultAttachmentRepository()
        uploadQueueRepository = defaultUploadQueueRepository()

        // The logger is named after the source's own sourceName rather than a fixed string.
        uemConfigSource.setLogger(logger(uemConfigSource.sourceName))

        azureAppProxy.setLogger(logger("AzureAppProxy"))

        azureB2CAuthenticator.setLogger(logger("AzureB2CAuthenticator"))

        signalr.setLogger(logger("SignalR"))

        // re-create with user context
        featureFlagsConfig = runBlocking {
            // The flag config is rebuilt with configCatClient(true) now that user data is
            // available. Only components created from here on, such as analytics2, see this
            // instance. isEncryptionEnabled keeps the earlier value.
            DefaultFeatureFlagsConfig(
                configSource = ConfigCatConfigSource(
                    configCatClient = configCatClient(true),
                    logger = logger("FeatureFlagsConfig")
                )
            )
        }

        // analytics2 receives the re-created, user-aware featureFlagsConfig. It is separate from
        // the analytics field built from analyticsLoggers.
        analytics2 = ApplicationInsightsAnalytics(
            httpEngine = httpEngine,
            environmentInfo = environmentInfo,
            appInfo = appInfo,
            timeProvider = timeProvider,
            timeFormatter = timeFormatter,
            networkConnectivityMonitor = networkConnectivityMonitor,
            logger = logger("ApplicationInsightsAnalytics"),
            featureFlags = featureFlagsConfig
        )

        // The presenter is built last in init because its use cases need the repositories and
        // analytics2 assigned above. defaultGetCurrentUser() is called twice, so each use case
        // gets the result of its own call.
        applicationPresenter = ApplicationPresenter(
            mainDispatcher = mainDispatcher,
            logger = logger("ApplicationPresenter"),
            checkIfShouldShowSecurityPrompt = DefaultCheckIfShouldShowSecurityPrompt(
                getCurrentUser = defaultGetCurrentUser(),
                appSettings = appSettings,
                logger = logger("CheckIfShouldShowSecurityPrompt"),
            ),
            createDictationFromAudioFile = DefaultCreateDictationFromAudioFile(
                createDictation = defaultCreateDictation(),
                contentTypeExtractor = ContentTypeExtractorFromExtension(),
                logger = logger("CreateDictationFromFile"),
                updateDictationOnAudioChange = defaultUpdateDictationOnAudioChange(),
                audioFilePlayer = defaultAudioFilePlayer(),
                encryptTempAudio = defaultEncryptTempAudio(),
                getCurrentUser = defaultGetCurrentUser(),
                addToUploadQueue = defaultAddToUploadQueue(),
                appSettings = appSettings
            ),
            analytics = analytics2
        )
    }

    // This is initialised after the init block has run. Every token store here wraps the same
    // secureSettings, so the services share stored token data.
    private val speechLiveIdentityService: IdentityService = SpeechLiveIdentityService(
        httpClient = httpClientFactory.newClient(httpEngine),
        logger = logger("SpeechLiveIdentityService"),
        tokenStore = SettingsTokenStore(secureSettings),
        appInfo = appInfo,
        environmentInfo = environmentInfo,
        appContextId = 1,
        apiClientId = apiClientId,
        apiClientSecret = apiClientSecret,
        apiServerEnvironment = apiServerEnvironment,
        networkConnectivityMonitor = networkConnectivityMonitor,
        hasher = sha256Hasher,
        base64Encoder = base64Encoder,
        jwtDecoder = jwtDecoder,
        endpointConfigStore = SettingsEndpointConfigStore(settings),
    )

    // This shares speechExecEnterpriseSettings with the enterprise dictation API and the device
    // management config. Changes made through one are seen by the others.
    private val speechExecEnterpriseIdentityService: SpeechExecEnterpriseIdentityService =
        SpeechExecEnterpriseIdentityService(
            httpClient = httpClientFactory.newClient(httpEngine),
            logger = logger("SpeechExecEnterpriseIdentityService"),
            tokenStore = SettingsTokenStore(secureSettings),
            networkConnectivityMonitor = networkConnectivityMonitor,
            enterpriseSettings = speechExecEnterpriseSettings,
            azureAppProxy = azureAppProxy,
            uuidFactory = DefaultUuidFactory,
            analytics = analytics,
            appSettings = appSettings,
        )

    // The dictation API authenticates through speechLiveIdentityService. That property must be
    // declared above this one so that it is already initialised when this line runs.
    private val speechLiveDictationApi: DictationApi = SpeechLiveDictationApi(
        httpClient = httpClientFactory.newClient(httpEngine),
        logger = logger("SpeechLiveDictationApi"),
        apiServerEnvironment = apiServerEnvironment,
        appContextId = 1,
        identityService = speechLiveIdentityService,
        timeProvider = timeProvider,
        timeFormatter = timeFormatter,
        contentTypeExtractor = contentTypeExtractor,
        networkConnectivityMonitor = networkConnectivityMonitor,
        base64Encoder = base64Encoder,
        uuidFactory = DefaultUuidFactory,
    )

    // This depends on dictationRepository, which the init block above has already assigned.
    private val speechExecEnterpriseDictationApi: SpeechExecEnterpriseDictationApi =
        SpeechExecEnterpriseDictationApi(
            httpClient = httpClientFactory.newClient(httpEngine),
            logger = logger("SpeechExecEnterpriseDictationApi"),
            networkConnectivityMonitor = networkConnectivityMonitor,
            identityService = speechExecEnterpriseIdentityService,
            contentTypeExtractor = contentTypeExtractor,
            enterpriseSettings = speechExecEnterpriseSettings,
            timeFormatter = timeFormatter,
            timeProvider = timeProvider,
            dictationRepository = dictationRepository,
            uuidFactory = DefaultUuidFactory,
        )

    // Each API gets its own client from httpClientFactory.newClient(httpEngine), all built on the
    // shared httpEngine.
    private val speechLiveAdminApi: AdminApi = SpeechLiveAdminApi(
        httpClient = httpClientFactory.newClient(httpEngine),
        logger = logger("SpeechLiveAdminApi"),
        apiServerEnvironment = apiServerEnvironment,
        identityService = speechLiveIdentityService,
        appContextId = 1,
        networkConnectivityMonitor = networkConnectivityMonitor,
    )

    private val speechExecEnterpriseAdminApi: AdminApi =
        SpeechExecEnterpriseAdminApi()

    // This is declared last, so uemConfigSource already has its logger from the init block when
    // this config is built.
    private val uemConfig: DefaultDeviceManagementConfig =
        DefaultDeviceManagementConfig(uemConfigSource, appSettings, speechExecEnterpriseSettings)
}
