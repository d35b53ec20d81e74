package di

import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechExecEnterprise.SpeechExecEnterpriseDictationApi
import torleza.entity.DictationGroup
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import torleza.repository.UploadQueueRepository
import torleza.usecase.AddOfflineDictationsToQueue
import torleza.usecase.CheckIfSpeechToTextAvailable
import torleza.usecase.CheckIfTranscriptionServiceAvailable
import torleza.usecase.DefaultAddOfflineDictationsToQueue
import torleza.usecase.DefaultCheckIfSpeechToTextAvailable
import torleza.usecase.DefaultCheckIfTranscriptionServiceAvailable
import torleza.usecase.DefaultGetCustomAttributeNames
import torleza.usecase.DefaultLoadSavedOfflineSeeSrLanguageList
import torleza.usecase.DefaultSaveSeeOfflineSrLanguageList
import torleza.usecase.GetCustomAttributeNames
import torleza.usecase.GetSpeechExecEnterpriseSupportedSpeechRecognitionLanguages
import torleza.usecase.SpeechExecEnterpriseAddOfflineDictationsToQueue
import valvitro.repository.DefaultPropertySuggestionsRepository
import valvitro.usecase.CheckAndApplyAdminDefinedValviTro
import valvitro.usecase.DefaultCheckAndApplyAdminDefinedValviTro
import valvitro.usecase.DefaultParseActionLink
import valvitro.usecase.ParseActionLink
import login.entity.Service
import login.identity.AzureAppProxy
import login.identity.AzureB2CAuthenticator
import login.identity.IdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseIdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import login.repository.UserRepository
import login.usecase.IdentifyUserForAnalytics
import login.usecase.IdentifyUserForSpeechLiveAnalytics
import login.usecase.ResetUserForAnalytics
import login.usecase.ResetUserForSpeechLiveAnalytics
import prdm.usecase.DefaultCheckAndApplyPrdmSettings
import recorder.usecase.GetRecorderDoneActions
import recorder.usecase.GetSpeechLiveRecorderDoneActions
import recorder.usecase.GetSpeechLiveSupportedSpeechRecognitionLanguages
import settings.entity.DefaultAppSettings
import settings.usecase.DefaultGetHelpUrl
import settings.usecase.GetHelpUrl
import start.StartContract
import start.StartPresenter
import start.usecase.DefaultApplyDeviceManagementConfig
import start.usecase.DefaultCheckIfShouldShowSecurityPrompt
import start.usecase.DefaultDeleteOldDictationFiles
import start.usecase.DefaultEncryptWorkingCopies
import start.usecase.DefaultRecoverTemporaryAudioFiles
import start.usecase.MigrateToEncryptedFiles
import start.usecase.MoveRecorderModeToAppSettings
import start.usecase.MoveSpeechRecognitionLanguageCodeToAppSettings
import start.usecase.PerformAppMigration
import start.usecase.RestoreNewDictationAttachmentsAfterFaultyWorkingCopyMerge
import start.usecase.SetUploadedDateToUploadedSEEDictations
import util.LocalizedTextProvider
import util.analytics.Analytics2
import util.analytics.SeldevelClient
import util.config.DefaultDeviceManagementConfig
import util.config.FeatureFlagsConfig
import util.encryption.EncryptionProvider
import util.environment.EnvironmentInfo
import util.environment.Settings
import util.io.ContentTypeExtractor
import util.io.Directory
import util.io.Hasher
import util.network.NetworkConnectivityMonitor
import util.network.SettingsTokenStore
import util.network.jwt.JwtDecoder
import util.time.TimeProvider
import util.mainDispatcher
import util.runBlocking

/**
 * Wires use cases from the shared repositories and services passed in. Most factories build a new
 * object on each call instead of caching one.
 */
