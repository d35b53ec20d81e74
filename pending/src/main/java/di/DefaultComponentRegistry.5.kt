package di

import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechExecEnterprise.SpeechExecEnterpriseDictationApi
import torleza.entity.DictationState
import torleza.repository.DictationRepository
import torleza.repository.UploadQueueRepository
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
import valvitro.repository.DefaultPropertySuggestionsRepository
import valvitro.usecase.CheckImageAttachmentLimit
import valvitro.usecase.CheckVideoAttachmentLimit
import valvitro.usecase.DefaultCheckImageAttachmentLimit
import valvitro.usecase.DefaultCheckVideoAttachmentLimit
import valvitro.usecase.SpeechExecEnterpriseCheckImageAttachmentLimit
import login.entity.Service
import login.identity.IdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import prdm.prdmApi.PrdmApi
import prdm.usecase.DefaultFetchLatestPrdmSettings
import prdm.usecase.DefaultGeneratePrdmOutXml
import prdm.usecase.FetchLatestPrdmSettings
import recorder.usecase.DefaultGetUserSpecificTypists
import recorder.usecase.GetUserSpecificTypists
import recorder.usecase.SpeechExecGetUserSpecificTypists
import settings.entity.DefaultAppSettings
import start.usecase.CheckUserAuthenticated
import start.usecase.DefaultApplyDeviceManagementConfig
import start.usecase.DefaultCheckUserAuthenticated
import start.usecase.SpeechExecCheckUserAuthenticated
import util.config.DefaultDeviceManagementConfig
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.environment.Settings
import util.io.Directory
import util.network.SettingsTokenStore
import util.runBlocking

// Builds use-case and configuration components, choosing implementations by the current user's service.
class DefaultComponentRegistry(
    private val appTmpFilesDirectory: Directory,
    private val appSettings: DefaultAppSettings,
    private val appInfo: AppInfo,
    private val environmentInfo: EnvironmentInfo,
    private val secureSettings: Settings,
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings,
    private val defaultPropertySuggestionsRepository: DefaultPropertySuggestionsRepository,
    private val prdmApi: PrdmApi,
    private val speechLiveDictationApi: DictationApi,
    private val speechExecEnterpriseDictationApi: SpeechExecEnterpriseDictationApi,
    private val uploadQueueRepository: UploadQueueRepository,
    private val dictationRepository: DictationRepository,
) : ComponentRegistry {
    /**
     * Builds the use case that fetches the device-management settings. A single config source
     * instance is shared by the config reader and the fetcher, so both see the same source.
     */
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
        // The device-management config and the step that applies it are built separately and both
        // handed to the fetcher. Each one reads the app settings and the enterprise settings.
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
        // Argument order follows the constructor's positional parameters. Reordering values of the
        // same type, such as the two settings objects, would still compile but would pass them to
        // the wrong parameters.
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
    
    /**
     * Both branches watch only for dictations in TRANSCRIPTION_FINISHED when they look for new or
     * updated ones. A new set is built on each call.
     */
    private fun defaultLoadRemoteDictationsByGroup(): LoadRemoteDictationsByGroup {
        // Blocks the calling thread until the current user is read, so building this component
        // must not happen on a thread that cannot wait. A null user or one without the enterprise
        // service gets the default implementation.
        return when (runBlocking { defaultGetCurrentUser()() }?.service) {
            // The enterprise variant gets no handler for dictations deleted remotely, so local
            // copies are not removed on this path. The default branch below does pass one.
            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecLoadRemoteDictationsByGroup(
                defaultGetCurrentUser(),
                dictationRepository = dictationRepository,
                speechExecEnterpriseDictationApi = speechExecEnterpriseDictationApi,
                findNewOrUpdatedDictationIdsForStates = FindNewOrUpdatedDictationIdsForStates(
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
                findNewOrUpdatedDictationIdsForStates = FindNewOrUpdatedDictationIdsForStates(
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
    
    private fun defaultCheckUserAuthenticated(identityService: IdentityService): CheckUserAuthenticated {
        // The service is read once, when the component is built. The choice stays fixed if the
        // user changes later, so callers must rebuild the component after a login switch.
        return when (runBlocking { defaultGetCurrentUser()() }?.service) {
            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecCheckUserAuthenticated(
                identityService = identityService,
                identifyUserForAnalytics = defaultIdentifyUserForAnalytics(),
                resetUserForAnalytics = defaultResetUserForAnalytics(),
                speechExecEnterpriseSettings = speechExecEnterpriseSettings,
                tokenStore = SettingsTokenStore(
                    secureSettings = secureSettings,
                ),
            )
            
            else -> DefaultCheckUserAuthenticated(
                identityService = identityService,
                identifyUserForAnalytics = defaultIdentifyUserForAnalytics(),
                resetUserForAnalytics = defaultResetUserForAnalytics()
            )
        }
    }
    
    private fun getTorleZaNewItemActions(): GetTorleZaNewItemActions {
        return when (runBlocking { defaultGetCurrentUser()() }?.service) {
            // The enterprise variant takes no user, API or settings. Its actions do not depend on
            // who is signed in.
            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecEnterpriseGetTorleZaNewItemActions()
            else -> GetUserSpecificTorleZaNewItemActions(
                getCurrentUser = defaultGetCurrentUser(),
                speechLiveApi = speechLiveDictationApi,
                checkIfSpeechToTextAvailable = defaultCheckIfSpeechToTextAvailable(),
                appSettings = appSettings,
                logger = logger("GetTorleZaNewItemActions")
            )
        }
    }
    
    
    /**
     * The enterprise variant takes no admin API or user, so typist lookup for that service does
     * not contact the default admin endpoint.
     */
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
    
    /**
     * The default branch builds its own available-typists component, which reads the current user
     * a second time in blocking form. Its logger reuses the tag "GetAvailableTypists".
     */
    private fun defaultGetUserSpecificTypists(): GetUserSpecificTypists {
        return when (runBlocking { defaultGetCurrentUser()() }?.service) {
            Service.SPEECHEXEC_ENTERPRISE -> SpeechExecGetUserSpecificTypists()
            else -> DefaultGetUserSpecificTypists(
                getCurrentUser = defaultGetCurrentUser(),
                getAvailableTypists = defaultGetAvailableTypists(),
                appSettings = appSettings,
                logger = logger("GetAvailableTypists")
            )
        }
    }
    
    private fun defaultCheckImageAttachmentLimit(): CheckImageAttachmentLimit {
        // Unlike the other selectors, a null user is mapped to Service.UNKNOWN before matching.
        // That value also falls to the default branch, so the result matches the plain null check
        // used elsewhere.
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
    
    /**
     * Video limits have no per-service variant, so every user gets the default check.
     */
    private fun defaultCheckVideoAttachmentLimit(): CheckVideoAttachmentLimit {
        return DefaultCheckVideoAttachmentLimit(
            defaultGetCurrentUser(),
            logger = logger("CheckVideoAttachmentLimit")
        )
    }
}
