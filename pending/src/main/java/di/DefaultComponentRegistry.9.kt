package di

import about.AboutContract
import about.AboutPresenter
import torleza.dictationapi.DictationApi
import torleza.entity.Dictation
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import torleza.usecase.DefaultCheckIfDirectAssignmentForSpeechToTextEnabled
import torleza.usecase.GetLocalDictationById

import valvitro.ValviTroContract
import valvitro.ValviTroPresenter
import valvitro.repository.DefaultPropertySuggestionsRepository
import valvitro.usecase.DefaultApplyQueryPropertiesToDictation
import valvitro.usecase.DefaultCheckAttachmentFileIsSupported
import valvitro.usecase.DefaultGetAttachmentFileForPreview
import valvitro.usecase.DefaultGetDictationPropertyList
import valvitro.usecase.SortAttachmentFilesForPropertiesView

import login.entity.Service
import login.repository.UserRepository

import player.PlayerContract
import player.PlayerPresenter
import player.usecase.DefaultContinuousSeek
import player.usecase.DefaultMonitorPlaybackProgress
import recorder.SpeechToTextRecorderContract
import recorder.SpeechToTextRecorderPresenter
import recorder.usecase.DefaultCheckDiskSpace
import recorder.usecase.DefaultCombineRecognizedText
import recorder.usecase.DefaultInitializeLanguage
import recorder.usecase.PrepareDictationFilesForSharing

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
import settings.entity.DefaultAppSettings
import settings.entity.Setting
import settings.usecase.DefaultApplySetting
import settings.usecase.DefaultGetAvailableSettings
import settings.usecase.DefaultGetPredefinedPropertyTitlesForSettings
import settings.usecase.DefaultSetSelectedTypist
import settings.usecase.DeleteLocalDictationDataForCurrentUser

import start.ApplicationContract
import start.ApplicationPresenter
import start.SecurityPromptContract
import start.SecurityPromptPresenter

import util.analytics.Analytics
import util.analytics.Analytics2
import util.audio.AudioFilePlayerFactory
import util.config.FeatureFlagsConfig
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.ioDispatcher
import util.io.ContentTypeExtractor
import util.io.Directory
import util.io.FileArchiver
import util.io.FileSizeFormatter
import util.mainDispatcher

/**
 * The default component registry implementation that offers
 * default object instances to be used when injecting dependencies.
 */
