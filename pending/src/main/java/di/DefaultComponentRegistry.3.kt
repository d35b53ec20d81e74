package di

import torleza.adminapi.AdminApi
import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechExecEnterprise.SpeechExecEnterpriseDictationApi
import torleza.repository.AttachmentRepository
import torleza.repository.DictationRepository
import torleza.repository.SqlDelightAttachmentRepository
import torleza.repository.SqlDelightDictationRepository
import torleza.repository.SqlDelightUploadQueueRepository
import torleza.repository.UploadQueueRepository
import torleza.usecase.AddToUploadQueue
import torleza.usecase.ChangeRemoteDictationState
import torleza.usecase.CreateDictation
import torleza.usecase.DefaultAddToUploadQueue
import torleza.usecase.DefaultChangeRemoteDictationState
import torleza.usecase.DefaultCreateDictation
import torleza.usecase.DefaultCreateEmptyAudioFile
import torleza.usecase.DefaultGenerateAutoIncrementingFileName
import torleza.usecase.DefaultMergeWorkingCopyWithOriginal
import torleza.usecase.DefaultRenameDictationAudioFile
import torleza.usecase.DefaultStartUploadingNextAvailableDictation
import torleza.usecase.GenerateAutoIncrementingFileName
import torleza.usecase.GetDictationAudioFileNameSuffixOnFileAlreadyExists
import torleza.usecase.MergeWorkingCopyWithOriginal
import torleza.usecase.RenameDictationAudioFile
import torleza.usecase.SpeechExecEnterpriseGenerateAutoIncrementingFileName
import torleza.usecase.StartUploadingNextAvailableDictation
import valvitro.usecase.DefaultGetAvailableAddAttachmentOptions
import valvitro.usecase.GetAvailableAddAttachmentOptions
import valvitro.usecase.SpeechExecEnterpriseGetAvailableAddAttachmentOptions
import login.entity.Service
import login.identity.IdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseIdentityService
import login.repository.SqlDelightUserRepository
import login.repository.UserRepository
import login.usecase.DefaultGetCurrentUser
import login.usecase.DefaultLogOutUser
import login.usecase.GetCurrentUser
import login.usecase.LogOutUser
import login.usecase.SpeechExecEnterpriseLogOutUser
import player.usecase.DefaultGetDictationAudioFile
import player.usecase.GetDictationAudioFile
import prdm.usecase.DefaultDeletePrdmSecureValues
import prdm.usecase.DeletePrdmSecureValues
import recorder.speechtotext.speechlive.SpeechLiveSpeechToTextService
import recorder.usecase.DecryptFile
import recorder.usecase.DefaultDecryptFile
import recorder.usecase.DefaultEncryptFile
import recorder.usecase.DefaultEncryptTempAudio
import recorder.usecase.DefaultGetCurrentAudioSettings
import recorder.usecase.DefaultIsEmailSendingEnabled
import recorder.usecase.DefaultMoveTempFileToWorkingCopy
import recorder.usecase.EncryptFile
import recorder.usecase.EncryptTempAudio
import recorder.usecase.IsEmailSendingEnabled
import recorder.usecase.MoveTempFileToWorkingCopy
import settings.entity.DefaultAppSettings
import util.DefaultUuidFactory
import util.analytics.error.ErrorReporter
import util.config.ConfigCatClientImpl
import util.encryption.EncryptionProvider
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.httpEngine
import util.io.Base64Encoder
import util.io.Directory
import util.io.FileSizeFormatter
import util.log.LogWriter
import util.log.Logger
import util.mainDispatcher
import util.network.NetworkConnectivityMonitor
import util.network.ktor.HttpClientFactory
import util.runBlocking
import util.time.TimeFormatter
import util.time.TimeProvider

