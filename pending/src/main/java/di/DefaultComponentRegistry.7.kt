package di

import torleza.TorleZaContract
import torleza.TorleZaPresenter
import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechExecEnterprise.SpeechExecEnterpriseDictationApi
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import torleza.repository.UploadQueueRepository
import torleza.usecase.CheckIfAudioFormatSupportedWithBlacklist
import torleza.usecase.DefaultApplySubscriptionAndUserInfoSettings
import torleza.usecase.DefaultCreateDictation
import torleza.usecase.DefaultCreateEmptyAudioFile
import torleza.usecase.DefaultDownloadDictationFiles
import torleza.usecase.DefaultFixWrongNamedAudioFile
import torleza.usecase.DefaultPrepareDictationForOpen
import torleza.usecase.SpeechExecCheckDictationIsEditable
import torleza.usecase.SpeechExecEnterpriseDownloadDictationFiles
import torleza.usecase.SpeechLiveCheckDictationIsEditable
import valvitro.repository.DefaultPropertySuggestionsRepository
import login.SpeechExecEnterpriseLoginContract
import login.SpeechExecEnterpriseLoginPresenter
import login.SpeechLiveLoginContract
import login.SpeechLiveLoginPresenter
import login.entity.Service
import login.identity.AzureAppProxy
import login.identity.IdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseIdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import login.repository.DefaultUserFilesRepository
import login.repository.UserRepository
import login.usecase.DefaultGetAuthorAccountsWithEmailAndPassword
import login.usecase.DefaultGetAuthorAccountsWithIdentityToken
import login.usecase.DefaultUpdateMfaStatus
import login.usecase.LogInUserWithAuthorAccount
import prdm.usecase.DefaultCheckAndApplyPrdmSettings
import recorder.usecase.DefaultGetCurrentAudioSettings
import recorder.usecase.DefaultGetOrGenerateThumbnail
import recorder.usecase.DefaultLoginToSpeechExecEnterprise
import settings.entity.DefaultAppSettings
import start.usecase.DefaultApplyDeviceManagementConfig
import support.SupportContract
import support.SupportPresenter
import support.usecase.GetArchivedLogFile
import util.DefaultUuidFactory
import util.analytics.Analytics
import util.analytics.Analytics2
import util.audio.AudioFormat
import util.audio.AudioType
import util.config.ConfigCatClientHelper
import util.config.DefaultDeviceManagementConfig
import util.config.FeatureFlagsConfig
import util.encryption.EncryptionProvider
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.environment.Settings
import util.io.Directory
import util.io.FileArchiver
import util.io.ThumbnailMaker
import util.log.RotatingFileLogReader
import util.network.NetworkConnectivityMonitor
import util.time.TimeProvider
import util.mainDispatcher
import util.runBlocking

/**
 * Builds presenters for the support, login and dictation list screens from the dependencies passed
 * in. Each presenter call creates a new presenter and new use case objects, so no presenter state
 * is shared between two calls of the same method.
 */
