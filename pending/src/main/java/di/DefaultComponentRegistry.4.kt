package di

import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechExecEnterprise.SpeechExecEnterpriseDictationApi
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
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
import login.entity.Service
import prdm.usecase.DefaultParsePrdmFileAndSave
import recorder.usecase.DefaultUpdateDictationOnAudioChange
import recorder.usecase.DefaultWriteDictationTranscript
import recorder.usecase.UpdateDictationOnAudioChange
import recorder.usecase.WriteDictationTranscript
import settings.entity.DefaultAppSettings
import settings.usecase.DefaultGetEmptyMandatoryFieldList
import settings.usecase.GetEmptyMandatoryFieldList
import start.usecase.PerformAllPendingAppMigrations
import start.usecase.PerformAppMigration
import util.DefaultUuidFactory
import util.analytics.error.ErrorReporter
import util.audio.AudioFilePlayer
import util.audio.AudioFilePlayerFactory
import util.audio.AudioFileRecorder
import util.audio.AudioFileRecorderFactory
import util.config.PrdmConfigSource
import util.environment.EnvironmentInfo
import util.environment.Settings
import util.io.Base64Encoder
import util.io.ContentTypeExtractor
import util.io.Directory
import util.io.FileArchiver
import util.io.Hasher
import util.io.usecase.DefaultDeleteAppTemporaryFiles
import util.io.usecase.DeleteAppTemporaryFiles
import util.network.NetworkConnectivityMonitor
import util.runBlocking
import util.time.TimeProvider