// Builds the app's components from the platform dependencies, so that components
// sharing a dependency use the same instance. Implements ComponentRegistry, which
// declares the components this registry provides.
class DefaultComponentRegistry(
    platformApp: PlatformApp,
    // Optional server override passed to the SpeechExec Enterprise admin API.
    serverOverride: AdminApi.ServerOverride? = null,
) : ComponentRegistry {

    /**
     * Temporary files used for decryption and playback go in the platform cache directory.
     */
    private val appTmpFilesDirectory = platformApp.cacheDirectory(null)
    private val consoleLogWriter: LogWriter = platformApp.consoleLogWriter

    private val timeProvider = platformApp.timeProvider
    private val timeFormatter = platformApp.timeFormatter
    private val fileSizeFormatter: FileSizeFormatter = platformApp.fileSizeFormatter
    private val environmentInfo: EnvironmentInfo = platformApp.environmentInfo
    private val appInfo: AppInfo = platformApp.appInfo
    override val errorReporter: ErrorReporter =
        platformApp.errorReporter

    private val base64Encoder: Base64Encoder = platformApp.base64Encoder
    private val signalr = platformApp.signalr

    private val encryptionProvider = platformApp.encryptionProvider

    private val azureAppProxy = platformApp.azureAppProxy
    private val azureB2CAuthenticator = platformApp.azureB2CAuthenticator

    private val configCatClientImpl: ConfigCatClientImpl = platformApp.configCatClientImpl
    private val appSettings: DefaultAppSettings = platformApp.appSettings

    private val logsDir = platformApp.logsDirectory
    private val secureSettings = platformApp.secureSettings
    private val dictationFilesRepository =
        platformApp.dictationFilesRepository
    private val analytics = platformApp.analytics
    private val networkConnectivityMonitor: NetworkConnectivityMonitor =
        platformApp.networkConnectivityMonitor
    private val httpClientFactory: HttpClientFactory = platformApp.httpClientFactory
    private var configCatClientHelper = platformApp.configCatClientHelper
    private var featureFlagsConfig = platformApp.featureFlagsConfig

    /**
     * Encryption is turned off in debug builds. Only DefaultEncryptFile receives this flag, while
     * DefaultDecryptFile always gets the provider, so files written in a debug build are stored
     * without encryption.
     */
    private val isEncryptionEnabled = !platformApp.isDebug

    private val database = platformApp.database

    /**
     * The repositories are created once per registry and shared by every use case below. This
     * order matters: the identity services and getDictationApi read userRepository, so it must be
     * initialised before the properties that follow.
     */
    private val userRepository = defaultUserRepository()

    private fun defaultUserRepository(): UserRepository =
        SqlDelightUserRepository(
            database.userQueries,
            logger("UserRepository"),
        )

    private val dictationRepository = defaultDictationRepository()

    private fun defaultDictationRepository(): DictationRepository =
        SqlDelightDictationRepository(
            database.dictationQueries,
        )

    private val attachmentRepository = defaultAttachmentRepository()

    private fun defaultAttachmentRepository(): AttachmentRepository =
        SqlDelightAttachmentRepository(
            database.attachmentQueries,
        )

    /**
     * The queue repository runs on the main dispatcher and is shared, so every upload use case
     * sees the same queue.
     */
    private val uploadQueueRepository = defaultUploadQueueRepository()

    private fun defaultUploadQueueRepository(): UploadQueueRepository =
        SqlDelightUploadQueueRepository(
            dispatchers = mainDispatcher,
            queries = database.queuedDictationQueries,
            logger = logger("UploadQueueRepository"),
        )

    /**
     * Each identity service gets its own factory, and the two factories differ only in their
     * logger tag. Both identity services share userRepository and the connectivity monitor.
     */
    private val speechLiveIdentityService: IdentityService =
        IdentityServiceFactory(
            azureAppProxy,
            appSettings,
            environmentInfo,
            logger("SpeechLiveIdentityService"),
            userRepository,
            networkConnectivityMonitor,
        ).newServiceForLiveService()

    private val speechExecEnterpriseIdentityService: SpeechExecEnterpriseIdentityService =
        IdentityServiceFactory(
            azureAppProxy,
            appSettings,
            environmentInfo,
            logger("SpeechExecEnterpriseIdentityService"),
            userRepository,
            networkConnectivityMonitor,
        ).newServiceForSpeechExecEnterpriseService()

    /**
     * Each remote API gets its own HTTP client from the factory, so the API clients do not share
     * client state.
     */
    private val speechLiveDictationApi: DictationApi =
        DefaultDictationApi(
            httpClientFactory.newClient(httpEngine),
            speechLiveIdentityService,
            logger("DictationApi"),
            environmentInfo,
            signalr,
            fileSizeFormatter,
            timeFormatter,
        )

    private val speechExecEnterpriseDictationApi =
        SpeechExecEnterpriseDictationApi(
            httpClientFactory.newClient(
                httpEngine,
            ),
            speechExecEnterpriseIdentityService,
            logger("SpeechExecEnterpriseDictationApi"),
            environmentInfo,
        )

    private val speechLiveAdminApi: AdminApi =
        DefaultAdminApi(
            httpClient = httpClientFactory.newClient(httpEngine),
            identityService = speechLiveIdentityService,
            logger = logger("SpeechLiveAdminApi"),
            environmentInfo = environmentInfo,
            serviceId = Service.SPEECHLIVE,
        )

    /**
     * Only the enterprise admin API receives serverOverride. The SpeechLive admin API always uses
     * the default server.
     */
    private val speechExecEnterpriseAdminApi: AdminApi =
        DefaultAdminApi(
            httpClient = httpClientFactory.newClient(httpEngine),
            identityService = speechExecEnterpriseIdentityService,
            logger = logger("SpeechExecEnterpriseAdminApi"),
            environmentInfo = environmentInfo,
            serviceId = Service.SPEECHEXEC_ENTERPRISE,
            overrides = serverOverride,
        )

    /**
     * Every call with the same tag returns the shared cached logger, so calling this repeatedly
     * while building use cases does not create extra file loggers.
     */
    override fun logger(tag: String): Logger {
        return logger(
            tag = tag,
            logsDirectory = logsDir,
            consoleLogWriter = consoleLogWriter,
            timeProvider = timeProvider,
            timeFormatter = timeFormatter,
            fileSizeFormatter = fileSizeFormatter,
            environmentInfo = environmentInfo,
            appInfo = appInfo,
            encryptionProvider = encryptionProvider,
        )
    }

    private fun configCatClient(isWithUser: Boolean): ConfigCatClientImpl {
        // This mutates and returns the single shared configCatClientImpl rather than creating a
        // client. A call with isWithUser = true sets a logger that stays on the instance for any
        // later caller, including calls with isWithUser = false.
        return configCatClientImpl.apply {
            this.configCatClientHelper = this@DefaultComponentRegistry.configCatClientHelper
            // When isWithUser is false the logger is left untouched, so it keeps whatever an
            // earlier call assigned.
            if (isWithUser) {
                this@apply.logger = logger("ConfigCatClient")
            }
        }
    }

    private fun defaultIsEmailSendingEnabled(): IsEmailSendingEnabled =
        DefaultIsEmailSendingEnabled(
            dictationApi = getDictationApi(),
            appSettings = appSettings,
            getCurrentUser = defaultGetCurrentUser(),
        )

    private fun defaultLogoutUser(): LogOutUser {
        // The identity service and the log-out implementation are both chosen from currentService,
        // and the repository is read twice. A service change between the two reads could pair one
        // service's identity service with the other service's log-out implementation.
        val identityService = when (userRepository.currentService) {
            Service.SPEECHLIVE -> speechLiveIdentityService
            Service.SPEECHEXEC_ENTERPRISE -> speechExecEnterpriseIdentityService
            null -> speechLiveIdentityService
        }

        // Only the SpeechExec Enterprise log-out uses the Azure app proxy. SpeechLive and the null
        // case use the B2C authenticator and also reset the analytics user.
        return when (userRepository.currentService) {
            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecEnterpriseLogOutUser(
                getCurrentUser = defaultGetCurrentUser(),
                identityService = identityService,
                userRepository = userRepository,
                azureAppProxy = azureAppProxy,
            )

            Service.SPEECHLIVE -> DefaultLogOutUser(
                getCurrentUser = defaultGetCurrentUser(),
                identityService = identityService,
                userRepository = userRepository,
                azureB2CAuthenticator = azureB2CAuthenticator,
                reportResetUserForAnalytics = defaultResetUserForAnalytics(),
            )

            null -> DefaultLogOutUser(
                getCurrentUser = defaultGetCurrentUser(),
                identityService = identityService,
                userRepository = userRepository,
                azureB2CAuthenticator = azureB2CAuthenticator,
                reportResetUserForAnalytics = defaultResetUserForAnalytics(),
            )
        }
    }

    private fun defaultDeletePrdmSecureValues(): DeletePrdmSecureValues =
        DefaultDeletePrdmSecureValues(
            secureSettings = secureSettings,
        )

    private fun getDictationAudioFileNameSuffixOnFileAlreadyExists() =
        GetDictationAudioFileNameSuffixOnFileAlreadyExists(
            appSettings = appSettings,
        )

    private fun defaultCreateDictation(): CreateDictation = DefaultCreateDictation(
        getCurrentUser = defaultGetCurrentUser(),
        generateAutoIncrementingFileName = defaultGenerateAutoIncrementingFileName(),
        getDictationAudioFileNamePattern = defaultGetDictationAudioFileNamePattern(),
        uuidFactory = DefaultUuidFactory,
        timeProvider = timeProvider,
        getCurrentAudioSettings = DefaultGetCurrentAudioSettings(),
        dictationFilesRepository = dictationFilesRepository,
        dictationRepository = dictationRepository,
        createEmptyAudioFile = DefaultCreateEmptyAudioFile(
            defaultAudioFileRecorder(),
            logger("CreateEmptyAudioFile"),
        ),
        createAttachment = defaultCreateAttachment(),
        appSettings = appSettings,
        logger = logger("CreateDictation"),
        getDictationAudioFileNameSuffixOnFileAlreadyExists(),
    )

    /**
     * This reads userRepository.currentService on every call instead of once at construction, so
     * use cases built after a login or a service switch get the matching API. A use case keeps the
     * API it was built with. A null service, meaning no one is signed in, uses the SpeechLive API.
     */
    private fun getDictationApi(): DictationApi = when (userRepository.currentService) {
        Service.SPEECHLIVE -> speechLiveDictationApi
        Service.SPEECHEXEC_ENTERPRISE -> speechExecEnterpriseDictationApi
        null -> speechLiveDictationApi
    }

    /**
     * runBlocking blocks the calling thread until the current user has been read from the
     * repository. This choice is made per call, so the admin API follows the user signed in at
     * that moment. No user, or a user without a service, falls back to the SpeechLive API.
     */
    private fun defaultAdminApi(): AdminApi = when (runBlocking { defaultGetCurrentUser()() }?.service) {
        Service.SPEECHLIVE -> speechLiveAdminApi
        Service.SPEECHEXEC_ENTERPRISE -> speechExecEnterpriseAdminApi
        null -> speechLiveAdminApi
    }

    private fun defaultGetAvailableAddAttachmentOptions(): GetAvailableAddAttachmentOptions =
        when (runBlocking { defaultGetCurrentUser()() }?.service) {
            Service.SPEECHLIVE -> DefaultGetAvailableAddAttachmentOptions(
                logger("GetAvailableAddAttachmentOptions"),
                featureFlagsConfig,
            )

            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecEnterpriseGetAvailableAddAttachmentOptions()
            null -> DefaultGetAvailableAddAttachmentOptions(
                logger("GetAvailableAddAttachmentOptions"),
                featureFlagsConfig,
            )
        }

    /**
     * Speech-to-text is always SpeechLive and uses the SpeechLive identity service whatever the
     * current service is. Each call builds a new HTTP client.
     */
    private fun defaultSpeechToTextService(): SpeechLiveSpeechToTextService = SpeechLiveSpeechToTextService(
        client = httpClientFactory.newClient(httpEngine),
        identityService = speechLiveIdentityService,
        signalr = signalr,
        base64Encoder = base64Encoder,
        logger = logger("SpeechToTextService"),
        environmentInfo = environmentInfo,
        networkConnectivityMonitor = networkConnectivityMonitor,
    )

    /**
     * Each call builds a new instance. Because use cases call these factories themselves, a single
     * use case can hold several separate EncryptFile or GetCurrentUser instances, all backed by
     * the same repositories and provider.
     */
    private fun defaultEncryptFile(): EncryptFile = DefaultEncryptFile(
        encryptionProvider = encryptionProvider,
        isEncryptionEnabled = isEncryptionEnabled,
        logger = logger("EncryptFile"),
    )

    private fun defaultDecryptFile(): DecryptFile = DefaultDecryptFile(
        encryptionProvider = encryptionProvider,
        logger = logger("DecryptFile"),
        appTmpFilesDirectory = appTmpFilesDirectory,
    )

    /**
     * Stateless over the shared userRepository, so it is rebuilt on each request rather than
     * cached.
     */
    private fun defaultGetCurrentUser(): GetCurrentUser = DefaultGetCurrentUser(
        userRepository = userRepository,
        logger = logger("GetCurrentUser"),
    )

    private fun defaultChangeRemoteDictationState(): ChangeRemoteDictationState = DefaultChangeRemoteDictationState(
        getCurrentUser = defaultGetCurrentUser(),
        dictationApi = getDictationApi(),
        timeProvider = timeProvider,
        getOriginalDictationFromWorkingCopy = defaultGetOriginalDictationFromWorkingCopy(),
        dictationRepository = dictationRepository,
        logger = logger("ChangeRemoteDictationState"),
    )

    /**
     * Enterprise file naming also reads appSettings. The null case behaves like SpeechLive, so a
     * dictation created with no signed-in user is named by the default scheme.
     */
    private fun defaultGenerateAutoIncrementingFileName(): GenerateAutoIncrementingFileName =
        when (userRepository.currentService) {
            Service.SPEECHLIVE ->
                DefaultGenerateAutoIncrementingFileName(
                    logger = logger("GenerateAutoIncrementingFileName"),
                )

            Service.SPEECHEXEC_ENTERPRISE ->
                SpeechExecEnterpriseGenerateAutoIncrementingFileName(
                    logger = logger("GenerateAutoIncrementingFileName"),
                    appSettings = appSettings,
                )

            null ->
                DefaultGenerateAutoIncrementingFileName(
                    logger = logger("GenerateAutoIncrementingFileName"),
                )
        }

    private fun defaultGetDictationAudioFile(): GetDictationAudioFile =
        DefaultGetDictationAudioFile(
            dictationFilesRepository = dictationFilesRepository,
            decryptFile = defaultDecryptFile(),
            appTmpFilesDirectory = appTmpFilesDirectory,
            logger = logger("GetDictationAudioFile"),
        )

    private fun defaultEncryptTempAudio(): EncryptTempAudio =
        DefaultEncryptTempAudio(
            dictationFilesRepository = dictationFilesRepository,
            encryptFile = defaultEncryptFile(),
            logger("EncryptTempAudio"),
        )

    private fun defaultMoveTempFileToWorkingCopy(): MoveTempFileToWorkingCopy =
        DefaultMoveTempFileToWorkingCopy(
            dictationFilesRepository = dictationFilesRepository,
            logger("MoveTempFileToWorkingCopy"),
        )

    /**
     * Failures during the merge are passed to errorReporter as well as being logged.
     */
    private fun defaultMergeWorkingCopyWithOriginal(): MergeWorkingCopyWithOriginal = DefaultMergeWorkingCopyWithOriginal(
        getOriginalDictationFromWorkingCopy = defaultGetOriginalDictationFromWorkingCopy(),
        dictationRepository = dictationRepository,
        attachmentRepository = attachmentRepository,
        dictationFilesRepository = dictationFilesRepository,
        logger = logger("MergeWorkingCopyWithOriginalDictation"),
        errorReporter = errorReporter,
    )

    /**
     * The rename needs both encryption and decryption because the audio file is rewritten on disk.
     * It also updates the dictation and attachment repositories.
     */
    private fun defaultRenameDictationAudioFile(): RenameDictationAudioFile =
        DefaultRenameDictationAudioFile(
            dictationFilesRepository = dictationFilesRepository,
            dictationRepository = dictationRepository,
            attachmentRepository = attachmentRepository,
            encryptFile = defaultEncryptFile(),
            decryptFile = defaultDecryptFile(),
            logger = logger("RenameDictationAudioFile"),
            errorReporter = errorReporter,
        )

    private fun defaultAddToUploadQueue(): AddToUploadQueue =
        DefaultAddToUploadQueue(
            uploadQueueRepository = uploadQueueRepository,
            dictationRepository = dictationRepository,
            getOriginalDictationFromWorkingCopy = defaultGetOriginalDictationFromWorkingCopy(),
            createDictationWorkingCopy = defaultCreateDictationWorkingCopy(),
            getWorkingCopyFromOriginalDictation = defaultGetWorkingCopyFromOriginalDictation(),
            mergeWorkingCopyWithOriginal = defaultMergeWorkingCopyWithOriginal(),
            logger = logger("AddToUploadQueue"),
        )

    /**
     * The use-case graph built here is rebuilt on every call. It includes the upload queue use
     * case and its whole working-copy chain, and each resolves the dictation API or service at
     * that moment.
     */
    private fun defaultStartUploadingNextAvailableDictation(): StartUploadingNextAvailableDictation = DefaultStartUploadingNextAvailableDictation(
        getCurrentUser = defaultGetCurrentUser(),
        addToUploadQueue = defaultAddToUploadQueue(),
        uploadQueueRepository = uploadQueueRepository,
        saveAllDictationChanges = defaultSaveAllDictationChanges(),
        dictationRepository = dictationRepository,
        getWorkingCopyFromOriginalDictation = defaultGetWorkingCopyFromOriginalDictation(),
        logger = logger("StartUploadingNextAvailableDictation"),
    )

    companion object {

        // Loggers are cached per tag in the companion object, so every registry instance in the
        // process shares them. A second registry built from a different PlatformApp gets the
        // loggers created by the first one for any tag already seen, with the first one's log
        // directory, writers and encryption provider.
        private val sharedLoggers = ConcurrentMap<String, Logger>()

        private fun logger(
            tag: String,
            logsDirectory: Directory,
            consoleLogWriter: LogWriter,
            timeProvider: TimeProvider,
            timeFormatter: TimeFormatter,
            fileSizeFormatter: FileSizeFormatter,
            environmentInfo: EnvironmentInfo,
            appInfo: AppInfo,
            encryptionProvider: EncryptionProvider,
        ) = sharedLoggers.getOrPut(
            key = tag,
            defaultValue = {
                CompositeLogger(
                    consoleLogger =
                    Logger.KermitLogger(
                        tag,
                        consoleLogWriter,
                    ),
                    fileLogger =
                    Logger.FileLogger(
                        tag,
                        logsDirectory,
                        timeProvider,
                        timeFormatter,
                        fileSizeFormatter,
                        environmentInfo,
                        appInfo,
                        encryptionProvider,
                    ),
                )
            },
        )
    }
}
