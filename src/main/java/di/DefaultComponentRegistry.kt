/*
 * Builds the app's object graph and keeps it. The constructor takes the platform services. The
 * init blocks then set up feature flags, log and database encryption, app migrations, the database
 * and its repositories, and publish the finished registry. Long-lived objects sit in fields and
 * are shared by every graph built later: settings wrappers, repositories, the HTTP-backed
 * identity, dictation and admin APIs, both analytics objects, the network monitor and one
 * ApplicationPresenter. Each presenter method builds a new presenter with mostly new use-case
 * objects. Many factory methods pick a SpeechLive or SpeechExec Enterprise variant from the stored
 * user's service at the moment they run, so a graph matches whoever is logged in when it is built.
 * Kotlin runs field initializers and init blocks top to bottom, so the order of declarations below
 * is part of the logic.
 */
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
import java.util.concurrent.ConcurrentHashMap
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
import torleza.repository.SqlDelightAttachmentRepository
import torleza.repository.SqlDelightDictationRepository
import torleza.repository.SqlDelightUploadQueueRepository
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
import login.repository.SqlDelightUserRepository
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
import util.log.Logger
import torleza.usecase.CheckWorkingCopyHasUnmergedChanges
import torleza.usecase.ConvertWorkingCopyToNewDictation
import torleza.usecase.CreateDictationWorkingCopy
import torleza.usecase.DefaultCheckWorkingCopyHasUnmergedChanges
import torleza.usecase.DefaultConvertWorkingCopyToNewDictation
import torleza.usecase.DefaultCreateDictationWorkingCopy
import torleza.usecase.DefaultDeleteDictation
import torleza.usecase.DefaultDeleteLocalDictationData
import torleza.usecase.DefaultDeleteLocalDictationIfDeletedRemotely
import torleza.usecase.DefaultDiscardDictationWorkingCopy
import torleza.usecase.DefaultGenerateDictationFileHash
import torleza.usecase.DefaultGetOriginalDictationFromWorkingCopy
import torleza.usecase.DefaultGetWorkingCopyFromOriginalDictation
import torleza.usecase.DefaultSaveAllDictationChanges
import torleza.usecase.DeleteDictation
import torleza.usecase.DeleteLocalDictationData
import torleza.usecase.DeleteLocalDictationIfDeletedRemotely
import torleza.usecase.DiscardDictationWorkingCopy
import torleza.usecase.GetDictationAudioFileNamePattern
import torleza.usecase.GetDictationAudioFileNamePatternBasedOnEmail
import torleza.usecase.GetOriginalDictationFromWorkingCopy
import torleza.usecase.GetWorkingCopyFromOriginalDictation
import torleza.usecase.SaveAllDictationChanges
import torleza.usecase.SpeechExecEnterpriseSaveAllDictationChanges
import torleza.usecase.SpeechExecEnterpriseUploadNewDictation
import torleza.usecase.UploadAttachmentToSlot
import torleza.usecase.UploadNewDictationWithRenameOnConflict
import valvitro.usecase.ApplyDictationPropertyChange
import valvitro.usecase.CreateAttachment
import valvitro.usecase.DefaultApplyDictationPropertyChange
import valvitro.usecase.DefaultCreateAttachment
import valvitro.usecase.DefaultDeleteAttachment
import valvitro.usecase.DeleteAttachment
import prdm.usecase.DefaultParsePrdmFileAndSave
import recorder.usecase.DefaultUpdateDictationOnAudioChange
import recorder.usecase.DefaultWriteDictationTranscript
import recorder.usecase.UpdateDictationOnAudioChange
import recorder.usecase.WriteDictationTranscript
import settings.usecase.DefaultGetEmptyMandatoryFieldList
import settings.usecase.GetEmptyMandatoryFieldList
import start.usecase.PerformAllPendingAppMigrations
import start.usecase.PerformAppMigration
import util.audio.AudioFilePlayer
import util.audio.AudioFileRecorder
import util.config.PrdmConfigSource
import util.io.usecase.DefaultDeleteAppTemporaryFiles
import util.io.usecase.DeleteAppTemporaryFiles
import torleza.entity.DictationState
import torleza.usecase.DefaultGetAvailableTypists
import torleza.usecase.DefaultLoadRemoteDictationsByGroup
import torleza.usecase.DefaultSetUploadStateOfDictation
import torleza.usecase.FindNewOrUpdatedDictationIdsForStates
import torleza.usecase.GetAvailableTypists
import torleza.usecase.GetTorleZaNewItemActions
import torleza.usecase.GetUserSpecificTorleZaNewItemActions
import torleza.usecase.LoadRemoteDictationsByGroup
import torleza.usecase.SpeechExecEnterpriseGetAvailableTypists
import torleza.usecase.SpeechExecEnterpriseGetTorleZaNewItemActions
import torleza.usecase.SpeechExecLoadRemoteDictationsByGroup
import valvitro.usecase.CheckImageAttachmentLimit
import valvitro.usecase.CheckVideoAttachmentLimit
import valvitro.usecase.DefaultCheckImageAttachmentLimit
import valvitro.usecase.DefaultCheckVideoAttachmentLimit
import valvitro.usecase.SpeechExecEnterpriseCheckImageAttachmentLimit
import prdm.usecase.DefaultFetchLatestPrdmSettings
import prdm.usecase.DefaultGeneratePrdmOutXml
import prdm.usecase.FetchLatestPrdmSettings
import recorder.usecase.DefaultGetUserSpecificTypists
import recorder.usecase.GetUserSpecificTypists
import recorder.usecase.SpeechExecGetUserSpecificTypists
import start.usecase.CheckUserAuthenticated
import start.usecase.DefaultApplyDeviceManagementConfig
import start.usecase.DefaultCheckUserAuthenticated
import start.usecase.SpeechExecCheckUserAuthenticated
import torleza.entity.DictationGroup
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
import valvitro.usecase.CheckAndApplyAdminDefinedValviTro
import valvitro.usecase.DefaultCheckAndApplyAdminDefinedValviTro
import valvitro.usecase.DefaultParseActionLink
import valvitro.usecase.ParseActionLink
import login.usecase.IdentifyUserForAnalytics
import login.usecase.IdentifyUserForSpeechLiveAnalytics
import login.usecase.ResetUserForAnalytics
import login.usecase.ResetUserForSpeechLiveAnalytics
import prdm.usecase.DefaultCheckAndApplyPrdmSettings
import recorder.usecase.GetRecorderDoneActions
import recorder.usecase.GetSpeechLiveRecorderDoneActions
import recorder.usecase.GetSpeechLiveSupportedSpeechRecognitionLanguages
import settings.usecase.DefaultGetHelpUrl
import settings.usecase.GetHelpUrl
import start.StartContract
import start.StartPresenter
import start.usecase.DefaultDeleteOldDictationFiles
import start.usecase.DefaultEncryptWorkingCopies
import start.usecase.DefaultRecoverTemporaryAudioFiles
import start.usecase.MigrateToEncryptedFiles
import start.usecase.MoveRecorderModeToAppSettings
import start.usecase.MoveSpeechRecognitionLanguageCodeToAppSettings
import start.usecase.RestoreNewDictationAttachmentsAfterFaultyWorkingCopyMerge
import start.usecase.SetUploadedDateToUploadedSEEDictations
import torleza.TorleZaContract
import torleza.TorleZaPresenter
import torleza.usecase.CheckIfAudioFormatSupportedWithBlacklist
import torleza.usecase.DefaultApplySubscriptionAndUserInfoSettings
import torleza.usecase.DefaultDownloadDictationFiles
import torleza.usecase.DefaultFixWrongNamedAudioFile
import torleza.usecase.DefaultPrepareDictationForOpen
import torleza.usecase.SpeechExecCheckDictationIsEditable
import torleza.usecase.SpeechExecEnterpriseDownloadDictationFiles
import torleza.usecase.SpeechLiveCheckDictationIsEditable
import login.SpeechExecEnterpriseLoginContract
import login.SpeechExecEnterpriseLoginPresenter
import login.SpeechLiveLoginContract
import login.SpeechLiveLoginPresenter
import login.repository.DefaultUserFilesRepository
import login.usecase.DefaultGetAuthorAccountsWithEmailAndPassword
import login.usecase.DefaultGetAuthorAccountsWithIdentityToken
import login.usecase.DefaultUpdateMfaStatus
import login.usecase.LogInUserWithAuthorAccount
import recorder.usecase.DefaultGetOrGenerateThumbnail
import recorder.usecase.DefaultLoginToSpeechExecEnterprise
import support.SupportContract
import support.SupportPresenter
import support.usecase.GetArchivedLogFile
import util.log.RotatingFileLogReader
import torleza.entity.Dictation
import torleza.usecase.GetLocalDictationById
import login.entity.User
import player.usecase.DefaultContinuousSeek
import player.usecase.DefaultMonitorPlaybackProgress
import prdm.PrdmContract
import prdm.PrdmPresenter
import recorder.AddOrUpdateCustomVoiceCommandContract
import recorder.AddOrUpdateCustomVoiceCommandPresenter
import recorder.CustomVoiceCommandListContract
import recorder.CustomVoiceCommandListPresenter
import recorder.RecorderContract
import recorder.RecorderPresenter
import recorder.RecorderTrimContract
import recorder.RecorderTrimPresenter
import recorder.VoiceCommandsContract
import recorder.VoiceCommandsPresenter
import recorder.speechtotext.entity.CustomCommand
import recorder.usecase.DefaultCheckDiskSpace
import recorder.usecase.DefaultGetRecorderModes
import recorder.usecase.DefaultMonitorRecordingProgress
import recorder.usecase.GetPreferredRecorderModeFromSettings
import recorder.usecase.GetSpeechExecEnterpriseRecorderDoneActions
import recorder.usecase.GetSupportedSpeechRecognitionLanguages
import recorder.usecase.PrepareDictationFilesForSharing
import recorder.usecase.SavePreferredRecorderModeToSettings
import recorder.usecase.SpeechLiveAddCustomCommand
import recorder.usecase.SpeechLiveDeleteCustomVoiceCommand
import recorder.usecase.SpeechLiveGetCustomVoiceCommands
import recorder.usecase.SpeechLiveGetVoiceCommands
import recorder.usecase.SpeechLiveUpdateCustomVoiceCommand
import settings.SpeechRecognitionVocabularyContract
import settings.SpeechRecognitionVocabularyPresenter
import settings.usecase.DefaultSetSelectedTypist
import settings.usecase.SpeechLiveGetPersonalVocabulary
import settings.usecase.SpeechLiveUpdatePersonalVocabulary
import about.AboutContract
import about.AboutPresenter
import torleza.usecase.DefaultCheckIfDirectAssignmentForSpeechToTextEnabled
import valvitro.ValviTroContract
import valvitro.ValviTroPresenter
import valvitro.usecase.DefaultApplyQueryPropertiesToDictation
import valvitro.usecase.DefaultCheckAttachmentFileIsSupported
import valvitro.usecase.DefaultGetAttachmentFileForPreview
import valvitro.usecase.DefaultGetDictationPropertyList
import valvitro.usecase.SortAttachmentFilesForPropertiesView
import player.PlayerContract
import player.PlayerPresenter
import recorder.SpeechToTextRecorderContract
import recorder.SpeechToTextRecorderPresenter
import recorder.usecase.DefaultCombineRecognizedText
import recorder.usecase.DefaultInitializeLanguage
import settings.DeleteLocalDataContract
import settings.DeleteLocalDataPresenter
import settings.PropertyDetailContract
import settings.PropertyDetailPresenter
import settings.PropertySettingsContract
import settings.PropertySettingsPresenter
import settings.SelectPreferredTypistContract
import settings.SelectPreferredTypistPresenter
import settings.SettingsContract
import settings.SettingsPresenter
import settings.entity.Setting
import settings.usecase.DefaultApplySetting
import settings.usecase.DefaultGetAvailableSettings
import settings.usecase.DefaultGetPredefinedPropertyTitlesForSettings
import settings.usecase.DeleteLocalDictationDataForCurrentUser
import start.ApplicationContract
import start.SecurityPromptContract
import start.SecurityPromptPresenter
import util.ioDispatcher
import torleza.usecase.GetAttachmentFiles
import torleza.usecase.GetLocalAttachmentFiles
import util.log.CombinedLogger
import util.log.DefaultLogger
import util.log.RotatingFileLogWriter
import util.log.SpeechLiveLogFormatter
import util.log.TimestampedLogFormatter