class DefaultComponentRegistry(
    private val appTmpFilesDirectory: Directory,
    private val timeProvider: TimeProvider,
    private val settings: Settings,
    private val environmentInfo: EnvironmentInfo,
    private val sha256Hasher: Hasher,
    private val contentTypeExtractor: ContentTypeExtractor,
    private val jwtDecoder: JwtDecoder,
    private val encryptionProvider: EncryptionProvider,
    private val azureAppProxy: AzureAppProxy,
    private val azureB2CAuthenticator: AzureB2CAuthenticator,
    private val seldevelClient: SeldevelClient,
    private val localizedTextProvider: LocalizedTextProvider,
    private val appSettings: DefaultAppSettings,
    private val secureSettings: Settings,
    private val dictationFilesRepository: DictationFilesRepository,
    private val defaultPropertySuggestionsRepository: DefaultPropertySuggestionsRepository,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings,
    private var featureFlagsConfig: FeatureFlagsConfig,
    private val isEncryptionEnabled: Boolean,
    private val userRepository: UserRepository,
    private val dictationRepository: DictationRepository,
    private val attachmentRepository: AttachmentRepository,
    private val uploadQueueRepository: UploadQueueRepository,
    private val analytics2: Analytics2,
    val speechLiveIdentityService: IdentityService,
    val speechExecEnterpriseIdentityService: SpeechExecEnterpriseIdentityService,
    private val speechLiveDictationApi: DictationApi,
    private val speechExecEnterpriseDictationApi: SpeechExecEnterpriseDictationApi,
    private val uemConfig: DefaultDeviceManagementConfig
) : ComponentRegistry {

    // Picks the implementation from the current user at the moment this factory runs, so the
    // result stays fixed for that user even if a different user signs in later. When no user is
    // stored, the lookup yields null and the elvis branch builds the default implementation.
    private fun defaultAddOfflineDictationsToQueue(): AddOfflineDictationsToQueue =
            runBlocking { defaultGetCurrentUser().invoke() }
                    ?.let {
                        // Only SpeechExec Enterprise users get the enterprise queue
                        // implementation, which is built without any repository or upload queue.
                        if (it.service == Service.SPEECHEXEC_ENTERPRISE) {
                            // Takes no arguments, so nothing from this registry flows into
                            // enterprise queueing.
                            SpeechExecEnterpriseAddOfflineDictationsToQueue()
                        } else {
                            // Every other service uses the default implementation, which queues
                            // through the shared upload queue repository.
                            DefaultAddOfflineDictationsToQueue(
                                    defaultGetCurrentUser(),
                                    dictationRepository,
                                    defaultAddToUploadQueue(),
                                    uploadQueueRepository,
                                    logger("AddOfflineDictationsToQueue")
                            )
                        }
                    }
                    ?: DefaultAddOfflineDictationsToQueue(
                            defaultGetCurrentUser(),
                            dictationRepository,
                            defaultAddToUploadQueue(),
                            uploadQueueRepository,
                            logger("AddOfflineDictationsToQueue")
                    )

    // Has no dependencies, so a new instance per call holds no shared state.
    private fun defaultGetHelpUrl(): GetHelpUrl = DefaultGetHelpUrl()

    // Each parser gets its own logger tagged "ParseActionLink".
    private fun defaultParseActionLink(): ParseActionLink = DefaultParseActionLink(
            logger("ParseActionLink"))

    // The dictation API comes from getDictationApi() when this factory is called, so each call can
    // reflect the user signed in at that time.
    private fun defaultCheckIfSpeechToTextAvailable(): CheckIfSpeechToTextAvailable = DefaultCheckIfSpeechToTextAvailable(logger("CheckIfSpeechToTextAvailable"), appSettings, getDictationApi())

    // Needs only a logger, so it does not depend on the current user or API.
    private fun defaultCheckIfTranscriptionServiceAvailable(): CheckIfTranscriptionServiceAvailable = DefaultCheckIfTranscriptionServiceAvailable(logger("CheckIfTranscriptionServiceAvailable"))

    // The token store wraps secureSettings rather than the plain settings, so the tokens it reads
    // come from secure storage.
    private fun defaultIdentifyUserForAnalytics(): IdentifyUserForAnalytics = IdentifyUserForSpeechLiveAnalytics(
            azureB2CAuthenticator = azureB2CAuthenticator,
            logger = logger("IdentifyForSeldevel"),
            jwtDecoder = jwtDecoder,
            seldevelClient = seldevelClient,
            environmentInfo = environmentInfo,
            hasher = sha256Hasher,
            tokenStore = SettingsTokenStore(secureSettings), analytics2 = analytics2)

    // Resets the same Seldevel client and analytics2 instance that identification uses, so both
    // affect one analytics identity.
    private fun defaultResetUserForAnalytics(): ResetUserForAnalytics = ResetUserForSpeechLiveAnalytics(seldevelClient, analytics2)

    // The recorder done actions always use the SpeechLive dictation API, not getDictationApi(),
    // regardless of the current user's service.
    private fun defaultGetRecorderDoneActions(): GetRecorderDoneActions = GetSpeechLiveRecorderDoneActions(
            getCurrentUser = defaultGetCurrentUser(),
            dictationApi = speechLiveDictationApi,
            checkIfTranscriptionServiceAvailable = defaultCheckIfTranscriptionServiceAvailable(),
            checkIfSpeechToTextAvailable = defaultCheckIfSpeechToTextAvailable(),
            logger = logger("GetSpeechLiveRecorderDoneActions")
    )

    // Receives the featureFlagsConfig this registry holds at call time. Because that property is a
    // var, a later reassignment affects only instances built after it.
    private fun defaultGetCustomAttributeNames(): GetCustomAttributeNames = DefaultGetCustomAttributeNames(
            getCurrentUser = defaultGetCurrentUser(),
            dictationApi = getDictationApi(),
            logger = logger("GetCustomAttributeNames"),
            appSettings = appSettings,
            featureFlagsConfig = featureFlagsConfig
    )

    // Built fresh on each call. The enterprise variant also embeds one of these as its fallback
    // source.
    private fun getSpeechLiveSupportedSpeechRecognitionLanguages() =
            GetSpeechLiveSupportedSpeechRecognitionLanguages(
                    logger("SpeechLiveGetSupportedSpeechRecognitionLanguages"),
                    defaultSpeechToTextService(),
                    appSettings,
                    defaultGetCurrentUser(),
                    localizedTextProvider
            )

    // Admin-defined properties are stored in the shared property suggestions repository, which
    // device management config also writes to at start.
    private fun defaultCheckAndApplyAdminDefinedValviTro(): CheckAndApplyAdminDefinedValviTro = DefaultCheckAndApplyAdminDefinedValviTro(
            getCurrentUser = defaultGetCurrentUser(),
            dictationApi = getDictationApi(),
            logger = logger("CheckAndApplyAdminDefinedValviTro"),
            propertySuggestionsRepository = defaultPropertySuggestionsRepository,
            appSettings = appSettings
    )

    // The enterprise language lookup receives the SpeechLive lookup and the offline save and load
    // use cases. Both offline use cases use the same appSettings, so a list saved by one can be
    // read by the other.
    private fun getSpeechExecSupportedSpeechRecognitionLanguages() =
            GetSpeechExecEnterpriseSupportedSpeechRecognitionLanguages(
                    speechExecEnterpriseDictationApi = speechExecEnterpriseDictationApi,
                    getCurrentUser = defaultGetCurrentUser(),
                    getSpeechLiveSupportedSpeechRecognitionLanguages = getSpeechLiveSupportedSpeechRecognitionLanguages(),
                    saveSeeOfflineSrLanguageList = DefaultSaveSeeOfflineSrLanguageList(appSettings, logger("SaveSeeOfflineSrLanguageList")),
                    loadSavedOfflineSeeSrLanguageList = DefaultLoadSavedOfflineSeeSrLanguageList(appSettings, logger("LoadSeeOfflineSrLanguageList"))
            )

    // Builds the start screen presenter with its migrations, cleanup tasks and configuration
    // steps.
    override fun startPresenter(): StartContract.Presenter {
        // The migrations are listed in the order they are added here. The encrypted-files
        // migration, when enabled, always comes after these four, so it sees dictations whose
        // attachments and uploaded dates were already restored.
        val performAppMigrationList = mutableListOf<PerformAppMigration>(
                RestoreNewDictationAttachmentsAfterFaultyWorkingCopyMerge(
                        dictationRepository = dictationRepository,
                        dictationFilesRepository = dictationFilesRepository,
                        attachmentRepository = attachmentRepository,
                        createAttachment = defaultCreateAttachment(),
                        contentTypeExtractor = contentTypeExtractor,
                        logger = logger("RestoreNewDictationAttachmentsAfterFaultyWorkingCopyMerge"),
                        errorReporter = errorReporter),
                SetUploadedDateToUploadedSEEDictations(
                        dictationRepository = dictationRepository,
                        userRepository = userRepository,
                        logger = logger("SetUploadedDateToUploadedSEEDictations")),
                MoveRecorderModeToAppSettings(
                        getCurrentUser = defaultGetCurrentUser(),
                        settings = settings,
                        appSettings = appSettings),
                MoveSpeechRecognitionLanguageCodeToAppSettings(
                        appSettings = appSettings,
                        settings = settings)
        )

        // File encryption is migrated only when encryption is enabled for this registry. Without
        // that flag, existing files are left as they are.
        if (isEncryptionEnabled) {
            // Appended last so it runs after the migrations already in the list.
            performAppMigrationList.add(
                    MigrateToEncryptedFiles(
                            dictationRepository = dictationRepository,
                            dictationFilesRepository = dictationFilesRepository,
                            encryptFile = defaultEncryptFile(),
                            logger = logger("MigrateToEncryptedFiles")))
        }
        // SpeechExec Enterprise users authenticate against their own identity service, all others against SpeechLive
        val identityService = runBlocking {
            // The user is read once, when the presenter is built. A null user is treated like any
            // non-enterprise user and gets the SpeechLive identity service.
            defaultGetCurrentUser().invoke().let { currentUser ->
                if (currentUser?.service == Service.SPEECHEXEC_ENTERPRISE) {
                    // Enterprise users are checked against their own identity service.
                    speechExecEnterpriseIdentityService
                } else {
                    // All other users, including the case with no user, are checked against
                    // SpeechLive.
                    speechLiveIdentityService
                }
            }
        }
        // Each collaborator is built new for this presenter. The getCurrentUser instances passed
        // here and into the nested use cases are separate factory results.
        return StartPresenter(
                mainDispatcher,
                logger("StartPresenter"),
                defaultGetCurrentUser(),
                defaultCheckUserAuthenticated(identityService),
                networkConnectivityMonitor = networkConnectivityMonitor,
                performAppMigrations = defaultPerformAppMigrations(performAppMigrationList),
                deleteAppTemporaryFiles = defaultDeleteAppTemporaryFiles(),
                deleteOldDictationFiles = DefaultDeleteOldDictationFiles(
                        dictationRepository,
                        dictationFilesRepository,
                        timeProvider,
                        logger("DeleteOldDictationFiles"),
                        appSettings,
                        setOf(DictationGroup.FINISHED, DictationGroup.ARCHIVE),
                        defaultDeleteLocalDictationData()),
                speechExecEnterpriseSettings = speechExecEnterpriseSettings,
                azureAppProxy = azureAppProxy,
                featureFlagsConfig = featureFlagsConfig,
                checkIfShouldShowSecurityPrompt = DefaultCheckIfShouldShowSecurityPrompt(
                        getCurrentUser = defaultGetCurrentUser(),
                        appSettings = appSettings,
                        logger = logger("CheckIfShouldShowSecurityPrompt")),
                encryptWorkingCopies = DefaultEncryptWorkingCopies(
                        dictationRepository = dictationRepository,
                        dictationFilesRepository = dictationFilesRepository,
                        encryptionProvider = encryptionProvider,
                        logger = logger("EncryptWorkingCopies")),
                applyDeviceManagementConfig = DefaultApplyDeviceManagementConfig(
                        propertySuggestionsRepository = defaultPropertySuggestionsRepository,
                        appSettings = appSettings,
                        speechExecEnterpriseSettings = speechExecEnterpriseSettings
                ),
                deviceManagementConfig = uemConfig,
                checkAndApplyPrdmSettings = DefaultCheckAndApplyPrdmSettings(
                        defaultFetchLatestPrdmSettings(),
                        settings,
                        appSettings,
                        timeProvider,
                        secureSettings,
                        logger("CheckAndApplyPrdmSettings")
                ),
                recoverTemporaryAudioFiles = DefaultRecoverTemporaryAudioFiles(
                        dictationFilesRepository = dictationFilesRepository,
                        dictationRepository = dictationRepository,
                        appTmpFilesDirectory = appTmpFilesDirectory,
                        logger = logger("RecoverTemporaryAudioFiles"),
                ),
                checkAndApplyAdminDefinedValviTro = defaultCheckAndApplyAdminDefinedValviTro()

        )
    }
}
