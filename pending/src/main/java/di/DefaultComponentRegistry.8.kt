package di

import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechExecEnterprise.SpeechExecEnterpriseDictationApi
import torleza.entity.Dictation
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import torleza.repository.UploadQueueRepository
import torleza.usecase.AddToUploadQueue
import torleza.usecase.ChangeRemoteDictationState
import torleza.usecase.CheckIfSpeechToTextAvailable
import torleza.usecase.CheckIfTranscriptionServiceAvailable
import torleza.usecase.CheckWorkingCopyHasUnmergedChanges
import torleza.usecase.DeleteDictation
import torleza.usecase.DiscardDictationWorkingCopy
import torleza.usecase.GetLocalDictationById
import torleza.usecase.StartUploadingNextAvailableDictation
import valvitro.usecase.ApplyDictationPropertyChange

import login.entity.Service
import login.entity.User
import login.usecase.GetCurrentUser
import player.usecase.DefaultContinuousSeek
import player.usecase.DefaultMonitorPlaybackProgress
import player.usecase.GetDictationAudioFile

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
import recorder.speechtotext.speechlive.SpeechLiveSpeechToTextService
import recorder.usecase.DecryptFile
import recorder.usecase.DefaultCheckDiskSpace
import recorder.usecase.DefaultGetRecorderModes
import recorder.usecase.DefaultMonitorRecordingProgress
import recorder.usecase.EncryptTempAudio
import recorder.usecase.GetPreferredRecorderModeFromSettings
import recorder.usecase.GetRecorderDoneActions
import recorder.usecase.GetSpeechExecEnterpriseRecorderDoneActions
import recorder.usecase.GetSupportedSpeechRecognitionLanguages
import recorder.usecase.GetUserSpecificTypists
import recorder.usecase.IsEmailSendingEnabled
import recorder.usecase.MoveTempFileToWorkingCopy
import recorder.usecase.PrepareDictationFilesForSharing
import recorder.usecase.SavePreferredRecorderModeToSettings
import recorder.usecase.SpeechLiveAddCustomCommand
import recorder.usecase.SpeechLiveDeleteCustomVoiceCommand
import recorder.usecase.SpeechLiveGetCustomVoiceCommands
import recorder.usecase.SpeechLiveGetVoiceCommands
import recorder.usecase.SpeechLiveUpdateCustomVoiceCommand
import recorder.usecase.UpdateDictationOnAudioChange
import settings.SpeechRecognitionVocabularyContract
import settings.SpeechRecognitionVocabularyPresenter
import settings.entity.DefaultAppSettings
import settings.usecase.DefaultSetSelectedTypist
import settings.usecase.GetEmptyMandatoryFieldList
import settings.usecase.SpeechLiveGetPersonalVocabulary
import settings.usecase.SpeechLiveUpdatePersonalVocabulary
import start.ApplicationPresenter

import util.mainDispatcher
import util.runBlocking
import util.analytics.Analytics
import util.analytics.Analytics2
import util.audio.AudioFilePlayerFactory
import util.audio.AudioFileRecorder
import util.config.FeatureFlagsConfig
import util.environment.Settings
import util.io.Directory
import util.io.FileArchiver
import util.io.FileSizeFormatter
import util.io.usecase.DeleteAppTemporaryFiles
import util.log.Logger