class DefaultComponentRegistry(
    private val appFilesDirectory: Directory,
    private val appTmpFilesDirectory: Directory,
    private val timeProvider: TimeProvider,
    private val settings: Settings,
    private val environmentInfo: EnvironmentInfo,
    private val appInfo: AppInfo,
    private val zipFileArchiver: FileArchiver,
    private val unsupportedAudioTypes: List<AudioType>,
    private val unsupportedAudioFormats: List<AudioFormat>,
    private val encryptionProvider: EncryptionProvider,
    private val azureAppProxy: AzureAppProxy,
    private val thumbnailMaker: ThumbnailMaker,
    private val appSettings: DefaultAppSettings,
    private val logsDir: Directory,
    private val secureSettings: Settings,
    private val dictationFilesRepository: DictationFilesRepository,
    private val defaultPropertySuggestionsRepository: DefaultPropertySuggestionsRepository,
    private val analytics: Analytics,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings,
    private var configCatClientHelper: ConfigCatClientHelper,
    private var featureFlagsConfig: FeatureFlagsConfig,
    private val userRepository: UserRepository,
    private val dictationRepository: DictationRepository,
    private val attachmentRepository: AttachmentRepository,
    private val uploadQueueRepository: UploadQueueRepository,
    private val analytics2: Analytics2,
    private val speechLiveIdentityService: IdentityService,
    private val speechExecEnterpriseIdentityService: SpeechExecEnterpriseIdentityService,
    private val speechLiveDictationApi: DictationApi,
    private val speechExecEnterpriseDictationApi: SpeechExecEnterpriseDictationApi,
    private val uemConfig: DefaultDeviceManagementConfig,
) : ComponentRegistry {
    // The log archive reads rotating log files from logsDir through encryptionProvider. The
    // archive is written into the app temporary files directory, the same area that
    // deleteAppTemporaryFiles clears.
    override fun supportPresenter(): SupportContract.Presenter {
        return SupportPresenter(
            mainDispatcher,
            logger("SupportPresenter"),
            GetArchivedLogFile(
                appTmpFilesDirectory = appTmpFilesDirectory,
                fileArchiver = zipFileArchiver,
                logReader = RotatingFileLogReader(
                    logsDir = logsDir,
                    encryptionProvider = encryptionProvider,
                ),
            ),
            appInfo = appInfo,
            environmentInfo = environmentInfo,
            getCurrentUser = defaultGetCurrentUser(),
            deleteAppTemporaryFiles = defaultDeleteAppTemporaryFiles(),
        )
    }

    // Every SpeechLive login use case shares the single speechLiveIdentityService, so token,
    // password, MFA and final login steps all act on one identity session.
    override fun speechLiveLoginPresenter(): SpeechLiveLoginContract.Presenter {
        return SpeechLiveLoginPresenter(
            mainDispatcher,
            logger("SpeechLiveLoginPresenter"),
            getAuthorAccountsWithIdentityToken = DefaultGetAuthorAccountsWithIdentityToken(
                identityService = speechLiveIdentityService,
                log = logger("GetAuthorAccountsWithIdentityToken")
            ),
            getAuthorAccountsWithEmailAndPassword = DefaultGetAuthorAccountsWithEmailAndPassword(
                identityService = speechLiveIdentityService,
            ),
            logInUserWithAuthorAccount = LogInUserWithAuthorAccount(
                identityService = speechLiveIdentityService,
                userRepository = userRepository,
                userFilesRepository = DefaultUserFilesRepository(appFilesDirectory),
                log = logger("LogInUserWithAccount"),
                identifyUserForAnalytics = defaultIdentifyUserForAnalytics()
            ),
            updateMfaStatus = DefaultUpdateMfaStatus(identityService = speechLiveIdentityService),
            appInfo = appInfo,
            environment = environmentInfo,
            featureFlagsConfig = featureFlagsConfig,
            analytics = analytics,
        )
    }

    // speechExecEnterpriseSettings goes both to the login use case and to the presenter, so both
    // read and write the same enterprise settings.
    override fun speechExecEnterpriseLoginPresenter(): SpeechExecEnterpriseLoginContract.Presenter {
        return SpeechExecEnterpriseLoginPresenter(
            mainDispatcher,
            appInfo,
            logger("SpeechExecEnterpriseLoginPresenter"),
            azureAppProxy,
            loginToSpeechExecEnterprise = DefaultLoginToSpeechExecEnterprise(
                speechExecEnterpriseIdentityService = speechExecEnterpriseIdentityService,
                settings = speechExecEnterpriseSettings,
                userRepository = userRepository,
                log = logger("DefaultLoginToSpeechExec")
            ),
            analytics = analytics,
            settings = speechExecEnterpriseSettings,
            appSettings = appSettings,
        )
    }

    override fun torleZaPresenter(): TorleZaContract.Presenter {
        // The helper gets the getCurrentUser use case itself, not a user value read once, so it
        // can look the user up again later. This runs before the blocking read below, and that
        // read only decides which implementations to wire.
        configCatClientHelper.setCurrentUser(currentUser = defaultGetCurrentUser())
        // This blocks the calling thread until the suspending current-user lookup returns. The
        // service is fixed at this point, so a presenter built before login, or before a switch of
        // account, keeps the implementations for the old service.
        val currentUser = runBlocking { defaultGetCurrentUser()() }
        // With no logged-in user the service is UNKNOWN. UNKNOWN, like every service other than
        // SPEECHEXEC_ENTERPRISE, gets the SpeechLive wiring below.
        val service = currentUser?.service ?: Service.UNKNOWN
        // The enterprise downloader takes a deleteAttachment use case and no thumbnail generator.
        // The SpeechLive downloader takes a thumbnail generator and no deleteAttachment, so the
        // two paths do not handle attachments the same way.
        val downloadDictationFiles = if (service == Service.SPEECHEXEC_ENTERPRISE) {
            SpeechExecEnterpriseDownloadDictationFiles(
                dictationApi = speechExecEnterpriseDictationApi,
                attachmentRepository = attachmentRepository,
                dictationRepository = dictationRepository,
                dictationFilesRepository = dictationFilesRepository,
                getCurrentUser = defaultGetCurrentUser(),
                networkConnectivityMonitor = networkConnectivityMonitor,
                encryptFile = defaultEncryptFile(),
                deleteAttachment = defaultDeleteAttachment(),
                log = logger("DownloadDictationFiles")
            )
        } else {
            // The thumbnail generator decrypts stored files and encrypts again what it writes,
            // using the same encrypt and decrypt use cases as the rest of the dictation file
            // handling.
            DefaultDownloadDictationFiles(
                dictationApi = speechLiveDictationApi,
                attachmentRepository = attachmentRepository,
                dictationRepository = dictationRepository,
                dictationFilesRepository = dictationFilesRepository,
                getCurrentUser = defaultGetCurrentUser(),
                networkConnectivityMonitor = networkConnectivityMonitor,
                encryptFile = defaultEncryptFile(),
                getOrGenerateThumbnail = DefaultGetOrGenerateThumbnail(
                    thumbnailMaker = thumbnailMaker,
                    dictationFilesRepository = dictationFilesRepository,
                    decryptFile = defaultDecryptFile(),
                    encryptFile = defaultEncryptFile(),
                    log = logger("GetOrGenerateThumbnail")
                ),
                log = logger("DownloadDictationFiles")
            )
        }
        // The editability rules follow the same service choice as the downloader, so the download
        // path and the open path always agree on the service.
        val checkDictationIsEditable = if (service == Service.SPEECHEXEC_ENTERPRISE) {
            SpeechExecCheckDictationIsEditable()
        } else {
            SpeechLiveCheckDictationIsEditable()
        }
        // Identity service matching the service of the logged-in user
        val dictationIdentityService = runBlocking {
            // Only an already built instance is picked here and nothing is suspended. The
            // runBlocking wrapper does not change which service is chosen.
            if (service == Service.SPEECHEXEC_ENTERPRISE) {
                speechExecEnterpriseIdentityService
            } else {
                speechLiveIdentityService
            }
        }
        // Dictations are loaded in pages of 20. Changing pageSize changes how many remote
        // dictations each load request asks for.
        return TorleZaPresenter(
            mainDispatcher,
            logger("TorleZaPresenter"),
            loadRemoteDictationsByGroup = defaultLoadRemoteDictationsByGroup(),
            pageSize = 20,
            downloadDictationFiles = downloadDictationFiles,
            checkIfAudioFormatSupported = CheckIfAudioFormatSupportedWithBlacklist(
                unsupportedAudioTypes,
                unsupportedAudioFormats,
            ),
            createDictationWorkingCopy = defaultCreateDictationWorkingCopy(),
            discardDictationWorkingCopy = defaultDiscardDictationWorkingCopy(),
            prepareDictationForOpen = DefaultPrepareDictationForOpen(
                getWorkingCopyFromOriginalDictation = defaultGetWorkingCopyFromOriginalDictation(),
                createDictationWorkingCopy = defaultCreateDictationWorkingCopy(),
                dictationFilesRepository = dictationFilesRepository,
                getCurrentUser = defaultGetCurrentUser(),
                checkDictationIsEditable = checkDictationIsEditable,
                uploadQueueRepository = uploadQueueRepository,
                fixWrongNamedAudioFile = DefaultFixWrongNamedAudioFile(
                    encryptFile = defaultEncryptFile(),
                    decryptFile = defaultDecryptFile(),
                    dictationFilesRepository = dictationFilesRepository,
                    errorReporter = errorReporter,
                    log = logger("FixWrongNamedAudioFile")
                ),
                log = logger("PrepareDictationForOpen")
            ),
            createDictation = DefaultCreateDictation(
                getCurrentUser = defaultGetCurrentUser(),
                generateAutoIncrementingFileName = defaultGenerateAutoIncrementingFileName(),
                getDictationAudioFileNamePattern = defaultGetDictationAudioFileNamePattern(),
                uuidFactory = DefaultUuidFactory,
                timeProvider = timeProvider,
                getCurrentAudioSettings = DefaultGetCurrentAudioSettings(),
                dictationFilesRepository = dictationFilesRepository,
                dictationRepository = dictationRepository,
                createEmptyAudioFile = DefaultCreateEmptyAudioFile(
                    audioFileRecorder = defaultAudioFileRecorder(),
                    log = logger("CreateEmptyAudioFile")
                ),
                createAttachment = defaultCreateAttachment(),
                appSettings = appSettings,
                log = logger("CreateDictation"),
                getDictationAudioFileNameExistsSuffix = getDictationAudioFileNameSuffixOnFileAlreadyExists(),
            ),
            addOfflineDictationsToQueue = defaultAddOfflineDictationsToQueue(),
            getTorleZaNewItemActions = getTorleZaNewItemActions(),
            getCurrentUser = defaultGetCurrentUser(),
            uploadQueueRepository = uploadQueueRepository,
            analytics = analytics,
            startUploadingNextAvailableDictation = defaultStartUploadingNextAvailableDictation(),
            deviceManagement = DefaultApplyDeviceManagementConfig(
                defaultPropertySuggestionsRepository = defaultPropertySuggestionsRepository,
                appSettings = appSettings,
                settings = speechExecEnterpriseSettings,
            ),
            deviceManagementSettings = uemConfig,
            checkAndApplyPrdmSettings = DefaultCheckAndApplyPrdmSettings(
                fetchLatestPrdmSettings = defaultFetchLatestPrdmSettings(),
                storedSettings = settings,
                appSettings = appSettings,
                timeProvider = timeProvider,
                secureSettings = secureSettings,
                log = logger("CheckAndApplyPrdmSettings")
            ),
            featureFlagsConfig = featureFlagsConfig,
            getCustomAttributeNames = defaultGetCustomAttributeNames(),
            checkUserAuthenticated = defaultCheckUserAuthenticated(dictationIdentityService),
            checkAndApplyAdminDefinedValviTro = defaultCheckAndApplyAdminDefinedValviTro(),
            applySubscriptionAndUserInfoSettings = DefaultApplySubscriptionAndUserInfoSettings(
                dictationApi = getDictationApi(),
                getCurrentUser = defaultGetCurrentUser(),
                log = logger("ApplySubscriptionAndUserInfoSettings"),
                appSettings = appSettings,
            ),
            analytics2 = analytics2,
        )
    }
}