class DefaultComponentRegistry(
    private val appFilesDirectory: Directory,
    private val appTmpFilesDirectory: Directory,
    private val fileSizeFormatter: FileSizeFormatter,
    private val environmentInfo: EnvironmentInfo,
    private val appInfo: AppInfo,
    private val audioFilePlayerFactory: AudioFilePlayerFactory,
    private val zipFileArchiver: FileArchiver,
    private val contentTypeExtractor: ContentTypeExtractor,
    private val appSettings: DefaultAppSettings,
    private val dictationFilesRepository: DictationFilesRepository,
    private val defaultPropertySuggestionsRepository: DefaultPropertySuggestionsRepository,
    private val analytics: Analytics,
    private var featureFlagsConfig: FeatureFlagsConfig,
    private val userRepository: UserRepository,
    private val dictationRepository: DictationRepository,
    private val attachmentRepository: AttachmentRepository,
    private val analytics2: Analytics2,
    private val applicationPresenter: ApplicationPresenter,
    private val speechLiveDictationApi: DictationApi
) : ComponentRegistry {

    /**
     * Builds a new recorder presenter for one working copy. The audio recorder is created first
     * and handed to the shared application presenter through setCurrentRecorder, so the
     * application presenter always refers to the recorder of the most recently built recorder
     * presenter. Calling this again replaces that reference. The same recorder instance is then
     * passed in below, so both objects act on one recorder.
     */
    override fun speechToTextRecorderPresenter(workingCopy: Dictation): SpeechToTextRecorderContract.Presenter {
        // The recorder is registered with the application presenter before anything else is built
        val audioFileRecorder = defaultAudioFileRecorder()
            .also { applicationPresenter.setCurrentRecorder(it) }
        // Every collaborator is a fresh instance made per call, except the constructor-held
        // repositories, settings, analytics and the shared speech live dictation API. Direct
        // assignment for speech to text is checked against that shared API, while setting the
        // typist goes through getDictationApi(), so the two may talk to different APIs. The
        // argument order is positional and must match the presenter constructor.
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
                appTmpFilesDirectory = appTmpFilesDirectory,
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
                featureConfig = featureFlagsConfig,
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

    /**
     * One audio file player is created per call and shared by progress monitoring, continuous
     * seeking and the presenter itself, so all three observe and control the same playback. Two
     * calls give two independent players.
     */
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
                        audioFilePlayer = audioFilePlayer,
                        logger = logger("ContinuousSeek")
                    ),
                    getDictationAudioFile = defaultGetDictationAudioFile(),
                    deleteAppTemporaryFiles = defaultDeleteAppTemporaryFiles(),
                    getLocalAttachmentFiles = getLocalAttachmentFiles(
                        supportedTypes = setOf("text")
                    ),
                    getAttachmentFileForPreview = DefaultGetAttachmentFileForPreview(
                        decryptFile = defaultDecryptFile(),
                        appTmpFilesDirectory = appTmpFilesDirectory,
                        logger = logger("GetAttachmentFileForPreview")
                    ),
                    audioFilePlayer = audioFilePlayer
                )
            }

    /**
     * The properties view lists local attachments of video, image and text types, whereas the
     * player lists only text attachments. applyDictationPropertyChange is built twice, once for
     * the presenter and once inside the query property use case, so those are separate instances.
     */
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
            getLocalAttachmentFiles = getLocalAttachmentFiles(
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
                appTmpFilesDirectory = appTmpFilesDirectory,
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

    /**
     * Gets a new about presenter that reads its version data from appInfo and its help link from
     * defaultGetHelpUrl().
     */
    override fun aboutPresenter(): AboutContract.Presenter =
        AboutPresenter(
            mainDispatcher,
            logger("AboutPresenter"),
            appInfo,
            defaultGetHelpUrl(),
            analytics2
        )

    /**
     * supportedLanguages is chosen once, when this presenter is built, from
     * userRepository.currentService. If the service changes afterwards, a presenter that already
     * exists keeps the old list until a new one is requested.
     */
    override fun settingsPresenter(): SettingsContract.Presenter =
        SettingsPresenter(
            mainDispatcher,
            logger("SettingsPresenter"),
            defaultLogoutUser(),
            DefaultGetAvailableSettings(
                appRepository = appSettings,
                getCurrentUser = defaultGetCurrentUser(),
                dictationApi = getDictationApi(),
                adminApi = defaultAdminApi(),
                logger = logger("GetAvailableSettings"),
                environmentInfo = environmentInfo,
                supportedLanguages = if (userRepository.currentService == Service.SPEECHEXEC_ENTERPRISE) {
                    // SpeechExec Enterprise users get the SpeechExec recognition language list.
                    getSpeechExecSupportedSpeechRecognitionLanguages()
                } else {
                    // Every other service falls back to the SpeechLive language list, which is the
                    // same source the recorder presenter uses.
                    getSpeechLiveSupportedSpeechRecognitionLanguages()
                },
                featureConfig = featureFlagsConfig
            ),
            defaultGetHelpUrl(),
            DefaultApplySetting(
                appRepository = appSettings,
                logger = logger("ApplySettings")
            ),
            appSettings,
            defaultGetCurrentUser(),
            analytics2
        )

    /**
     * Deletion is given the io dispatcher along with the main one, so file removal can run off the
     * main thread. The delete use case receives its own getCurrentUser instance, separate from the
     * one handed to the presenter.
     */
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

    /**
     * Gets a new presenter over the shared property suggestions repository and app settings.
     * Changes made through it are therefore visible to the properties and detail presenters, which
     * use the same instances.
     */
    override fun propertySettingsPresenter(): PropertySettingsContract.Presenter =
        PropertySettingsPresenter(
            mainDispatcher,
            defaultPropertySuggestionsRepository,
            appSettings,
            analytics,
            DefaultGetPredefinedPropertyTitlesForSettings(
                repository = appSettings,
                logger = logger("GetPredefinedTitles")
            ),
            logger("PropertySettingsPresenter")
        )

    /**
     * The given setting is passed through unchanged; this presenter edits the suggestions for that
     * one property.
     */
    override fun propertyDetailPresenter(setting: Setting): PropertyDetailContract.Presenter =
        PropertyDetailPresenter(
            mainDispatcher,
            defaultPropertySuggestionsRepository,
            appSettings,
            setting,
            analytics,
            logger("PropertyDetailPresenter")
        )

    /**
     * shownFromAppStart tells the presenter whether the prompt was opened while the app was
     * starting. It is given its own logout use case, so it can sign the user out from the prompt.
     */
    override fun securityPromptPresenter(shownFromAppStart: Boolean): SecurityPromptContract.Presenter =
        SecurityPromptPresenter(
            mainDispatcher,
            logger("SecurityPromptPresenter"),
            appSettings,
            shownFromAppStart,
            defaultLogoutUser()
        )

    /**
     * Builds setSelectedTypist the same way as the recorder presenter does, so choosing a typist
     * here and from the recorder follows one path through getDictationApi() and appSettings.
     */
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

    /**
     * Unlike the other methods, this returns the single instance passed to the constructor and
     * never creates a new one. Recorders registered by speechToTextRecorderPresenter are stored on
     * this same object.
     */
    override fun applicationPresenter(): ApplicationContract.Presenter =
        applicationPresenter
}