// Creates presenters together with the use cases they depend on.
class DefaultComponentRegistry(
    private val appFilesDirectory: Directory,
    private val appTmpFilesDirectory: Directory,
    private val fileSizeFormatter: FileSizeFormatter,
    private val audioFilePlayerFactory: AudioFilePlayerFactory,
    private val zipFileArchiver: FileArchiver,
    private val appSettings: DefaultAppSettings,
    private val secureSettings: Settings,
    private val dictationFilesRepository: DictationFilesRepository,
    private val analytics: Analytics,
    private var featureFlagsConfig: FeatureFlagsConfig,
    private val dictationRepository: DictationRepository,
    private val attachmentRepository: AttachmentRepository,
    private val uploadQueueRepository: UploadQueueRepository,
    private val analytics2: Analytics2,
    private val applicationPresenter: ApplicationPresenter,
    private val speechExecEnterpriseDictationApi: SpeechExecEnterpriseDictationApi
): ComponentRegistry {

    /**
     * Builds a new recorder, player and set of use cases on every call, so two recorder screens
     * never share playback or recording state. The one recorder instance is handed to the
     * application presenter and to the recorder presenter below.
     */
    override fun recorderPresenter(workingCopy: Dictation, isExistingDictation: Boolean): RecorderContract.Presenter {
        val recorder = defaultAudioFileRecorder()
        val player = audioFilePlayerFactory.newInstance(logger("AudioFilePlayer"))
        // Blocks the calling thread until the current user is loaded, because the branch below
        // must choose the language and done-action use cases before the presenter exists. A null
        // user takes the else branch and gets the SpeechLive variants.
        val currentUser: User? = runBlocking { defaultGetCurrentUser().invoke() }

        // Declared without a value and assigned once in each branch, so the compiler checks that
        // both branches set both use cases.
        val supportedSpeechRecognitionLanguagesUseCase: GetSupportedSpeechRecognitionLanguages
        val doneActionsUseCase: GetRecorderDoneActions

        // SpeechExec Enterprise users get their own language list and done actions
        if(currentUser?.service == Service.SPEECHEXEC_ENTERPRISE) {
            // Both use cases must come from the same branch. Mixing a SpeechExec Enterprise
            // language list with SpeechLive done actions, or the reverse, would pair one service's
            // options with the other's.
            supportedSpeechRecognitionLanguagesUseCase = getSpeechExecSupportedSpeechRecognitionLanguages()
            // Built inline rather than through a factory method because only this branch needs the
            // SpeechExec Enterprise API together with the transcription and speech-to-text
            // availability checks.
            doneActionsUseCase = GetSpeechExecEnterpriseRecorderDoneActions(
                    defaultGetCurrentUser(), speechExecEnterpriseDictationApi,
                    defaultCheckIfTranscriptionServiceAvailable(), defaultCheckIfSpeechToTextAvailable(),
                    logger("GetSpeechExecRecorderDoneActions"))
        } else {
            // Also used when no user is signed in, since the check above compares a nullable
            // service.
            supportedSpeechRecognitionLanguagesUseCase = getSpeechLiveSupportedSpeechRecognitionLanguages()
            doneActionsUseCase = defaultGetRecorderDoneActions()
        }

        // Registered before the presenter is built, so the application presenter refers to the
        // same recorder the presenter drives. Creating a second recorder here would leave the
        // application presenter holding one the presenter never uses.
        applicationPresenter.currentRecorder = recorder
        // The recording monitor, playback monitor and continuous seek get the recorder and player
        // created above. Replacing either with a new instance would make progress and seeking
        // follow a different device than the one the presenter records or plays on.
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

    /**
     * Uses its own player instance. The seek and playback-progress use cases must receive that
     * same player, or trimming would seek one player while reporting progress from another.
     */
    override fun recorderTrimPresenter(dictationWorkingCopy: Dictation): RecorderTrimContract.Presenter {
        val player = audioFilePlayerFactory.newInstance(logger("AudioFilePlayer"))
        return RecorderTrimPresenter(mainDispatcher, dictationWorkingCopy,
                defaultGetDictationAudioFile(), DefaultContinuousSeek(player, logger("ContinuousSeek")), player,
                GetLocalDictationById(dictationRepository), defaultMoveTempFileToWorkingCopy(),
                defaultUpdateDictationOnAudioChange(), DefaultMonitorPlaybackProgress(player, logger("MonitorPlaybackProgress")),
                analytics, logger("RecorderTrimPresenter"))
    }

    /**
     * Language code and recording flag are passed through unchanged. Voice commands are always
     * fetched through the SpeechLive speech-to-text service, whatever service the current user
     * has.
     */
    override fun getVoiceCommandsPresenter(languageCode: String, isRecording: Boolean): VoiceCommandsContract.Presenter {
        return VoiceCommandsPresenter(mainDispatcher,
                languageCode, isRecording, SpeechLiveGetVoiceCommands(defaultSpeechToTextService(),
                defaultGetCurrentUser(), logger("GetVoiceCommands")), logger("VoiceCommandsPresenter"))
    }

    /**
     * A null custom command is passed on as is; the presenter receives add, update and delete use
     * cases in every case, so one screen serves both creating and editing.
     */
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

    /**
     * Each use case here gets its own current-user lookup and speech-to-text service from the
     * factory methods instead of sharing one instance.
     */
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

    /**
     * Get and update use cases are built separately, each with its own logger, service and
     * current-user lookup.
     */
    override fun personalVocabularyPresenter(languageCode: String): SpeechRecognitionVocabularyContract.Presenter = SpeechRecognitionVocabularyPresenter(mainDispatcher,
            logger("PersonalVocabularyPresenter"),
            SpeechLiveGetPersonalVocabulary(logger("GetPersonalVocabulary"), defaultSpeechToTextService(), defaultGetCurrentUser()),
            SpeechLiveUpdatePersonalVocabulary(logger("AddPersonalVocabulary"), defaultSpeechToTextService(), defaultGetCurrentUser()),
            languageCode, analytics2)

    /**
     * Receives both the plain app settings and the secure settings, so fetched values can be kept
     * in either store.
     */
    override fun prdmPresenter(): PrdmContract.Presenter = PrdmPresenter(mainDispatcher, logger("PrdmPresenter"),
            defaultFetchLatestPrdmSettings(), appSettings, secureSettings, analytics)
}