internal class DefaultComponentRegistry @Throws(IOException::class, GeneralSecurityException::class) constructor(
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

    // Wraps the plain settings store. speechExecEnterpriseSettings, SettingsEndpointConfigStore,
    // PerformAllPendingAppMigrations and several migrations receive that same Settings object, so
    // writes through any of them land in one store.
    private val appSettings: DefaultAppSettings = DefaultAppSettings(settings)

    // Must stay above the first field that asks for a logger, which is secureSettings on the next
    // line. The companion logger builds its rotating file writer on this directory, and Kotlin
    // assigns fields in declaration order. If this line moved down, the first cached logger would
    // be created before the directory is assigned, and the shared cache would keep that logger for
    // the whole process.
    private val logsDir = appFilesDirectory.childDirectory("logs")

    // A second settings store, made by the injected factory and separate from settings. Every
    // SettingsTokenStore built in this class is backed by it, as are the Prdm secure values and
    // the config checks that receive secureSettings.
    private val secureSettings = secureSettingsFactory.newSettings(logger("SecureSettings"))

    // One repository rooted at appFilesDirectory. Every use case built here receives this
    // instance, so the on-disk dictation and attachment files have a single owner inside the
    // process.
    private val dictationFilesRepository: DictationFilesRepository = DefaultDictationFilesRepository(appFilesDirectory)

    // Shared by the Prdm output generator, both device-management appliers, the admin-defined
    // ValviTro check and the property presenters. A suggestion stored by one of them is visible to
    // the others.
    private val defaultPropertySuggestionsRepository =
        DefaultPropertySuggestionsRepository(settings, appSettings, logger("PropertySuggestionsRepository"))

    // Consumes the analyticsLoggers constructor list. It is a different object from analytics2,
    // which is created in the init block after the second feature-flag config exists, and
    // presenters often receive both.
    private val analytics: Analytics = DefaultAnalytics(analyticsLoggers, logger("Analytics"), appInfo)

    // One monitor for the whole registry. Both identity services, the dictation and admin APIs,
    // the speech-to-text services, analytics2 and several upload and download use cases observe
    // the same connectivity state.
    private val networkConnectivityMonitor =
        networkConnectivityMonitorFactory.newInstance(logger("NetworkConnectivityMonitor"))

    // Every API and identity field calls newClient on this factory separately, and so does each
    // speech-to-text service. Each of them therefore gets its own client, although all are built
    // over the shared httpEngine.
    private val httpClientFactory: HttpClientFactory = DefaultHttpClientFactory(appInfo, environmentInfo)

    // Built over the same plain settings as appSettings. It is used by the SpeechExec Enterprise
    // identity service and dictation API, by the device-management configs and by the login and
    // start presenters.
    private val speechExecEnterpriseSettings = SpeechExecEnterpriseSettings(settings)

    // Assigned once in init, before the first configCatClient call, which passes this reference to
    // the client. torleZaPresenter later sets the current user on the same helper object, so that
    // state lives on beyond init.
    private var configCatClientHelper: ConfigCatClientHelper

    // Reassigned once during init. isEncryptionEnabled and the log-encryption settings are read
    // from the first instance. analytics2, the presenters and every factory below receive the
    // second instance, because they read the field only after the reassignment.
    private var featureFlagsConfig: FeatureFlagsConfig

    // Captured once from the first feature-flag config after load(). defaultEncryptFile and
    // startPresenter read this copy, not the live flag, so a change to the flag only takes effect
    // in a registry built later.
    private val isEncryptionEnabled: Boolean

    // Opened only after the app migrations have run. Every repository factory dereferences it, so
    // none of them may be called earlier in init.
    private val database: SpeechLiveDb

    // The four repository fields are assigned once in init. Code that reads a field shares one
    // instance. Calling a default…Repository factory again yields a separate instance over the
    // same database queries, as the queue reset in init does.
    private val userRepository: UserRepository

    private val dictationRepository: DictationRepository

    private val attachmentRepository: AttachmentRepository

    // The stored instance is bound to mainDispatcher through its factory. Upload starting, offline
    // queuing, download state and the presenters all share it.
    private val uploadQueueRepository: UploadQueueRepository

    // An ApplicationInsightsAnalytics instance built with the second feature-flag config. The same
    // object is handed to identification, reset, ApplicationPresenter and most presenters, so all
    // analytics2 traffic goes through one sender.
    private val analytics2: Analytics2

    // The only presenter this registry caches. applicationPresenter() returns it every time, and
    // the recorder factories register their new recorder with it.
    private val applicationPresenter: ApplicationPresenter

    init {
        // Runs first in init, so errors reported during the rest of construction already carry the
        // install id.
        getErrorReporter().setUserId(appInfo.installId)

        // ConfigCat helper
        configCatClientHelper = DefaultConfigCatClientHelper(
            environmentInfo = environmentInfo,
            tokenStore = SettingsTokenStore(secureSettings),
            appInfo = appInfo
        )

        // Start ConfigCat for feature flags
        featureFlagsConfig = runBlocking {
            // The first config is built with configCatClient(false). The shared client object gets
            // the helper attached but not the "ConfigCatClient" logger. runBlocking only wraps the
            // construction, so init waits for it.
            DefaultFeatureFlagsConfig(
                configSource = ConfigCatConfigSource(
                    client = configCatClient(false),
                    logger = logger("FeatureFlagsConfig")
                )
            )
        }

        // Loaded right away, because the next lines read its encryption flags. Both
        // isEncryptionEnabled and the log-encryption flag used below therefore come from this
        // first, loaded instance.
        featureFlagsConfig.load()

        // Decides whether dictation files are encrypted for the lifetime of this registry. Both
        // EncryptFile and the optional MigrateToEncryptedFiles migration depend on this captured
        // value.
        isEncryptionEnabled = featureFlagsConfig.isDictationFilesEncryptionEnabled

        runBlocking {
            // Compares the current log-encryption flag with what it finds in settings and logsDir.
            // It runs before encryptionProvider gets its own log-encryption flag and before
            // MigrateToEncryptedLogs, so it sees the state left by the previous launch.
            val checkLogfileEncryptionStatusChange = DefaultCheckLogfileEncryptionStatusChange(
                settings = settings,
                logsDirectory = logsDir,
                logger = logger("CheckLogfileEncryptionStatusChange")
            )

            checkLogfileEncryptionStatusChange(featureFlagsConfig.isLogFilesEncryptionEnabled)
        }

        // Gets its logger here rather than at construction, because the logger cache needs logsDir
        // and the other logger inputs, which this class owns.
        encryptionProvider.setLogger(logger("EncryptionProvider"))

        runBlocking {

            // Read through appSettings, which every later Prdm use case also uses. With no server
            // URL configured, init removes any stored Prdm secure values.
            val currentPrdmServerUrl = appSettings.prdmServerUrl

            if (currentPrdmServerUrl.isNullOrEmpty()) {
                // no PRDM configured, make sure we have no old values left around
                val deletePrdmSecureValues = defaultDeletePrdmSecureValues()

                // Runs inside runBlocking, so init does not continue until the deletion has
                // returned.
                deletePrdmSecureValues()
            }
        }

        // Like encryptionProvider, prdmApi is injected without a logger and receives one from this
        // registry's cache.
        prdmApi.setLogger(logger("PrdmApi"))


        // Set from the first config's flag after the status-change check and before the migrations
        // below. Loggers cached earlier hold this same provider object, not a copy of it.
        encryptionProvider.setLogEncryptionEnabled(featureFlagsConfig.isLogFilesEncryptionEnabled)

        runBlocking {
            // The migrations run in list order: first the log files, then the plaintext database
            // conversion, which gets the database name, the database passphrase from
            // encryptionProvider and the temp directory. Both run before initializeCoreDatabase
            // opens the database, so the conversion works on the file before anything holds it
            // open. PerformAllPendingAppMigrations also receives settings and the error reporter.
            val performMigrations = defaultPerformAppMigrations(
                listOf(
                    MigrateToEncryptedLogs(
                        logsDir = logsDir,
                        logger = logger("MigrateToEncryptedLogs"),
                    ),
                    MigratePlaintextDbToSqlCipher(
                        coreDatabaseDefinition.name,
                        encryptionProvider.databaseEncryptionPassphrase,
                        appTmpFilesDirectory,
                        logger("MigratePlaintextDbToSqlCipher")
                    )
                ),
            )

            // Blocks init until every migration in the list has run. Any exception that escapes
            // stops construction, and the companion instance stays unchanged.
            performMigrations.invoke()
        }

        // Opens the database with encryptionProvider only after the conversion step. From here on,
        // the repository factories can be called.
        database = initializeCoreDatabase(encryptionProvider)

        runBlocking {
            // Runs once per registry construction, before the repository fields are assigned. It
            // builds its own SqlDelightUploadQueueRepository over the same queued-dictation
            // queries, so the reset acts on the same rows the stored repository will later read.
            DefaultResetDictationUploadQueueState(
                uploadQueueRepository = defaultUploadQueueRepository(),
                logger("ResetDictationUploadQueueState")
            ).invoke()
        }

        // userRepository is assigned first, because the service checks in every later factory call
        // getCurrentService on it. All four fields must be set before ApplicationPresenter is
        // built at the end of init.
        userRepository = defaultUserRepository()
        dictationRepository = defaultDictationRepository()
        attachmentRepository = defaultAttachmentRepository()
        uploadQueueRepository = defaultUploadQueueRepository()

        // The logger tag is whatever sourceName the injected config source reports, so two
        // different sources get separate cached loggers.
        uemConfigSource.logger = logger(uemConfigSource.sourceName)

        azureAppProxy.logger = logger("AzureAppProxy")

        azureB2CAuthenticator.logger = logger("AzureB2CAuthenticator")

        // The injected SignalR object is shared with every SpeechLiveSpeechToTextService built by
        // defaultSpeechToTextService.
        signalr.logger = logger("SignalR")

        // re-create with user context
        featureFlagsConfig = runBlocking {
            // The same injected client object as the first config, now with the "ConfigCatClient"
            // logger also set. Assigning the field means analytics2 on the next statement, and
            // everything built after init, use this instance.
            DefaultFeatureFlagsConfig(
                configSource = ConfigCatConfigSource(
                    client = configCatClient(true),
                    logger = logger("FeatureFlagsConfig")
                )
            )
        }

        // Built only after the second config exists, so it receives the replacement
        // featureFlagsConfig. It also shares the registry's network monitor and httpEngine.
        analytics2 = ApplicationInsightsAnalytics(
            engine = httpEngine,
            environmentInfo = environmentInfo,
            appInfo = appInfo,
            timeProvider = timeProvider,
            timeFormatter = timeFormatter,
            networkConnectivityMonitor = networkConnectivityMonitor,
            logger = logger("ApplicationInsightsAnalytics"),
            featureFlagsConfig = featureFlagsConfig
        )

        // Built last in init, because its use cases call defaultGetCurrentUser,
        // defaultCreateDictation and defaultAddToUploadQueue, which read all four repository
        // fields. Its dictation-from-file path uses ContentTypeExtractorFromExtension, not the
        // injected contentTypeExtractor. Its player comes from defaultAudioFilePlayer.
        applicationPresenter = ApplicationPresenter(
            mainContext = mainDispatcher,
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
                player = defaultAudioFilePlayer(),
                encryptTempAudio = defaultEncryptTempAudio(),
                getCurrentUser = defaultGetCurrentUser(),
                addToUploadQueue = defaultAddToUploadQueue(),
                appSettings = appSettings
            ),
            analytics2 = analytics2
        )
    }

    // Declared after the first init block, so it is still unassigned while that block runs.
    // Nothing called from init may reach it. Besides its own HTTP client, it gets a fresh
    // SettingsTokenStore over secureSettings, the API credentials, apiVersion 1 and an endpoint
    // store over the plain settings.
    internal val speechLiveIdentityService: IdentityService = SpeechLiveIdentityService(
        httpClient = httpClientFactory.newClient(httpEngine),
        logger = logger("SpeechLiveIdentityService"),
        tokenStore = SettingsTokenStore(secureSettings),
        appInfo = appInfo,
        environmentInfo = environmentInfo,
        apiVersion = 1,
        apiClientId = apiClientId,
        apiClientSecret = apiClientSecret,
        apiServerEnvironment = apiServerEnvironment,
        networkConnectivityMonitor = networkConnectivityMonitor,
        sha256Hasher = sha256Hasher,
        base64Encoder = base64Encoder,
        jwtDecoder = jwtDecoder,
        endpointConfigStore = SettingsEndpointConfigStore(settings),
    )

    // Has its own HTTP client and its own SettingsTokenStore over the same secureSettings. It uses
    // azureAppProxy and analytics, and no API credentials or server environment.
    internal val speechExecEnterpriseIdentityService: SpeechExecEnterpriseIdentityService =
        SpeechExecEnterpriseIdentityService(
            httpClient = httpClientFactory.newClient(httpEngine),
            logger = logger("SpeechExecEnterpriseIdentityService"),
            tokenStore = SettingsTokenStore(secureSettings),
            networkConnectivityMonitor = networkConnectivityMonitor,
            speechExecEnterpriseSettings = speechExecEnterpriseSettings,
            azureAppProxy = azureAppProxy,
            uuidFactory = DefaultUuidFactory,
            analytics = analytics,
            appSettings = appSettings,
        )

    // Must come after speechLiveIdentityService, which it receives as identityService. It is also
    // used directly, instead of through getDictationApi, by every factory that always wants the
    // SpeechLive API.
    private val speechLiveDictationApi: DictationApi = SpeechLiveDictationApi(
        httpClient = httpClientFactory.newClient(httpEngine),
        logger = logger("SpeechLiveDictationApi"),
        apiServerEnvironment = apiServerEnvironment,
        apiVersion = 1,
        identityService = speechLiveIdentityService,
        timeProvider = timeProvider,
        timeFormatter = timeFormatter,
        contentTypeExtractor = contentTypeExtractor,
        networkConnectivityMonitor = networkConnectivityMonitor,
        base64Encoder = base64Encoder,
        uuidFactory = DefaultUuidFactory,
    )

    // Receives dictationRepository. That is only valid because this initializer runs after the
    // init block assigned the field. Moving it above init would pass an unassigned repository.
    private val speechExecEnterpriseDictationApi: SpeechExecEnterpriseDictationApi =
        SpeechExecEnterpriseDictationApi(
            httpClient = httpClientFactory.newClient(httpEngine),
            logger = logger("SpeechExecEnterpriseDictationApi"),
            networkConnectivityMonitor = networkConnectivityMonitor,
            identityService = speechExecEnterpriseIdentityService,
            contentTypeExtractor = contentTypeExtractor,
            speechExecEnterpriseSettings = speechExecEnterpriseSettings,
            timeFormatter = timeFormatter,
            timeProvider = timeProvider,
            dictationRepository = dictationRepository,
            uuidFactory = DefaultUuidFactory,
        )

    // Uses speechLiveIdentityService, declared above it, with apiVersion 1.
    private val speechLiveAdminApi: AdminApi = SpeechLiveAdminApi(
        httpClient = httpClientFactory.newClient(httpEngine),
        logger = logger("SpeechLiveAdminApi"),
        apiServerEnvironment = apiServerEnvironment,
        identityService = speechLiveIdentityService,
        apiVersion = 1,
        networkConnectivityMonitor = networkConnectivityMonitor,
    )

    // Takes no dependencies. defaultAdminApi returns it whenever the current user's service is
    // SpeechExec Enterprise.
    private val speechExecEnterpriseAdminApi: AdminApi =
        SpeechExecEnterpriseAdminApi()

    // Reads the injected uemConfigSource, whose logger was set in init. The Prdm flow builds a
    // separate DefaultDeviceManagementConfig over its own source.
    private val uemConfig: DefaultDeviceManagementConfig =
        DefaultDeviceManagementConfig(uemConfigSource, appSettings, speechExecEnterpriseSettings)

    init {
        // The last initializer in the class, so the companion only ever exposes a registry whose
        // fields have all been assigned. A failed construction leaves the previously published
        // registry in place.
        instance = this
    }

    // Each call wraps database.userQueries in a new repository with the cached "UserRepository"
    // logger. Only init calls it and keeps the result.
    private fun defaultUserRepository(): UserRepository =
        SqlDelightUserRepository(
            database.userQueries,
            logger("UserRepository"),
        )

    // Returns a new repository over database.dictationQueries on every call. Like the other
    // repository factories, it must not run before database is assigned.
    private fun defaultDictationRepository(): DictationRepository =
        SqlDelightDictationRepository(
            database.dictationQueries,
        )

    private fun defaultAttachmentRepository(): AttachmentRepository =
        SqlDelightAttachmentRepository(
            database.attachmentQueries,
        )

    // The only repository bound to a coroutine context (mainDispatcher). It is called twice in
    // init: once for the queue reset and once for the stored field.
    private fun defaultUploadQueueRepository(): UploadQueueRepository =
        SqlDelightUploadQueueRepository(
            mainContext = mainDispatcher,
            uploadQueueQueries = database.queuedDictationQueries,
            logger = logger("UploadQueueRepository"),
        )

    // Returns the injected reporter unchanged. Init calls it before anything else to attach the
    // install id.
    override fun getErrorReporter(): ErrorReporter = errorReporter

    // Looks up the process-wide cache by tag and only builds a combined logger on the first
    // request for that tag. Kotlin's getOrPut on a ConcurrentMap may run the builder more than
    // once if two threads race on a new tag, but only one result is kept and returned. Example:
    // logger("SetSelectedTypist") from three presenters yields the same object.
    override fun logger(tag: String): Logger = sharedLoggers.getOrPut(tag) {
        logger(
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

    // Mutates and returns the single injected client, so both feature-flag configs in init wrap
    // the same object. The helper reference is read from the field, which must already be
    // assigned. isWithUser only controls whether the cached "ConfigCatClient" logger is attached.
    private fun configCatClient(isWithUser: Boolean): ConfigCatClientImpl {
        return configCatClientImpl.apply {
            setConfigCatClientHelper(this@DefaultComponentRegistry.configCatClientHelper)
            if (isWithUser) {
                setLogger(logger("ConfigCatClient"))
            }
        }
    }

    // The dictation API is chosen by getDictationApi at build time, so an instance built before
    // login keeps the SpeechLive API.
    private fun defaultIsEmailSendingEnabled(): IsEmailSendingEnabled =
        DefaultIsEmailSendingEnabled(
            dictationApi = getDictationApi(),
            appSettings = appSettings,
            getCurrentUser = defaultGetCurrentUser(),
        )

    // Makes two decisions from getCurrentService: which identity service to use, and which logout
    // class to build. UNKNOWN and null both behave like SpeechLive. Example: for a SpeechExec
    // Enterprise user, the result is SpeechExecEnterpriseLogOutUser with the enterprise identity
    // service and azureAppProxy, and no analytics reset. SpeechLive users get DefaultLogOutUser
    // with azureB2CAuthenticator and ResetUserForSpeechLiveAnalytics.
    private fun defaultLogoutUser(): LogOutUser {
        val identityService = when (userRepository.getCurrentService()) {
            Service.SPEECHLIVE -> speechLiveIdentityService
            Service.SPEECHEXEC_ENTERPRISE -> speechExecEnterpriseIdentityService
            Service.UNKNOWN, null -> speechLiveIdentityService
        }

        return when (userRepository.getCurrentService()) {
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
                resetUserForAnalytics = defaultResetUserForAnalytics(),
            )

            Service.UNKNOWN, null -> DefaultLogOutUser(
                getCurrentUser = defaultGetCurrentUser(),
                identityService = identityService,
                userRepository = userRepository,
                azureB2CAuthenticator = azureB2CAuthenticator,
                resetUserForAnalytics = defaultResetUserForAnalytics(),
            )
        }
    }

    // Clears the Prdm values in secureSettings. Init uses it when no Prdm server URL is set, and
    // it is also passed to DefaultFetchLatestPrdmSettings.
    private fun defaultDeletePrdmSecureValues(): DeletePrdmSecureValues =
        DefaultDeletePrdmSecureValues(
            secureSettings = secureSettings,
        )

    // Created fresh per call over appSettings. Dictation creation, conversion and both upload
    // variants each get their own instance.
    private fun getDictationAudioFileNameSuffixOnFileAlreadyExists() =
        GetDictationAudioFileNameSuffixOnFileAlreadyExists(
            appSettings = appSettings,
        )

    // Builds a new audio recorder, through DefaultCreateEmptyAudioFile, every time it is called.
    // The file-name generator it receives depends on the current service. The last argument is the
    // suffix helper, passed by position.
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

    // Reads the service straight from userRepository without a coroutine, unlike the helpers below
    // that run GetCurrentUser in runBlocking. UNKNOWN and null map to the SpeechLive API.
    private fun getDictationApi(): DictationApi = when (userRepository.getCurrentService()) {
        Service.SPEECHLIVE -> speechLiveDictationApi
        Service.SPEECHEXEC_ENTERPRISE -> speechExecEnterpriseDictationApi
        Service.UNKNOWN, null -> speechLiveDictationApi
    }

    // Blocks the calling thread on GetCurrentUser. When no user is stored, the null service maps
    // to the SpeechLive admin API.
    private fun defaultAdminApi(): AdminApi = when (runBlocking { defaultGetCurrentUser()() }?.service) {
        Service.SPEECHLIVE -> speechLiveAdminApi
        Service.SPEECHEXEC_ENTERPRISE -> speechExecEnterpriseAdminApi
        Service.UNKNOWN, null -> speechLiveAdminApi
    }

    // SpeechLive, UNKNOWN and a missing user get the same flag-driven
    // DefaultGetAvailableAddAttachmentOptions. Only SpeechExec Enterprise gets its own
    // dependency-free variant.
    private fun defaultGetAvailableAddAttachmentOptions(): GetAvailableAddAttachmentOptions =
        when (runBlocking { defaultGetCurrentUser()() }?.service) {
            Service.SPEECHLIVE -> DefaultGetAvailableAddAttachmentOptions(
                logger("GetAvailableAddAttachmentOptions"),
                featureFlagsConfig,
            )

            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecEnterpriseGetAvailableAddAttachmentOptions()
            Service.UNKNOWN, null -> DefaultGetAvailableAddAttachmentOptions(
                logger("GetAvailableAddAttachmentOptions"),
                featureFlagsConfig,
            )
        }

    // Creates a new HTTP client and service object on every call, always bound to the SpeechLive
    // identity service, whatever the user's service. Presenters that call this three times, such
    // as the custom command list, hold three independent services.
    private fun defaultSpeechToTextService(): SpeechLiveSpeechToTextService = SpeechLiveSpeechToTextService(
        httpClient = httpClientFactory.newClient(httpEngine),
        identityService = speechLiveIdentityService,
        signalr = signalr,
        base64Encoder = base64Encoder,
        logger = logger("SpeechToTextService"),
        environmentInfo = environmentInfo,
        networkConnectivityMonitor = networkConnectivityMonitor,
    )

    // Receives the isEncryptionEnabled value captured in init, so every EncryptFile built by this
    // registry follows the flag as it was at construction.
    private fun defaultEncryptFile(): EncryptFile = DefaultEncryptFile(
        encryptionProvider = encryptionProvider,
        isEncryptionEnabled = isEncryptionEnabled,
        logger = logger("EncryptFile"),
    )

    // Unlike EncryptFile, it gets no encryption flag. It gets the temp directory instead, which
    // DefaultDeleteAppTemporaryFiles works on as well.
    private fun defaultDecryptFile(): DecryptFile = DefaultDecryptFile(
        encryptionProvider = encryptionProvider,
        logger = logger("DecryptFile"),
        tmpDirectory = appTmpFilesDirectory,
    )

    // Cheap to build, so many factories call it several times and hold separate instances. All of
    // them read the same userRepository field.
    private fun defaultGetCurrentUser(): GetCurrentUser = DefaultGetCurrentUser(
        userRepository = userRepository,
        logger = logger("GetCurrentUser"),
    )

    // The dictation API is fixed by the service at build time. The state change goes through the
    // original dictation found from a working copy.
    private fun defaultChangeRemoteDictationState(): ChangeRemoteDictationState = DefaultChangeRemoteDictationState(
        getCurrentUser = defaultGetCurrentUser(),
        dictationApi = getDictationApi(),
        timeProvider = timeProvider,
        getOriginalDictationFromWorkingCopy = defaultGetOriginalDictationFromWorkingCopy(),
        dictationRepository = dictationRepository,
        logger = logger("ChangeRemoteDictationState"),
    )

    // SpeechExec Enterprise users get a generator that also reads appSettings. SpeechLive, UNKNOWN
    // and no stored service all get the default generator under the same logger tag.
    private fun defaultGenerateAutoIncrementingFileName(): GenerateAutoIncrementingFileName =
        when (userRepository.getCurrentService()) {
            Service.SPEECHLIVE ->
                DefaultGenerateAutoIncrementingFileName(
                    logger = logger("GenerateAutoIncrementingFileName"),
                )

            Service.SPEECHEXEC_ENTERPRISE ->
                SpeechExecEnterpriseGenerateAutoIncrementingFileName(
                    logger = logger("GenerateAutoIncrementingFileName"),
                    appSettings = appSettings,
                )

            Service.UNKNOWN, null ->
                DefaultGenerateAutoIncrementingFileName(
                    logger = logger("GenerateAutoIncrementingFileName"),
                )
        }

    // Combines the file repository with a new DecryptFile and the temp directory. The recorder,
    // trim, speech-to-text and player presenters all get audio through this factory.
    private fun defaultGetDictationAudioFile(): GetDictationAudioFile =
        DefaultGetDictationAudioFile(
            dictationFilesRepository = dictationFilesRepository,
            decryptFile = defaultDecryptFile(),
            tmpFilesDirectory = appTmpFilesDirectory,
            logger = logger("GetDictationAudioFile"),
        )

    // Pairs the file repository with a new EncryptFile, so whether temp audio is actually
    // encrypted follows isEncryptionEnabled.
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

    // Logs under "MergeWorkingCopyWithOriginalDictation". It needs all three stores, because a
    // merge touches dictation rows, attachment rows and files.
    private fun defaultMergeWorkingCopyWithOriginal(): MergeWorkingCopyWithOriginal = DefaultMergeWorkingCopyWithOriginal(
        getOriginalDictationFromWorkingCopy = defaultGetOriginalDictationFromWorkingCopy(),
        dictationRepository = dictationRepository,
        attachmentRepository = attachmentRepository,
        dictationFilesRepository = dictationFilesRepository,
        logger = logger("MergeWorkingCopyWithOriginalDictation"),
        errorReporter = errorReporter,
    )

    // Receives both EncryptFile and DecryptFile, together with the three stores and the error
    // reporter.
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

    // Builds its own chain of working-copy helpers (lookup both ways, create, merge) each time.
    // Two callers never share these helper objects.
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

    // Building this calls defaultSaveAllDictationChanges, which blocks on a user lookup. The
    // service used for saving is therefore fixed when the presenter is built.
    private fun defaultStartUploadingNextAvailableDictation(): StartUploadingNextAvailableDictation = DefaultStartUploadingNextAvailableDictation(
        getCurrentUser = defaultGetCurrentUser(),
        addToUploadQueue = defaultAddToUploadQueue(),
        uploadQueueRepository = uploadQueueRepository,
        saveAllDictationChanges = defaultSaveAllDictationChanges(),
        dictationRepository = dictationRepository,
        getWorkingCopyFromOriginalDictation = defaultGetWorkingCopyFromOriginalDictation(),
        logger = logger("StartUploadingNextAvailableDictation"),
    )


    // Unlike most selectors in this class, only an explicit SPEECHLIVE service gets the SpeechLive
    // strategy. SpeechExec Enterprise, UNKNOWN and a missing user all fall to the else branch,
    // which builds the SpeechExec Enterprise strategy.
    private fun defaultSaveAllDictationChanges(): SaveAllDictationChanges {

        val currentUser = runBlocking {
            defaultGetCurrentUser().invoke()
        }

        // The signed-in user's service decides which save strategy is used
        return when (currentUser?.service) {
            Service.SPEECHLIVE -> {
                // Binds speechLiveDictationApi directly instead of calling getDictationApi. New
                // dictations go through UploadNewDictationWithRenameOnConflict, attachments
                // through UploadAttachmentToSlot, and a new hash generator is built over
                // sha256Hasher and base64Encoder.
                DefaultSaveAllDictationChanges(
                    getCurrentUser = defaultGetCurrentUser(),
                    networkConnectivityMonitor = networkConnectivityMonitor,
                    dictationApi = speechLiveDictationApi,
                    dictationRepository = dictationRepository,
                    dictationFilesRepository = dictationFilesRepository,
                    attachmentRepository = attachmentRepository,
                    logger = logger("SaveAllDictationChanges"),
                    generateDictationFileHash = DefaultGenerateDictationFileHash(
                        sha256Hasher = sha256Hasher,
                        base64Encoder = base64Encoder,
                        logger = logger("GenerateDictationFileHash")
                    ),
                    mergeWorkingCopyWithOriginal = defaultMergeWorkingCopyWithOriginal(),
                    getOriginalDictationFromWorkingCopy = defaultGetOriginalDictationFromWorkingCopy(),
                    getWorkingCopyFromOriginalDictation = defaultGetWorkingCopyFromOriginalDictation(),
                    createDictationWorkingCopy = defaultCreateDictationWorkingCopy(),
                    convertWorkingCopyToNewDictation = defaultConvertWorkingCopyToNewDictation(),
                    uploadNewDictation = UploadNewDictationWithRenameOnConflict(
                        speechLiveDictationApi,
                        dictationRepository,
                        attachmentRepository,
                        dictationFilesRepository,
                        defaultGetCurrentUser(),
                        defaultDecryptFile(),
                        defaultGetDictationAudioFileNamePattern(),
                        defaultGenerateAutoIncrementingFileName(),
                        logger = logger("UploadNewDictation"),
                        renameDictationAudioFile = defaultRenameDictationAudioFile(),
                        errorReporter = getErrorReporter(),
                        getDictationAudioFileNameExistsSuffix = getDictationAudioFileNameSuffixOnFileAlreadyExists()
                    ),
                    errorReporter = getErrorReporter(),
                    uploadAttachment = UploadAttachmentToSlot(
                        speechLiveDictationApi,
                        logger("UploadAttachmentToSlot")
                    ),
                    decryptFile = defaultDecryptFile(),
                    appSettings = appSettings
                )
            }
            else -> {
                // The enterprise strategy also receives timeProvider, appSettings,
                // DeleteLocalDictationData, the zip archiver and the temp directory. New
                // dictations go through SpeechExecEnterpriseUploadNewDictation, bound to the
                // enterprise dictation API.
                SpeechExecEnterpriseSaveAllDictationChanges(
                    defaultGetCurrentUser(),
                    networkConnectivityMonitor = networkConnectivityMonitor,
                    getOriginalDictationFromWorkingCopy = defaultGetOriginalDictationFromWorkingCopy(),
                    getWorkingCopyFromOriginalDictation = defaultGetWorkingCopyFromOriginalDictation(),
                    dictationRepository = dictationRepository,
                    errorReporter = getErrorReporter(),
                    mergeWorkingCopyWithOriginal = defaultMergeWorkingCopyWithOriginal(),
                    uploadNewDictation = SpeechExecEnterpriseUploadNewDictation(
                        speechExecEnterpriseDictationApi,
                        dictationRepository,
                        dictationFilesRepository,
                        defaultGetCurrentUser(),
                        defaultDecryptFile(),
                        defaultGetDictationAudioFileNamePattern(),
                        defaultGenerateAutoIncrementingFileName(),
                        logger = logger("UploadNewDictation"),
                        renameDictationAudioFile = defaultRenameDictationAudioFile(),
                        errorReporter = getErrorReporter(),
                        getDictationAudioFileNameExistsSuffix = getDictationAudioFileNameSuffixOnFileAlreadyExists()
                    ),
                    dictationFilesRepository = dictationFilesRepository,
                    createDictationWorkingCopy = defaultCreateDictationWorkingCopy(),
                    convertWorkingCopyToNewDictation = defaultConvertWorkingCopyToNewDictation(),
                    timeProvider = timeProvider,
                    appSettings = appSettings,
                    deleteLocalDictationData = defaultDeleteLocalDictationData(),
                    attachmentRepository = attachmentRepository,
                    decryptFile = defaultDecryptFile(),
                    fileArchiver = zipFileArchiver,
                    tempDirectory = appTmpFilesDirectory,
                    logger = logger("SaveAllDictationChanges")
                )
            }
        }
    }

    // Only needs the dictation repository. It is the lookup from an original to its working copy,
    // used by most save, queue and discard paths.
    private fun defaultGetWorkingCopyFromOriginalDictation(): GetWorkingCopyFromOriginalDictation {
        return DefaultGetWorkingCopyFromOriginalDictation(dictationRepository,
            logger = logger("GetWorkingCopyFromOriginalDictation"))
    }

    // Copies span all three stores, because a working copy includes the dictation row, its
    // attachment rows and its files.
    private fun defaultCreateDictationWorkingCopy(): CreateDictationWorkingCopy {
        return DefaultCreateDictationWorkingCopy(uuidFactory = DefaultUuidFactory,
            dictationRepository = dictationRepository,
            attachmentRepository = attachmentRepository,
            dictationFilesRepository = dictationFilesRepository,
            logger = logger("CreateDictationWorkingCopy"))
    }

    // Turning a working copy into its own dictation may need a new file name, so this gets the
    // service-dependent name generator and the already-exists suffix helper, plus both EncryptFile
    // and DecryptFile.
    private fun defaultConvertWorkingCopyToNewDictation(): ConvertWorkingCopyToNewDictation {
        return DefaultConvertWorkingCopyToNewDictation(dictationRepository = dictationRepository,
            attachmentRepository = attachmentRepository,
            dictationFilesRepository = dictationFilesRepository,
            generateAutoIncrementingFileName = defaultGenerateAutoIncrementingFileName(),
            timeProvider = timeProvider,
            encryptFile = defaultEncryptFile(),
            decryptFile = defaultDecryptFile(),
            logger = logger("ConvertWorkingCopyToNewDictation"),
            getDictationAudioFileNameExistsSuffix = getDictationAudioFileNameSuffixOnFileAlreadyExists()
        )
    }

    // The reverse lookup of defaultGetWorkingCopyFromOriginalDictation, also backed only by the
    // dictation repository.
    private fun defaultGetOriginalDictationFromWorkingCopy(): GetOriginalDictationFromWorkingCopy {
        return DefaultGetOriginalDictationFromWorkingCopy(dictationRepository = dictationRepository,
            logger = logger("GetOriginalDictationFromWorkingCopy"))
    }

    // Finds the working copy first through its own lookup helper, then works on all three stores.
    private fun defaultDiscardDictationWorkingCopy(): DiscardDictationWorkingCopy {
        return DefaultDiscardDictationWorkingCopy(getWorkingCopyFromOriginalDictation = defaultGetWorkingCopyFromOriginalDictation(),
            dictationRepository = dictationRepository,
            attachmentRepository = attachmentRepository,
            dictationFilesRepository = dictationFilesRepository,
            logger = logger("DiscardDictationWorkingCopy"))
    }

    // Each call asks the factory for a new recorder with the shared "AudioFileRecorder" logger.
    // Callers that need one recorder in several places must keep the returned object.
    private fun defaultAudioFileRecorder(): AudioFileRecorder {
        return audioFileRecorderFactory.newInstance(logger("AudioFileRecorder"))
    }

    // Same pattern as the recorder. Several presenters call audioFilePlayerFactory directly with
    // the same tag instead of using this helper.
    private fun defaultAudioFilePlayer(): AudioFilePlayer {
        return audioFilePlayerFactory.newInstance(logger("AudioFilePlayer"))
    }

    // Receives EncryptFile, so new attachment files follow isEncryptionEnabled. The current user
    // comes from a fresh GetCurrentUser.
    private fun defaultCreateAttachment(): CreateAttachment {
        return DefaultCreateAttachment(attachmentRepository = attachmentRepository,
            uuidFactory = DefaultUuidFactory,
            timeProvider = timeProvider,
            contentTypeExtractor = contentTypeExtractor,
            getCurrentUser = defaultGetCurrentUser(),
            encryptFile = defaultEncryptFile(),
            dictationFilesRepository = dictationFilesRepository,
            logger = logger("CreateAttachment"))
    }

    // Removes attachment rows through the repository and files through the file repository.
    private fun defaultDeleteAttachment(): DeleteAttachment {
        return DefaultDeleteAttachment(attachmentRepository, dictationFilesRepository, logger = logger("DeleteAttachment"))
    }

    // Returns the email-based pattern for every service. No user check is made.
    private fun defaultGetDictationAudioFileNamePattern(): GetDictationAudioFileNamePattern {
        return GetDictationAudioFileNamePatternBasedOnEmail()
    }

    // Bound at build time to the API for the current service. Only the SpeechLive remote loader in
    // this class uses it.
    private fun defaultDeleteLocalDictationIfDeletedRemotely(): DeleteLocalDictationIfDeletedRemotely {
        return DefaultDeleteLocalDictationIfDeletedRemotely(getCurrentUser = defaultGetCurrentUser(),
            dictationApi = getDictationApi(),
            deleteLocalDictationData = defaultDeleteLocalDictationData(),
            dictationRepository = dictationRepository,
            logger = logger("DeleteLocalDictationIfDeletedRemotely"))
    }

    // Wraps any list of migrations into one PerformAppMigration. Init uses it for the log and
    // database migrations, and startPresenter for the data migrations.
    private fun defaultPerformAppMigrations(migrations: List<PerformAppMigration>): PerformAppMigration {
        return PerformAllPendingAppMigrations(migrations, settings, logger = logger("PerformAppMigrations"), getErrorReporter())
    }

    // Only needs the clock and the dictation repository. The recorder and ValviTro presenters, and
    // the query-properties applier inside ValviTro, each get their own instance.
    private fun defaultApplyDictationPropertyChange(): ApplyDictationPropertyChange {
        return DefaultApplyDictationPropertyChange(timeProvider = timeProvider, dictationRepository = dictationRepository)
    }

    // Builds its own DefaultGenerateDictationFileHash under the same "GenerateDictationFileHash"
    // tag that the SpeechLive save strategy uses, so both write to one cached logger.
    private fun defaultCheckWorkingCopyHasUnmergedChanges(): CheckWorkingCopyHasUnmergedChanges {
        return DefaultCheckWorkingCopyHasUnmergedChanges(
            getOriginalDictationFromWorkingCopy = defaultGetOriginalDictationFromWorkingCopy(),
            attachmentRepository = attachmentRepository,
            generateDictationFileHash = DefaultGenerateDictationFileHash(
                sha256Hasher = sha256Hasher,
                base64Encoder = base64Encoder,
                logger = logger("GenerateDictationFileHash")
            ),
            dictationFilesRepository = dictationFilesRepository,
            logger = logger("CheckWorkingCopyHasUnmergedChanges")
        )
    }

    // Discards the working copy through its own discard helper, alongside direct access to the
    // three stores.
    private fun defaultDeleteLocalDictationData(): DeleteLocalDictationData {
        return DefaultDeleteLocalDictationData(discardDictationWorkingCopy = defaultDiscardDictationWorkingCopy(),
            dictationRepository = dictationRepository,
            attachmentRepository = attachmentRepository,
            dictationFilesRepository = dictationFilesRepository,
            logger = logger("DeleteLocalDictationData"))
    }

    // Passes the API, the user lookup and the local-data deleter by position. The API is fixed by
    // the service at build time.
    private fun defaultDeleteDictation(): DeleteDictation {
        return DefaultDeleteDictation(getDictationApi(), defaultGetCurrentUser(), defaultDeleteLocalDictationData(), logger = logger("DeleteDictation"))
    }

    // Dictation repository and clock, by position. Many presenters and ApplicationPresenter's
    // create-from-file path use it.
    private fun defaultUpdateDictationOnAudioChange(): UpdateDictationOnAudioChange {
        return DefaultUpdateDictationOnAudioChange(dictationRepository, timeProvider)
    }

    // Receives EncryptFile, DecryptFile, the temp directory and a CreateAttachment, next to the
    // three stores. The last three arguments are positional.
    private fun defaultWriteDictationTranscript(): WriteDictationTranscript {
        return DefaultWriteDictationTranscript(dictationFilesRepository = dictationFilesRepository,
            dictationRepository = dictationRepository,
            attachmentRepository = attachmentRepository,
            createAttachment = defaultCreateAttachment(),
            getCurrentUser = defaultGetCurrentUser(),
            encryptFile = defaultEncryptFile(),
            decryptFile = defaultDecryptFile(),
            timeProvider,
            appTmpFilesDirectory,
            logger("WriteDictationTranscript")
        )
    }

    // Works on appTmpFilesDirectory, the same directory DecryptFile, migrations and sharing
    // preparation write into.
    private fun defaultDeleteAppTemporaryFiles(): DeleteAppTemporaryFiles {
        return DefaultDeleteAppTemporaryFiles(appTmpFilesDirectory, logger = logger("DeleteAppTemporaryFiles"))
    }

    // Pairs a Prdm file parser that uses environmentInfo with the temp directory.
    // defaultFetchLatestPrdmSettings shares the returned object between its fetch step and its
    // config reader.
    private fun defaultPrdmConfigSource(): PrdmConfigSource {
        return PrdmConfigSource(
            parsePrdmFileAndSave = DefaultParsePrdmFileAndSave(logger = logger("ParsePrdmFileAndSave"), environmentInfo),
            tmpDirectory = appTmpFilesDirectory
        )
    }

    private fun defaultGetEmptyMandatoryFieldList(): GetEmptyMandatoryFieldList {
        return DefaultGetEmptyMandatoryFieldList(appSettings)
    }

    // Builds the whole Prdm fetch chain: a config source, an output XML generator, a
    // device-management config reading that source, and an applier, all over appSettings and
    // speechExecEnterpriseSettings. They are passed by position to DefaultFetchLatestPrdmSettings
    // with prdmApi, secureSettings and the secure-value deleter.
    private fun defaultFetchLatestPrdmSettings(): FetchLatestPrdmSettings {
        val prdmConfigSource = defaultPrdmConfigSource()
        val generatePrdmOutXml = DefaultGeneratePrdmOutXml(
            appTmpFilesDirectory,
            appSettings,
            speechExecEnterpriseSettings,
            defaultPropertySuggestionsRepository,
            appInfo,
            environmentInfo,
            logger = logger("GeneratePrdmOutXml")
        )
        // A second DeviceManagementConfig, distinct from the uemConfig field, because this one
        // reads the Prdm source instead of uemConfigSource.
        val deviceManagementConfig = DefaultDeviceManagementConfig(
            prdmConfigSource,
            appSettings,
            speechExecEnterpriseSettings
        )
        val applyDeviceManagementConfig = DefaultApplyDeviceManagementConfig(
            defaultPropertySuggestionsRepository,
            appSettings,
            speechExecEnterpriseSettings
        )
        // Argument order follows the constructor. A new chain is built on every call, so
        // startPresenter, torleZaPresenter and prdmPresenter each hold their own.
        return DefaultFetchLatestPrdmSettings(
            appTmpFilesDirectory,
            prdmConfigSource,
            applyDeviceManagementConfig,
            deviceManagementConfig,
            generatePrdmOutXml,
            prdmApi,
            secureSettings,
            appSettings,
            defaultDeletePrdmSecureValues(),
            logger("FetchLatestPrdmSettings")
        )
    }
    
    // Both branches only look for TRANSCRIPTION_FINISHED among new or updated dictations.
    // SpeechExec Enterprise uses its API without the remote-deletion check. Every other service,
    // or no user, uses the SpeechLive API plus DeleteLocalDictationIfDeletedRemotely.
    private fun defaultLoadRemoteDictationsByGroup(): LoadRemoteDictationsByGroup {
        return when (runBlocking { defaultGetCurrentUser()() }?.service) {
            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecLoadRemoteDictationsByGroup(
                defaultGetCurrentUser(),
                dictationRepository = dictationRepository,
                dictationApi = speechExecEnterpriseDictationApi,
                findNewOrUpdatedDictationIds = FindNewOrUpdatedDictationIdsForStates(
                    setOf(
                        DictationState.TRANSCRIPTION_FINISHED,
                    )
                ),
                setUploadStateOfDictation = DefaultSetUploadStateOfDictation(uploadQueueRepository),
                logger = logger("LoadRemoteDictationsByGroup"),
            )
            
            else -> DefaultLoadRemoteDictationsByGroup(
                dictationRepository = dictationRepository,
                dictationApi = speechLiveDictationApi,
                getCurrentUser = defaultGetCurrentUser(),
                findNewOrUpdatedDictationIds = FindNewOrUpdatedDictationIdsForStates(
                    setOf(
                        DictationState.TRANSCRIPTION_FINISHED,
                    )
                ),
                deleteLocalDictationIfDeletedRemotely = defaultDeleteLocalDictationIfDeletedRemotely(),
                setUploadStateOfDictation = DefaultSetUploadStateOfDictation(uploadQueueRepository),
                logger = logger("LoadRemoteDictationsByGroup"),
            )
        }
    }
    
    // The caller chooses identityService, and this method separately chooses the class from the
    // stored user's service. For SpeechExec Enterprise, the check also gets the enterprise
    // settings and a token store over secureSettings. Both variants get the SpeechLive-based
    // identify and reset analytics helpers.
    private fun defaultCheckUserAuthenticated(identityService: IdentityService): CheckUserAuthenticated {
        return when (runBlocking { defaultGetCurrentUser()() }?.service) {
            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecCheckUserAuthenticated(
                identityService = identityService,
                identifyUserForAnalytics = defaultIdentifyUserForAnalytics(),
                resetUserForAnalytics = defaultResetUserForAnalytics(),
                speechExecEnterpriseSettings = speechExecEnterpriseSettings,
                tokenStore = SettingsTokenStore(
                    settings = secureSettings,
                ),
            )
            
            else -> DefaultCheckUserAuthenticated(
                identityService = identityService,
                identifyUserForAnalytics = defaultIdentifyUserForAnalytics(),
                resetUserForAnalytics = defaultResetUserForAnalytics()
            )
        }
    }
    
    // SpeechExec Enterprise gets a fixed, dependency-free action list. Other users get actions
    // derived from the SpeechLive API, speech-to-text availability and appSettings.
    private fun getTorleZaNewItemActions(): GetTorleZaNewItemActions {
        return when (runBlocking { defaultGetCurrentUser()() }?.service) {
            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecEnterpriseGetTorleZaNewItemActions()
            else -> GetUserSpecificTorleZaNewItemActions(
                getCurrentUser = defaultGetCurrentUser(),
                dictationApi = speechLiveDictationApi,
                checkIfSpeechToTextAvailable = defaultCheckIfSpeechToTextAvailable(),
                appSettings = appSettings,
                logger = logger("GetTorleZaNewItemActions")
            )
        }
    }
    
    
    // Only non-enterprise users reach defaultAdminApi, which repeats the user lookup. So a
    // SpeechLive user here always gets the SpeechLive admin API.
    private fun defaultGetAvailableTypists(): GetAvailableTypists {
        return when (runBlocking { defaultGetCurrentUser()() }?.service) {
            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecEnterpriseGetAvailableTypists()
            else -> DefaultGetAvailableTypists(
                adminApi = defaultAdminApi(),
                getCurrentUser = defaultGetCurrentUser(),
                logger = logger("GetAvailableTypists")
            )
        }
    }
    
    // The non-enterprise variant builds defaultGetAvailableTypists inside it, and both share the
    // cached "GetAvailableTypists" logger.
    private fun defaultGetUserSpecificTypists(): GetUserSpecificTypists {
        return when (runBlocking { defaultGetCurrentUser()() }?.service) {
            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecGetUserSpecificTypists()
            else -> DefaultGetUserSpecificTypists(
                currentUser = defaultGetCurrentUser(),
                getAvailableTypists = defaultGetAvailableTypists(),
                appSettings = appSettings,
                logger = logger("GetAvailableTypists")
            )
        }
    }
    
    // The elvis turns a missing user into UNKNOWN before the when. In practice, only
    // SPEECHEXEC_ENTERPRISE changes the outcome.
    private fun defaultCheckImageAttachmentLimit(): CheckImageAttachmentLimit {
        val service = runBlocking { defaultGetCurrentUser()() }?.service ?: Service.UNKNOWN
        return when (service) {
            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecEnterpriseCheckImageAttachmentLimit(
                logger = logger("CheckImageAttachmentLimit")
            )
            
            else -> DefaultCheckImageAttachmentLimit(
                defaultGetCurrentUser(),
                logger = logger("CheckImageAttachmentLimit")
            )
        }
    }
    
    // Has no service branch. Every user gets the default video limit check.
    private fun defaultCheckVideoAttachmentLimit(): CheckVideoAttachmentLimit {
        return DefaultCheckVideoAttachmentLimit(
            defaultGetCurrentUser(),
            logger = logger("CheckVideoAttachmentLimit")
        )
    }


    // Three outcomes from one lookup: an enterprise user gets the dependency-free enterprise
    // variant; any other stored user gets the default queuer; a missing user reaches the elvis and
    // also gets the default queuer with the same dependencies.
    private fun defaultAddOfflineDictationsToQueue(): AddOfflineDictationsToQueue =
            runBlocking { defaultGetCurrentUser().invoke() }
                    ?.let {
                        if (it.service == Service.SPEECHEXEC_ENTERPRISE) {
                            SpeechExecEnterpriseAddOfflineDictationsToQueue()
                        } else {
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

    // Takes no dependencies. Both the about and settings presenters call it.
    private fun defaultGetHelpUrl(): GetHelpUrl = DefaultGetHelpUrl()

    private fun defaultParseActionLink(): ParseActionLink = DefaultParseActionLink(
            logger("ParseActionLink"))

    // Binds whichever dictation API matches the current service when it is built, together with
    // appSettings.
    private fun defaultCheckIfSpeechToTextAvailable(): CheckIfSpeechToTextAvailable = DefaultCheckIfSpeechToTextAvailable(logger("CheckIfSpeechToTextAvailable"), appSettings, getDictationApi())

    // Only takes a logger. The recorder done-action builders use it.
    private fun defaultCheckIfTranscriptionServiceAvailable(): CheckIfTranscriptionServiceAvailable = DefaultCheckIfTranscriptionServiceAvailable(logger("CheckIfTranscriptionServiceAvailable"))

    // Always the SpeechLive identification, with azureB2CAuthenticator, the JWT decoder, Seldevel,
    // a SHA-256 hash and a new token store over secureSettings. Both auth-check variants and
    // SpeechLive login receive it.
    private fun defaultIdentifyUserForAnalytics(): IdentifyUserForAnalytics = IdentifyUserForSpeechLiveAnalytics(
            b2CAuthenticator = azureB2CAuthenticator,
            logger = logger("IdentifyForSeldevel"),
            tokenDecoder = jwtDecoder,
            seldevelClient = seldevelClient,
            environmentInfo = environmentInfo,
            sha256Hasher = sha256Hasher,
            tokenStore = SettingsTokenStore(secureSettings), analytics2 = analytics2)

    // Resets the same Seldevel client and analytics2 instance that identification uses, so both
    // affect one analytics identity.
    private fun defaultResetUserForAnalytics(): ResetUserForAnalytics = ResetUserForSpeechLiveAnalytics(seldevelClient, analytics2)

    // Used by recorderPresenter for every user except SpeechExec Enterprise users, who get
    // GetSpeechExecEnterpriseRecorderDoneActions instead.
    private fun defaultGetRecorderDoneActions(): GetRecorderDoneActions = GetSpeechLiveRecorderDoneActions(
            getCurrentUser = defaultGetCurrentUser(),
            dictationApi = speechLiveDictationApi,
            checkIfTranscriptionServiceAvailable = defaultCheckIfTranscriptionServiceAvailable(),
            checkIfSpeechToTextAvailable = defaultCheckIfSpeechToTextAvailable(),
            logger = logger("GetSpeechLiveRecorderDoneActions")
    )

    // Receives the feature-flag config as it is when the method runs. After init, that is always
    // the second instance.
    private fun defaultGetCustomAttributeNames(): GetCustomAttributeNames = DefaultGetCustomAttributeNames(
            getCurrentUser = defaultGetCurrentUser(),
            dictationApi = getDictationApi(),
            logger = logger("GetCustomAttributeNames"),
            appSettings = appSettings,
            featureFlagsConfig = featureFlagsConfig
    )

    // Each call creates a new speech-to-text service. The enterprise language list also wraps one
    // of these.
    private fun getSpeechLiveSupportedSpeechRecognitionLanguages() =
            GetSpeechLiveSupportedSpeechRecognitionLanguages(
                    logger("SpeechLiveGetSupportedSpeechRecognitionLanguages"),
                    defaultSpeechToTextService(),
                    appSettings,
                    defaultGetCurrentUser(),
                    localizedTextProvider
            )

    // Bound to the API for the current service and to the shared suggestions repository, which it
    // can update from admin-defined values.
    private fun defaultCheckAndApplyAdminDefinedValviTro(): CheckAndApplyAdminDefinedValviTro = DefaultCheckAndApplyAdminDefinedValviTro(
            getCurrentUser = defaultGetCurrentUser(),
            dictationApi = getDictationApi(),
            logger = logger("CheckAndApplyAdminDefinedValviTro"),
            propertySuggestionsRepository = defaultPropertySuggestionsRepository,
            appSettings = appSettings
    )

    // Combines the enterprise API with a SpeechLive language source and with save/load helpers
    // that store a language list in appSettings under the SeeOffline names.
    private fun getSpeechExecSupportedSpeechRecognitionLanguages() =
            GetSpeechExecEnterpriseSupportedSpeechRecognitionLanguages(
                    dictationApi = speechExecEnterpriseDictationApi,
                    getCurrentUser = defaultGetCurrentUser(),
                    getSpeechLiveSupportedSpeechRecognitionLanguages = getSpeechLiveSupportedSpeechRecognitionLanguages(),
                    saveSeeOfflineSrLanguageList = DefaultSaveSeeOfflineSrLanguageList(appSettings, logger("SaveSeeOfflineSrLanguageList")),
                    loadSavedOfflineSeeSrLanguageList = DefaultLoadSavedOfflineSeeSrLanguageList(appSettings, logger("LoadSeeOfflineSrLanguageList"))
            )

    // Four data migrations are always listed, in a fixed order. MigrateToEncryptedFiles is
    // appended last, only when the captured isEncryptionEnabled is true. The whole list then runs
    // through PerformAllPendingAppMigrations with settings and the error reporter.
    override fun startPresenter(): StartContract.Presenter {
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

        // Reads the value captured in init, not the live flag, so this migration is offered only
        // if encryption was on when the registry was built.
        if (isEncryptionEnabled) {
            performAppMigrationList.add(
                    MigrateToEncryptedFiles(
                            dictationRepository = dictationRepository,
                            dictationFilesRepository = dictationFilesRepository,
                            encryptFile = defaultEncryptFile(),
                            logger = logger("MigrateToEncryptedFiles")))
        }
        // SpeechExec Enterprise users authenticate against their own identity service, all others against SpeechLive
        val identityService = runBlocking {
            defaultGetCurrentUser().invoke().let { currentUser ->
                if (currentUser?.service == Service.SPEECHEXEC_ENTERPRISE) {
                    speechExecEnterpriseIdentityService
                } else {
                    speechLiveIdentityService
                }
            }
        }
        // Gets the identity-specific auth check, the migrations, temp cleanup, a deleter for old
        // files limited to the FINISHED and ARCHIVE groups, working-copy encryption,
        // device-management application with the shared uemConfig, a fresh Prdm check, temp-audio
        // recovery and the ValviTro check.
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
                uemConfig = uemConfig,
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
                        appTmpDirectory = appTmpFilesDirectory,
                        logger = logger("RecoverTemporaryAudioFiles"),
                ),
                defaultCheckAndApplyAdminDefinedValviTro = defaultCheckAndApplyAdminDefinedValviTro()

        )
    }

    // The log reader works on the same logsDir and encryptionProvider that every cached file
    // logger writes through. Archiving uses the zip archiver into the temp directory.
    override fun supportPresenter(): SupportContract.Presenter {
        return SupportPresenter(
            mainDispatcher,
            logger("SupportPresenter"),
            GetArchivedLogFile(
                tempDirectory = appTmpFilesDirectory,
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

    // Every login use case here is bound to speechLiveIdentityService, whatever user is stored.
    // The user-files repository is created over appFilesDirectory on each call.
    override fun speechLiveLoginPresenter(): SpeechLiveLoginContract.Presenter {
        return SpeechLiveLoginPresenter(
            mainDispatcher,
            logger("SpeechLiveLoginPresenter"),
            getAuthorAccountsWithIdentityToken = DefaultGetAuthorAccountsWithIdentityToken(
                identityService = speechLiveIdentityService,
                logger = logger("GetAuthorAccountsWithIdentityToken")
            ),
            getAuthorAccountsWithEmailAndPassword = DefaultGetAuthorAccountsWithEmailAndPassword(
                identityService = speechLiveIdentityService,
            ),
            logInUserWithAccount = LogInUserWithAuthorAccount(
                identityService = speechLiveIdentityService,
                userRepository = userRepository,
                userFilesRepository = DefaultUserFilesRepository(appFilesDirectory),
                logger = logger("LogInUserWithAccount"),
                identifyUserForAnalytics = defaultIdentifyUserForAnalytics()
            ),
            updateMfaStatus = DefaultUpdateMfaStatus(identityService = speechLiveIdentityService),
            appInfo = appInfo,
            environmentInfo = environmentInfo,
            featureFlagsConfig = featureFlagsConfig,
            analytics = analytics,
        )
    }

    // Logs in through the enterprise identity service and writes the result to userRepository.
    // azureAppProxy and both settings wrappers are passed to the presenter as well.
    override fun speechExecEnterpriseLoginPresenter(): SpeechExecEnterpriseLoginContract.Presenter {
        return SpeechExecEnterpriseLoginPresenter(
            mainDispatcher,
            appInfo,
            logger("SpeechExecEnterpriseLoginPresenter"),
            azureAppProxy,
            loginToSpeechExecEnterprise = DefaultLoginToSpeechExecEnterprise(
                identityService = speechExecEnterpriseIdentityService,
                speechExecEnterpriseSettings = speechExecEnterpriseSettings,
                userRepository = userRepository,
                logger = logger("DefaultLoginToSpeechExec")
            ),
            analytics = analytics,
            speechExecEnterpriseSettings = speechExecEnterpriseSettings,
            appSettings = appSettings,
        )
    }

    // Gives the config helper a GetCurrentUser before anything else, then reads the user once to
    // choose between the SpeechLive and enterprise variants for the download, editability and
    // identity dependencies below.
    override fun torleZaPresenter(): TorleZaContract.Presenter {
        configCatClientHelper.setCurrentUser(currentUser = defaultGetCurrentUser())
        val currentUser = runBlocking { defaultGetCurrentUser()() }
        val service = currentUser?.service ?: Service.UNKNOWN
        // Only the enterprise downloader deletes attachments. Only the SpeechLive downloader
        // builds thumbnails, through a new DefaultGetOrGenerateThumbnail using thumbnailMaker with
        // decryption and encryption.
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
                logger = logger("DownloadDictationFiles")
            )
        } else {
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
                    logger = logger("GetOrGenerateThumbnail")
                ),
                logger = logger("DownloadDictationFiles")
            )
        }
        // Both checkers are built without dependencies. DefaultPrepareDictationForOpen is the one
        // that receives the choice.
        val checkDictationIsEditable = if (service == Service.SPEECHEXEC_ENTERPRISE) {
            SpeechExecCheckDictationIsEditable()
        } else {
            SpeechLiveCheckDictationIsEditable()
        }
        // Identity service matching the service of the logged-in user
        val dictationIdentityService = runBlocking {
            // Picks the same way as the download choice above. The runBlocking only wraps a plain
            // if and has nothing to wait for.
            if (service == Service.SPEECHEXEC_ENTERPRISE) {
                speechExecEnterpriseIdentityService
            } else {
                speechLiveIdentityService
            }
        }
        // pageSize is fixed at 20. Apart from the service-specific pieces chosen above, each
        // factory call inside this argument list does its own user lookup where it needs one. The
        // inline DefaultCreateDictation mirrors defaultCreateDictation with named arguments.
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
                getDictationWorkingCopy = defaultGetWorkingCopyFromOriginalDictation(),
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
                    logger = logger("FixWrongNamedAudioFile")
                ),
                logger = logger("PrepareDictationForOpen")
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
                    logger = logger("CreateEmptyAudioFile")
                ),
                createAttachment = defaultCreateAttachment(),
                appSettings = appSettings,
                logger = logger("CreateDictation"),
                getDictationAudioFileNameExistsSuffix = getDictationAudioFileNameSuffixOnFileAlreadyExists(),
            ),
            addOfflineDictationsToQueue = defaultAddOfflineDictationsToQueue(),
            getTorleZaNewItemActions = getTorleZaNewItemActions(),
            getCurrentUser = defaultGetCurrentUser(),
            uploadQueueRepository = uploadQueueRepository,
            analytics = analytics,
            startUploadingNextAvailableDictation = defaultStartUploadingNextAvailableDictation(),
            applyDeviceManagementConfig = DefaultApplyDeviceManagementConfig(
                propertySuggestionsRepository = defaultPropertySuggestionsRepository,
                appSettings = appSettings,
                speechExecEnterpriseSettings = speechExecEnterpriseSettings,
            ),
            uemConfig = uemConfig,
            checkAndApplyPrdmSettings = DefaultCheckAndApplyPrdmSettings(
                fetchLatestPrdmSettings = defaultFetchLatestPrdmSettings(),
                settings = settings,
                appSettings = appSettings,
                timeProvider = timeProvider,
                secureSettings = secureSettings,
                logger = logger("CheckAndApplyPrdmSettings")
            ),
            featureFlagsConfig = featureFlagsConfig,
            getCustomAttributeNames = defaultGetCustomAttributeNames(),
            checkUserAuthenticated = defaultCheckUserAuthenticated(dictationIdentityService),
            defaultCheckAndApplyAdminDefinedValviTro = defaultCheckAndApplyAdminDefinedValviTro(),
            applySubscriptionAndUserInfoSettings = DefaultApplySubscriptionAndUserInfoSettings(
                dictationApi = getDictationApi(),
                getCurrentUser = defaultGetCurrentUser(),
                logger = logger("ApplySubscriptionAndUserInfoSettings"),
                appSettings = appSettings,
            ),
            analytics2 = analytics2,
        )
    }


    // Builds one recorder and one player and passes each to several consumers. The recorder goes
    // to the recording monitor, the presenter and ApplicationPresenter. The player goes to the
    // playback monitor, continuous seek and the presenter. So every one of them acts on the same
    // device objects.
    override fun recorderPresenter(workingCopy: Dictation, isExistingDictation: Boolean): RecorderContract.Presenter {
        val recorder = defaultAudioFileRecorder()
        val player = audioFilePlayerFactory.newInstance(logger("AudioFilePlayer"))
        // Read once to choose the language list and done actions. Factories further down, such as
        // the typist and email checks, repeat their own lookups.
        val currentUser: User? = runBlocking { defaultGetCurrentUser().invoke() }

        val supportedSpeechRecognitionLanguagesUseCase: GetSupportedSpeechRecognitionLanguages
        val doneActionsUseCase: GetRecorderDoneActions

        // SpeechExec Enterprise users get their own language list and done actions
        if(currentUser?.service == Service.SPEECHEXEC_ENTERPRISE) {
            // Enterprise users get the enterprise language list and done actions bound to the
            // enterprise API. All others, including when no user is stored, get the SpeechLive
            // versions.
            supportedSpeechRecognitionLanguagesUseCase = getSpeechExecSupportedSpeechRecognitionLanguages()
            doneActionsUseCase = GetSpeechExecEnterpriseRecorderDoneActions(
                    defaultGetCurrentUser(), speechExecEnterpriseDictationApi,
                    defaultCheckIfTranscriptionServiceAvailable(), defaultCheckIfSpeechToTextAvailable(),
                    logger("GetSpeechExecRecorderDoneActions"))
        } else {
            supportedSpeechRecognitionLanguagesUseCase = getSpeechLiveSupportedSpeechRecognitionLanguages()
            doneActionsUseCase = defaultGetRecorderDoneActions()
        }

        // Registers the new recorder before the presenter is constructed, replacing whatever
        // recorder ApplicationPresenter held before.
        applicationPresenter.setCurrentRecorder(recorder)
        return RecorderPresenter(
                mainDispatcher, logger("RecorderPresenter"), workingCopy,
                defaultDeleteDictation(), defaultApplyDictationPropertyChange(),
                DefaultMonitorRecordingProgress(recorder, 50L),
                GetLocalDictationById(dictationRepository), defaultAddToUploadQueue(),
                defaultStartUploadingNextAvailableDictation(), defaultChangeRemoteDictationState(),
                SavePreferredRecorderModeToSettings(appSettings, logger("SavePreferredRecorderMode")),
                GetPreferredRecorderModeFromSettings(logger("GetPreferredRecorderMode"), appSettings),
                defaultCheckWorkingCopyHasUnmergedChanges(), defaultDiscardDictationWorkingCopy(), recorder, player,
                defaultGetDictationAudioFile(), DefaultMonitorPlaybackProgress(player, logger("MonitorPlaybackProgress")),
                defaultUpdateDictationOnAudioChange(), DefaultContinuousSeek(player, logger("ContinuousSeek")),
                defaultMoveTempFileToWorkingCopy(), defaultEncryptTempAudio(), defaultDeleteAppTemporaryFiles(),
                PrepareDictationFilesForSharing(appTmpFilesDirectory, defaultDecryptFile(), dictationFilesRepository,
                        zipFileArchiver, attachmentRepository, logger("PrepareDictationFilesForSharing")), fileSizeFormatter,
                analytics, defaultGetUserSpecificTypists(), doneActionsUseCase, appSettings,
                isExistingDictation, uploadQueueRepository, supportedSpeechRecognitionLanguagesUseCase,
                defaultGetEmptyMandatoryFieldList(), DefaultGetRecorderModes(featureFlagsConfig, logger("GetRecorderModes")),
                DefaultCheckDiskSpace(appFilesDirectory),
                DefaultSetSelectedTypist(getDictationApi(), defaultGetCurrentUser(),
                        appSettings, logger("SetSelectedTypist")),
                defaultGetCurrentUser(), defaultIsEmailSendingEnabled(), featureFlagsConfig, analytics2)
    }

    // Builds a player that is shared by seeking, playback monitoring and the presenter. Unlike the
    // recorder presenters, it registers nothing with ApplicationPresenter.
    override fun recorderTrimPresenter(dictationWorkingCopy: Dictation): RecorderTrimContract.Presenter {
        val player = audioFilePlayerFactory.newInstance(logger("AudioFilePlayer"))
        return RecorderTrimPresenter(mainDispatcher, dictationWorkingCopy,
                defaultGetDictationAudioFile(), DefaultContinuousSeek(player, logger("ContinuousSeek")), player,
                GetLocalDictationById(dictationRepository), defaultMoveTempFileToWorkingCopy(),
                defaultUpdateDictationOnAudioChange(), DefaultMonitorPlaybackProgress(player, logger("MonitorPlaybackProgress")),
                analytics, logger("RecorderTrimPresenter"))
    }

    // The voice-command lookup always goes through a new SpeechLive speech-to-text service, for
    // every user.
    override fun getVoiceCommandsPresenter(languageCode: String, isRecording: Boolean): VoiceCommandsContract.Presenter {
        return VoiceCommandsPresenter(mainDispatcher,
                languageCode, isRecording, SpeechLiveGetVoiceCommands(defaultSpeechToTextService(),
                defaultGetCurrentUser(), logger("GetVoiceCommands")), logger("VoiceCommandsPresenter"))
    }

    // The update, delete and add use cases each get their own speech-to-text service from separate
    // defaultSpeechToTextService calls. customCommand may be null.
    override fun addOrUpdateCustomVoiceCommandPresenter(customCommand: CustomCommand?,
                                                        languageCode: String): AddOrUpdateCustomVoiceCommandContract.Presenter {
        return AddOrUpdateCustomVoiceCommandPresenter(mainDispatcher, customCommand, languageCode,
                SpeechLiveUpdateCustomVoiceCommand(defaultGetCurrentUser(), defaultSpeechToTextService(),
                        logger("UpdateCustomCommand")),
                SpeechLiveDeleteCustomVoiceCommand(defaultGetCurrentUser(), defaultSpeechToTextService(),
                        logger("DeleteCustomCommand")),
                SpeechLiveAddCustomCommand(defaultSpeechToTextService(), defaultGetCurrentUser(),
                        logger("AddCustomCommand")),
                logger("AddOrUpdateCustomVoiceCommandPresenter"), analytics2)
    }

    // Builds three more independent speech-to-text services for get, update and delete. The update
    // and delete use cases are separate from those of addOrUpdateCustomVoiceCommandPresenter but
    // share its cached loggers.
    override fun customVoiceCommandListPresenter(languageCode: String, isRecording: Boolean): CustomVoiceCommandListContract.Presenter {
        return CustomVoiceCommandListPresenter(mainDispatcher, languageCode, isRecording,
                SpeechLiveGetCustomVoiceCommands(defaultGetCurrentUser(), defaultSpeechToTextService(),
                        logger("GetCustomVoiceCommands")),
                SpeechLiveUpdateCustomVoiceCommand(defaultGetCurrentUser(), defaultSpeechToTextService(),
                        logger("UpdateCustomCommand")),
                SpeechLiveDeleteCustomVoiceCommand(defaultGetCurrentUser(), defaultSpeechToTextService(),
                        logger("DeleteCustomCommand")),
                logger("CustomVoiceCommandListPresenter"))
    }

    // Read and update each get their own SpeechLive speech-to-text service. The update logs under
    // "AddPersonalVocabulary".
    override fun personalVocabularyPresenter(languageCode: String): SpeechRecognitionVocabularyContract.Presenter = SpeechRecognitionVocabularyPresenter(mainDispatcher,
            logger("PersonalVocabularyPresenter"),
            SpeechLiveGetPersonalVocabulary(logger("GetPersonalVocabulary"), defaultSpeechToTextService(), defaultGetCurrentUser()),
            SpeechLiveUpdatePersonalVocabulary(logger("AddPersonalVocabulary"), defaultSpeechToTextService(), defaultGetCurrentUser()),
            languageCode, analytics2)

    // Builds a full Prdm fetch chain through defaultFetchLatestPrdmSettings and hands the
    // presenter secureSettings directly.
    override fun prdmPresenter(): PrdmContract.Presenter = PrdmPresenter(mainDispatcher, logger("PrdmPresenter"),
            defaultFetchLatestPrdmSettings(), appSettings, secureSettings, analytics)


    // Always uses SpeechLive pieces: its speech-to-text service, its language list and a
    // direct-assignment check bound to speechLiveDictationApi. The dictation API for typist
    // selection still follows getDictationApi.
    override fun speechToTextRecorderPresenter(workingCopy: Dictation): SpeechToTextRecorderContract.Presenter {
        // The recorder is registered with the application presenter before anything else is built
        val audioFileRecorder = defaultAudioFileRecorder()
            .also { applicationPresenter.setCurrentRecorder(it) }
        // Argument order matches the presenter's constructor. Most arguments are fresh use cases,
        // and the recorder is the one already registered with ApplicationPresenter.
        return SpeechToTextRecorderPresenter(
            mainDispatcher,
            logger("SpeechToTextRecorderPresenter"),
            workingCopy,
            defaultGetCurrentUser(),
            defaultGetDictationAudioFile(),
            defaultApplyDictationPropertyChange(),
            defaultDiscardDictationWorkingCopy(),
            defaultDeleteDictation(),
            GetLocalDictationById(dictationRepository),
            defaultUpdateDictationOnAudioChange(),
            audioFileRecorder,
            defaultSpeechToTextService(),
            DefaultCombineRecognizedText(logger("CombineRecognizedText")),
            defaultWriteDictationTranscript(),
            DefaultInitializeLanguage(environmentInfo),
            defaultMoveTempFileToWorkingCopy(),
            defaultEncryptTempAudio(),
            defaultDeleteAppTemporaryFiles(),
            PrepareDictationFilesForSharing(
                tempDirectory = appTmpFilesDirectory,
                decryptFile = defaultDecryptFile(),
                dictationFilesRepository = dictationFilesRepository,
                fileArchiver = zipFileArchiver,
                attachmentRepository = attachmentRepository,
                logger = logger("PrepareDictationFilesForSharing")
            ),
            fileSizeFormatter,
            analytics,
            appSettings,
            defaultGetUserSpecificTypists(),
            DefaultCheckIfDirectAssignmentForSpeechToTextEnabled(
                getCurrentUser = defaultGetCurrentUser(),
                dictationApi = speechLiveDictationApi,
                featureFlagsConfig = featureFlagsConfig,
                logger = logger("CheckIfSpeechToTextCorrectionPendingFlowEnabled")
            ),
            defaultAddToUploadQueue(),
            defaultStartUploadingNextAvailableDictation(),
            getSpeechLiveSupportedSpeechRecognitionLanguages(),
            defaultGetEmptyMandatoryFieldList(),
            DefaultCheckDiskSpace(appFilesDirectory),
            DefaultSetSelectedTypist(
                dictationApi = getDictationApi(),
                getCurrentUser = defaultGetCurrentUser(),
                appSettings = appSettings,
                logger = logger("SetSelectedTypist")
            ),
            defaultIsEmailSendingEnabled(),
            analytics2
        )
    }

    // One new player is shared by the playback monitor, continuous seek and the presenter. The
    // attachment list is limited to the "text" type plus the fixed document content types.
    override fun playerPresenter(): PlayerContract.Presenter =
        audioFilePlayerFactory.newInstance(logger("AudioFilePlayer"))
            .let { audioFilePlayer ->
                PlayerPresenter(
                    mainDispatcher,
                    logger("PlayerPresenter"),
                    monitorPlaybackProgress = DefaultMonitorPlaybackProgress(
                        audioFilePlayer = audioFilePlayer,
                        logger = logger("MonitorPlaybackProgress")
                    ),
                    continuousSeek = DefaultContinuousSeek(
                        player = audioFilePlayer,
                        logger = logger("ContinuousSeek")
                    ),
                    getDictationAudioFile = defaultGetDictationAudioFile(),
                    deleteAppTemporaryFiles = defaultDeleteAppTemporaryFiles(),
                    getAttachmentFiles = getLocalAttachmentFiles(
                        supportedTypes = setOf("text")
                    ),
                    getAttachmentFileForPreview = DefaultGetAttachmentFileForPreview(
                        decryptFile = defaultDecryptFile(),
                        appTmpDirectory = appTmpFilesDirectory,
                        logger = logger("GetAttachmentFileForPreview")
                    ),
                    player = audioFilePlayer
                )
            }

    // The attachment list covers the "video", "image" and "text" types. The add options and the
    // image limit check depend on the user's service at build time. analytics2 is the only
    // positional argument after the named ones.
    override fun valviTroPresenter(
        dictationWorkingCopy: Dictation,
        readOnly: Boolean
    ): ValviTroContract.Presenter =
        ValviTroPresenter(
            mainDispatcher,
            logger("ValviTroPresenter"),
            dictationWorkingCopy,
            readOnly,
            applyDictationPropertyChange = defaultApplyDictationPropertyChange(),
            getDictationPropertyList = DefaultGetDictationPropertyList(
                userRepository,
                appSettings
            ),
            createAttachment = defaultCreateAttachment(),
            getAttachmentFiles = getLocalAttachmentFiles(
                supportedTypes = setOf("video", "image", "text")
            ),
            sortAttachmentFiles = SortAttachmentFilesForPropertiesView(),
            deleteAttachment = defaultDeleteAttachment(),
            propertySuggestionsRepository = defaultPropertySuggestionsRepository,
            getCurrentUser = defaultGetCurrentUser(),
            getAvailableAddAttachmentOptions = defaultGetAvailableAddAttachmentOptions(),
            checkAttachmentFileIsSupported =
            DefaultCheckAttachmentFileIsSupported(
                contentTypeExtractor
            ),
            checkImageAttachmentLimit = defaultCheckImageAttachmentLimit(),
            checkVideoAttachmentLimit = defaultCheckVideoAttachmentLimit(),
            getAttachmentFileForPreview = DefaultGetAttachmentFileForPreview(
                decryptFile = defaultDecryptFile(),
                appTmpDirectory = appTmpFilesDirectory,
                logger = logger("GetAttachmentFileForPreview")
            ),
            analytics = analytics,
            getEmptyMandatoryFieldList = defaultGetEmptyMandatoryFieldList(),
            applyQueryPropertiesToDictation = DefaultApplyQueryPropertiesToDictation(
                applyDictationPropertyChange = defaultApplyDictationPropertyChange(),
                appSettings = appSettings,
                propertySuggestionsRepository = defaultPropertySuggestionsRepository,
                logger = logger("ApplyQueryPropertiesToDictation")
            ),
            parseActionLink = defaultParseActionLink(),
            analytics2
        )

    // appInfo and the help URL use case are all it needs besides the dispatcher, logger and
    // analytics2.
    override fun aboutPresenter(): AboutContract.Presenter =
        AboutPresenter(
            mainDispatcher,
            logger("AboutPresenter"),
            appInfo,
            defaultGetHelpUrl(),
            analytics2
        )

    // The logout and admin API are chosen by service. The language list is chosen from
    // userRepository.getCurrentService, where missing or UNKNOWN services get the SpeechLive list.
    override fun settingsPresenter(): SettingsContract.Presenter =
        SettingsPresenter(
            mainDispatcher,
            logger("SettingsPresenter"),
            defaultLogoutUser(),
            DefaultGetAvailableSettings(
                appSettings = appSettings,
                getCurrentUser = defaultGetCurrentUser(),
                dictationApi = getDictationApi(),
                adminApi = defaultAdminApi(),
                logger = logger("GetAvailableSettings"),
                environmentInfo = environmentInfo,
                getSupportedSpeechRecognitionLanguages = if (userRepository.getCurrentService() == Service.SPEECHEXEC_ENTERPRISE) {
                    getSpeechExecSupportedSpeechRecognitionLanguages()
                } else {
                    getSpeechLiveSupportedSpeechRecognitionLanguages()
                },
                featureFlagsConfig = featureFlagsConfig
            ),
            defaultGetHelpUrl(),
            DefaultApplySetting(
                appSettings = appSettings,
                logger = logger("ApplySettings")
            ),
            appSettings,
            defaultGetCurrentUser(),
            analytics2
        )

    // Receives both mainDispatcher and ioDispatcher. The deletion of local data is scoped to the
    // current user by DeleteLocalDictationDataForCurrentUser.
    override fun deleteLocalDataPresenter(): DeleteLocalDataContract.Presenter =
        DeleteLocalDataPresenter(
            mainDispatcher,
            ioDispatcher,
            logger("DeleteLocalDataPresenter"),
            defaultGetCurrentUser(),
            appSettings,
            DeleteLocalDictationDataForCurrentUser(
                defaultGetCurrentUser(),
                dictationRepository,
                defaultDeleteLocalDictationData(),
                logger("DeleteAllLocalDictationData")
            )
        )

    // Works on the shared suggestions repository and appSettings, with a title provider for
    // predefined properties.
    override fun propertySettingsPresenter(): PropertySettingsContract.Presenter =
        PropertySettingsPresenter(
            mainDispatcher,
            defaultPropertySuggestionsRepository,
            appSettings,
            analytics,
            DefaultGetPredefinedPropertyTitlesForSettings(
                appSettings = appSettings,
                logger = logger("GetPredefinedTitles")
            ),
            logger("PropertySettingsPresenter")
        )

    // Same shared stores as the list presenter, plus the Setting that was selected.
    override fun propertyDetailPresenter(setting: Setting): PropertyDetailContract.Presenter =
        PropertyDetailPresenter(
            mainDispatcher,
            defaultPropertySuggestionsRepository,
            appSettings,
            setting,
            analytics,
            logger("PropertyDetailPresenter")
        )

    // Can log the user out through a service-specific LogOutUser built when this is called.
    // shownFromAppStart is passed through unchanged.
    override fun securityPromptPresenter(shownFromAppStart: Boolean): SecurityPromptContract.Presenter =
        SecurityPromptPresenter(
            mainDispatcher,
            logger("SecurityPromptPresenter"),
            appSettings,
            shownFromAppStart,
            defaultLogoutUser()
        )

    // Selection writes through DefaultSetSelectedTypist with the API for the current service.
    // Listing uses the service-specific typist source.
    override fun selectPreferredTypistPresenter(): SelectPreferredTypistContract.Presenter =
        SelectPreferredTypistPresenter(
            mainDispatcher,
            appSettings,
            DefaultSetSelectedTypist(
                dictationApi = getDictationApi(),
                getCurrentUser = defaultGetCurrentUser(),
                appSettings = appSettings,
                logger = logger("SetSelectedTypist")
            ),
            defaultGetAvailableTypists(),
            defaultGetCurrentUser(),
            featureFlagsConfig,
            logger("SelectPreferredTypistPresenter")
        )

    // Always returns the one instance built in init, so recorder registrations made by other
    // presenters are seen by whoever holds this presenter.
    override fun applicationPresenter(): ApplicationContract.Presenter =
        applicationPresenter

    // Public so it can be called from outside this class. It builds a thumbnail helper with
    // decryption and encryption and passes the caller's type set together with a fixed set of
    // Word, RTF and PDF content types.
    fun getLocalAttachmentFiles(supportedTypes: Set<String>): GetAttachmentFiles {
        val dictationFilesRepository = dictationFilesRepository
        val attachmentRepository = attachmentRepository
        val getOrGenerateThumbnail =
            DefaultGetOrGenerateThumbnail(
                thumbnailMaker,
                dictationFilesRepository,
                defaultDecryptFile(),
                defaultEncryptFile(),
                logger("GetOrGenerateThumbnail")
            )
        // Arguments are positional and must match the constructor's order: stores, supportedTypes,
        // thumbnail helper, the document content types, then the logger.
        return GetLocalAttachmentFiles(
            dictationFilesRepository,
            attachmentRepository,
            supportedTypes,
            getOrGenerateThumbnail,
            setOf(
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/rtf",
                "application/pdf"
            ),
            logger("GetLocalAttachmentFiles")
        )
    }

    companion object {
        /**
         * Set only by the last init block and cleared by clearDefaultComponentRegistryInstance. A
         * newer registry replaces an older one.
         */
        private var instance: DefaultComponentRegistry? = null

        /**
         * The registry built last in this process. Reading it before a registry is built, or after
         * clearDefaultComponentRegistryInstance(), throws.
         */
        val defaultComponentRegistryInstance: DefaultComponentRegistry
            get() = checkNotNull(instance) { "DefaultComponentRegistry is not built yet" }

        /**
         * Drops the cached registry. References already handed out keep pointing at the old object.
         */
        fun clearDefaultComponentRegistryInstance() {
            instance = null
        }

        // Loggers are cached per tag in the companion object, so every registry instance in the
        // process shares them. A second registry gets the loggers created by the first one for any
        // tag already seen, with the first one's log directory, writers and encryption provider.
        private val sharedLoggers = ConcurrentHashMap<String, Logger>()

        /**
         * Builds a new combined logger without caching. The instance method logger(tag) wraps it
         * in the shared cache. Every file logger rotates in logsDirectory, keeps 14 days and
         * writes through encryptionProvider.
         */
        fun logger(
            tag: String,
            logsDirectory: Directory,
            consoleLogWriter: LogWriter,
            timeProvider: TimeProvider,
            timeFormatter: TimeFormatter,
            fileSizeFormatter: FileSizeFormatter,
            environmentInfo: EnvironmentInfo,
            appInfo: AppInfo,
            encryptionProvider: EncryptionProvider
        ): Logger {
            // Filled in a fixed order: the console logger, if any, comes before the file logger.
            val loggers = mutableListOf<Logger>()

            // Formats each entry with a timestamp from timeProvider and timeFormatter and writes
            // it through the rotating file writer.
            val fileLogger = DefaultLogger(
                tag = tag,
                formatter = TimestampedLogFormatter(
                    timestampFormatter = SpeechLiveLogFormatter(),
                    timeProvider = timeProvider,
                    timeFormatter = timeFormatter
                ),
                writer = RotatingFileLogWriter(
                    directory = logsDirectory,
                    daysToKeep = 14,
                    timeProvider = timeProvider,
                    timeFormatter = timeFormatter,
                    fileSizeFormatter = fileSizeFormatter,
                    environmentInfo = environmentInfo,
                    appInfo = appInfo,
                    encryptionProvider = encryptionProvider
                )
            )

            // Always log to console in debug build
            if (appInfo.debugBuild) {
                // Avoids double timestamps. When the console writer already adds timestamps, only
                // SpeechLiveLogFormatter is used; otherwise the same timestamping wrapper as the
                // file logger is used.
                val format = if (consoleLogWriter.hasTimestamps)
                    SpeechLiveLogFormatter()
                else
                    TimestampedLogFormatter(
                        timestampFormatter = SpeechLiveLogFormatter(),
                        timeProvider = timeProvider,
                        timeFormatter = timeFormatter
                    )
                // Shares the injected console writer across all tags, because each cached logger
                // built in a debug build wraps the same writer.
                val consoleLogger = DefaultLogger(
                    tag = tag,
                    formatter = format,
                    writer = consoleLogWriter
                )
                // Only reached in debug builds. In release builds the combined logger wraps the
                // file logger alone.
                loggers.add(consoleLogger)
            }
            // Always added, so every tag gets file logging whatever the build type.
            loggers.add(fileLogger)

            // Returns a CombinedLogger over one or two loggers. Example: a debug build yields the
            // console logger followed by the file logger.
            return CombinedLogger(loggers)
        }
    }
}