// Registry that wires the default use cases together.
class DefaultComponentRegistry(private val appTmpFilesDirectory: Directory,
                               private val timeProvider: TimeProvider,
                               private val settings: Settings,
                               private val environmentInfo: EnvironmentInfo,
                               private val errorReporter: ErrorReporter,
                               private val audioFileRecorderFactory: AudioFileRecorderFactory,
                               private val audioFilePlayerFactory: AudioFilePlayerFactory,
                               private val zipFileArchiver: FileArchiver,
                               private val base64Encoder: Base64Encoder,
                               private val sha256Hasher: Hasher,
                               private val contentTypeExtractor: ContentTypeExtractor,
                               private val appSettings: DefaultAppSettings,
                               private val dictationFilesRepository: DictationFilesRepository,
                               private val networkConnectivityMonitor: NetworkConnectivityMonitor,
                               private val dictationRepository: DictationRepository,
                               private val attachmentRepository: AttachmentRepository,
                               private val speechLiveDictationApi: DictationApi,
                               private val speechExecEnterpriseDictationApi: SpeechExecEnterpriseDictationApi) : ComponentRegistry {

    /**
     * Picks the save strategy from the signed-in user's service, so the result is fixed when this
     * factory is called; a later change of service is only seen by calling it again.
     */
    private fun defaultSaveAllDictationChanges(): SaveAllDictationChanges {

        // Blocks the calling thread while the current user is read, because the choice of strategy
        // must be made before anything can be returned.
        val currentUser = runBlocking {
            defaultGetCurrentUser().invoke()
        }

        // The signed-in user's service decides which save strategy is used
        return when (currentUser?.service) {
            // Only SpeechLive users get the SpeechLive API, the attachment slot upload and the
            // file hash step; everything else goes to the enterprise path.
            Service.SPEECHLIVE -> {
                DefaultSaveAllDictationChanges(
                    getCurrentUser = defaultGetCurrentUser(),
                    networkConnectivityMonitor = networkConnectivityMonitor,
                    api = speechLiveDictationApi,
                    dictationRepository = dictationRepository,
                    dictationFilesRepository = dictationFilesRepository,
                    attachmentRepository = attachmentRepository,
                    log = logger("SaveAllDictationChanges"),
                    generateDictationFileHash = DefaultGenerateDictationFileHash(
                        hasher = sha256Hasher,
                        base64Encoder = base64Encoder,
                        log = logger("GenerateDictationFileHash")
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
                        getDictationAudioFileNameSuffixOnFileAlreadyExists = getDictationAudioFileNameSuffixOnFileAlreadyExists()
                    ),
                    errorReporter = getErrorReporter(),
                    uploadAttachmentService = UploadAttachmentToSlot(
                        speechLiveDictationApi,
                        logger("UploadAttachmentToSlot")
                    ),
                    decryptFile = defaultDecryptFile(),
                    appSettings = appSettings
                )
            }
            else -> {
                // Any other service, and a null user (nobody signed in, or the lookup returned
                // nothing), falls through to this enterprise strategy. This variant also gets the
                // zip archiver, the temp directory and local delete, which the SpeechLive one does
                // not.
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
                        getDictationAudioFileNameSuffixOnFileAlreadyExists = getDictationAudioFileNameSuffixOnFileAlreadyExists()
                    ),
                    dictationFilesRepository = dictationFilesRepository,
                    createDictationWorkingCopy = defaultCreateDictationWorkingCopy(),
                    convertWorkingCopyToNewDictation = defaultConvertWorkingCopyToNewDictation(),
                    timeProvider = timeProvider,
                    appSettings = appSettings,
                    deleteLocalDictationData = defaultDeleteLocalDictationData(),
                    attachmentRepository = attachmentRepository,
                    decryptFile = defaultDecryptFile(),
                    zipFileArchiver = zipFileArchiver,
                    appTmpFilesDirectory = appTmpFilesDirectory,
                    log = logger("SaveAllDictationChanges")
                )
            }
        }
    }

    /**
     * Each call builds a new instance. None of these factories cache, so every consumer gets its
     * own use case object over the shared repositories.
     */
    private fun defaultGetWorkingCopyFromOriginalDictation(): GetWorkingCopyFromOriginalDictation {
        return DefaultGetWorkingCopyFromOriginalDictation(dictationRepository,
            log = logger("GetWorkingCopyFromOriginalDictation"))
    }

    /**
     * Working copies get new ids from DefaultUuidFactory. The copy spans dictation, attachment and
     * file repositories, so all three are passed.
     */
    private fun defaultCreateDictationWorkingCopy(): CreateDictationWorkingCopy {
        return DefaultCreateDictationWorkingCopy(uuidFactory = DefaultUuidFactory,
            dictationRepository = dictationRepository,
            attachmentRepository = attachmentRepository,
            fileRepository = dictationFilesRepository,
            log = logger("CreateDictationWorkingCopy"))
    }

    /**
     * Needs both encrypt and decrypt because converting a working copy rewrites its files. It also
     * takes the auto-incrementing name generator and the suffix rule, so the new dictation's audio
     * file name does not collide with an existing one.
     */
    private fun defaultConvertWorkingCopyToNewDictation(): ConvertWorkingCopyToNewDictation {
        return DefaultConvertWorkingCopyToNewDictation(dictationRepository = dictationRepository,
            attachmentRepository = attachmentRepository,
            dictationFilesRepository = dictationFilesRepository,
            generateAutoIncrementingFileName = defaultGenerateAutoIncrementingFileName(),
            timeProvider = timeProvider,
            encryptFile = defaultEncryptFile(),
            decryptFile = defaultDecryptFile(),
            log = logger("ConvertWorkingCopyToNewDictation"),
            getDictationAudioFileNameSuffixOnFileAlreadyExists = getDictationAudioFileNameSuffixOnFileAlreadyExists()
        )
    }

    /**
     * Maps a working copy back to its original through the dictation repository only.
     */
    private fun defaultGetOriginalDictationFromWorkingCopy(): GetOriginalDictationFromWorkingCopy {
        return DefaultGetOriginalDictationFromWorkingCopy(dictationRepository = dictationRepository,
            log = logger("GetOriginalDictationFromWorkingCopy"))
    }

    /**
     * Discarding resolves the working copy from the original first, then removes its data from all
     * three repositories.
     */
    private fun defaultDiscardDictationWorkingCopy(): DiscardDictationWorkingCopy {
        return DefaultDiscardDictationWorkingCopy(getWorkingCopyFromOriginalDictation = defaultGetWorkingCopyFromOriginalDictation(),
            dictationRepository = dictationRepository,
            attachmentRepository = attachmentRepository,
            dictationFilesRepository = dictationFilesRepository,
            log = logger("DiscardDictationWorkingCopy"))
    }

    /**
     * Each call asks the factory for a new recorder with its own logger, so recorders are never
     * shared through this registry.
     */
    private fun defaultAudioFileRecorder(): AudioFileRecorder {
        return audioFileRecorderFactory.newInstance(logger("AudioFileRecorder"))
    }

    /**
     * Like the recorder, each call yields a fresh player from the factory.
     */
    private fun defaultAudioFilePlayer(): AudioFilePlayer {
        return audioFilePlayerFactory.newInstance(logger("AudioFilePlayer"))
    }

    /**
     * Attachments are stored encrypted and stamped with the current user, a new id, a time and a
     * content type taken from the file.
     */
    private fun defaultCreateAttachment(): CreateAttachment {
        return DefaultCreateAttachment(attachmentRepository = attachmentRepository,
            uuidFactory = DefaultUuidFactory,
            timeProvider = timeProvider,
            contentTypeExtractor = contentTypeExtractor,
            getCurrentUser = defaultGetCurrentUser(),
            encryptFile = defaultEncryptFile(),
            fileRepository = dictationFilesRepository,
            log = logger("CreateAttachment"))
    }

    /**
     * Removes both the attachment record and its stored file.
     */
    private fun defaultDeleteAttachment(): DeleteAttachment {
        return DefaultDeleteAttachment(attachmentRepository, dictationFilesRepository, logger = logger("DeleteAttachment"))
    }

    /**
     * The audio file name pattern is always the email-based one, whatever the service.
     */
    private fun defaultGetDictationAudioFileNamePattern(): GetDictationAudioFileNamePattern {
        return GetDictationAudioFileNamePatternBasedOnEmail()
    }

    /**
     * Uses getDictationApi() rather than a fixed API, so it follows the active service. Local data
     * is removed through the same delete-local use case that deletes working copies.
     */
    private fun defaultDeleteLocalDictationIfDeletedRemotely(): DeleteLocalDictationIfDeletedRemotely {
        return DefaultDeleteLocalDictationIfDeletedRemotely(getCurrentUser = defaultGetCurrentUser(),
            api = getDictationApi(),
            deleteLocalDictationData = defaultDeleteLocalDictationData(),
            dictationRepository = dictationRepository,
            log = logger("DeleteLocalDictationIfDeletedRemotely"))
    }

    /**
     * The migration list is supplied by the caller. Settings are passed so the runner has a place
     * to keep state between launches. Failures go to the error reporter.
     */
    private fun defaultPerformAppMigrations(migrations: List<PerformAppMigration>): PerformAppMigration {
        return PerformAllPendingAppMigrations(migrations, settings, logger = logger("PerformAppMigrations"), getErrorReporter())
    }

    /**
     * Property changes need only the clock and the dictation repository.
     */
    private fun defaultApplyDictationPropertyChange(): ApplyDictationPropertyChange {
        return DefaultApplyDictationPropertyChange(timeProvider = timeProvider, dictationRepository = dictationRepository)
    }

    /**
     * Decides whether a working copy has unmerged changes by comparing it with its original, using
     * the same SHA-256 plus Base64 hashing setup as the SpeechLive save path. Both places must
     * build the hash the same way, or equal files will look changed.
     */
    private fun defaultCheckWorkingCopyHasUnmergedChanges(): CheckWorkingCopyHasUnmergedChanges {
        return DefaultCheckWorkingCopyHasUnmergedChanges(
            getOriginalDictationFromWorkingCopy = defaultGetOriginalDictationFromWorkingCopy(),
            attachmentRepository = attachmentRepository,
            generateDictationFileHash = DefaultGenerateDictationFileHash(
                hasher = sha256Hasher,
                base64Encoder = base64Encoder,
                log = logger("GenerateDictationFileHash")
            ),
            dictationFilesRepository = dictationFilesRepository,
            log = logger("CheckWorkingCopyHasUnmergedChanges")
        )
    }

    /**
     * Deleting local data also discards any working copy first. Because of that, the dictation,
     * its attachments and its files are removed together.
     */
    private fun defaultDeleteLocalDictationData(): DeleteLocalDictationData {
        return DefaultDeleteLocalDictationData(discardDictationWorkingCopy = defaultDiscardDictationWorkingCopy(),
            dictationRepository = dictationRepository,
            attachmentRepository = attachmentRepository,
            dictationFilesRepository = dictationFilesRepository,
            log = logger("DeleteLocalDictationData"))
    }

    /**
     * Deletion goes through the service's API for the current user and then clears local data.
     */
    private fun defaultDeleteDictation(): DeleteDictation {
        return DefaultDeleteDictation(getDictationApi(), defaultGetCurrentUser(), defaultDeleteLocalDictationData(), logger = logger("DeleteDictation"))
    }

    /**
     * Audio changes update the dictation record using the injected clock.
     */
    private fun defaultUpdateDictationOnAudioChange(): UpdateDictationOnAudioChange {
        return DefaultUpdateDictationOnAudioChange(dictationRepository, timeProvider)
    }

    /**
     * The transcript is written through the attachment use case with encrypt and decrypt. The temp
     * directory serves as scratch space. The last three arguments are positional, so their order
     * must match the constructor.
     */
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

    /**
     * Only the app's own temp directory is cleared.
     */
    private fun defaultDeleteAppTemporaryFiles(): DeleteAppTemporaryFiles {
        return DefaultDeleteAppTemporaryFiles(appTmpFilesDirectory, logger = logger("DeleteAppTemporaryFiles"))
    }

    /**
     * PRDM files are parsed using environment info and read from the app temp directory.
     */
    private fun defaultPrdmConfigSource(): PrdmConfigSource {
        return PrdmConfigSource(
            parsePrdmFileAndSave = DefaultParsePrdmFileAndSave(logger = logger("ParsePrdmFileAndSave"), environmentInfo),
            appTmpFilesDirectory = appTmpFilesDirectory
        )
    }

    /**
     * Mandatory fields are checked against the app settings instance given at construction.
     */
    private fun defaultGetEmptyMandatoryFieldList(): GetEmptyMandatoryFieldList {
        return DefaultGetEmptyMandatoryFieldList(appSettings)
    }
}
