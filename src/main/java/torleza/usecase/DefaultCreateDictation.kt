/*
 * Creates a new dictation for the signed-in user and reports the outcome as an Output value. It
 * builds a suspended Dictation record from the current audio settings, the app's default
 * properties and an auto-numbered audio file name. It then makes sure the dictation's files
 * directory exists, writes an empty audio file, stores the record and registers that file as an
 * audio attachment. The steps run in this fixed order and return at the first failure.
 */
package torleza.usecase

import torleza.usecase.CreateDictation.Output
import torleza.entity.AssigneeType
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.entity.DictationState
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import valvitro.usecase.CreateAttachment
import login.usecase.GetCurrentUser
import recorder.usecase.GetCurrentAudioSettings
import settings.entity.AppSettings
import util.UuidFactory
import util.log.Logger
import util.time.TimeProvider

/**
 * Every collaborator is injected and the class keeps no mutable state of its own, so separate
 * invocations share nothing except what the repositories hold.
 */
class DefaultCreateDictation(
    private val getCurrentUser: GetCurrentUser,
    private val generateAutoIncrementingFileName: GenerateAutoIncrementingFileName,
    private val getDictationAudioFileNamePattern: GetDictationAudioFileNamePattern,
    private val uuidFactory: UuidFactory,
    private val timeProvider: TimeProvider,
    private val getCurrentAudioSettings: GetCurrentAudioSettings,
    private val dictationFilesRepository: DictationFilesRepository,
    private val dictationRepository: DictationRepository,
    private val createEmptyAudioFile: CreateEmptyAudioFile,
    private val createAttachment: CreateAttachment,
    private val appSettings: AppSettings,
    private val logger: Logger,
    private val getDictationAudioFileNameExistsSuffix: GetDictationAudioFileNameExistsSuffix,
) : CreateDictation {

    /**
     * Returns Success carrying the new dictation, FileSystemError for directory, audio-file or
     * attachment file failures, and UnexpectedError when no user is signed in or the attachment
     * step reports one.
     */
    override suspend operator fun invoke(): Output {
        logger.i("Creating new dictation")
        // Without a current user nothing is created, and the call ends with UnexpectedError.
        val user = getCurrentUser() ?: return Output.UnexpectedError
        // The fresh version 4 UUID becomes the dictation id, which also selects its files
        // directory further down.
        val uuid = uuidFactory.newUuid4()
        // These settings are read once and reused for the file-name extension, the record's audio
        // format fields and the empty audio file, so all three agree.
        val audioSettings = getCurrentAudioSettings()
        // Only this user's dictations are listed, so the numbering of audio file names is kept per
        // author.
        val existingDictationFileNames = dictationRepository
            .getDictations(user.id)
            .map { dictation -> dictation.audioFileName }
        // The existing names carry their extension, which is dropped before numbers are compared;
        // the configured exists-suffix is put before the number when set.
        val audioFileName = generateAutoIncrementingFileName(
            existingNames = existingDictationFileNames,
            existingNamesContainExtension = true,
            namePattern = getDictationAudioFileNamePattern(user),
            extension = audioSettings.type.extension,
            fileNameExistsSuffix = appSettings.fileNameExistsSuffix,
        )
        // New dictations start suspended, with zero duration; the modification and both creation
        // timestamps take the current time, while uploadedMillisecondsUtc stays 0. Missing
        // default properties become empty strings.
        val dictation = Dictation(
            id = uuid,
            stateId = DictationState.RECORDING_SUSPENDED.id,
            isArchived = false,
            authorId = user.id,
            authorName = user.name,
            lastModifiedByUserId = "",
            lastModifiedByUserName = user.name,
            priority = 0,
            hasTranscription = false,
            hasAttachments = false,
            originalMetadataFileHash = "",
            lastModifiedMillisecondsUtc = timeProvider.millisecondsUtc,
            uploadedMillisecondsUtc = 0,
            createdMillisecondsLocal = timeProvider.millisecondsUtc,
            createDateTimeMillisecondsUtc = timeProvider.millisecondsUtc,
            title = "",
            workType = appSettings.defaultDictationWorkType.orEmpty(),
            category = appSettings.defaultDictationCategory.orEmpty(),
            comment = appSettings.defaultDictationComment.orEmpty(),
            department = appSettings.defaultDictationDepartment.orEmpty(),
            keyword = appSettings.defaultDictationKeyword.orEmpty(),
            dpmBarcode = appSettings.defaultDictationBarcode.orEmpty(),
            custom1 = appSettings.defaultDictationCustomAttribute1.orEmpty(),
            custom2 = appSettings.defaultDictationCustomAttribute2.orEmpty(),
            custom3 = appSettings.defaultDictationCustomAttribute3.orEmpty(),
            custom4 = appSettings.defaultDictationCustomAttribute4.orEmpty(),
            custom5 = appSettings.defaultDictationCustomAttribute5.orEmpty(),
            audioFileName = audioFileName,
            durationMilliseconds = 0L,
            audioTypeId = audioSettings.type.id,
            audioFormatId = audioSettings.format.id,
            numOfChannels = audioSettings.channels,
            sampleRate = audioSettings.sampleRateHz,
            byteRate = audioSettings.byteRate,
            blockAlign = audioSettings.blockAlign,
            bitsPerSample = audioSettings.bitsPerSample,
            assigneeId = "",
            assigneeName = "",
            assigneeTypeId = AssigneeType.UNKNOWN.id,
            dueDateMillisecondsUtc = 0L,
        )
        // The directory is keyed by the dictation id and is created only when it is missing. If
        // creation fails, the path is logged and FileSystemError is returned before any audio file
        // or record exists.
        val dictationFilesDir = dictationFilesRepository.getDictationFilesDirectory(dictation.id)
        if (!dictationFilesDir.exists) {
            if (!dictationFilesDir.create()) {
                logger.e("Error trying to create dictation files dir at ${dictationFilesDir.absolutePath}!")
                return Output.FileSystemError
            }
        }
        // The audio file location is resolved from the finished dictation, so it can only be
        // looked up after the record has been built.
        val audioFile = dictationFilesRepository.getAudioFile(dictation)
        val createEmptyAudioFileResult = createEmptyAudioFile(audioFile, audioSettings)
        // Only Success lets creation continue; a file-system failure ends the call with
        // FileSystemError and the record is not stored.
        when (createEmptyAudioFileResult) {
            CreateEmptyAudioFile.Output.Success -> Unit
            CreateEmptyAudioFile.Output.FileSystemError -> return Output.FileSystemError
        }
        // The record is stored only after its empty audio file was written, so at save time the
        // audio file is already on disk.
        dictationRepository.updateOrAddDictation(dictation)
        // The attachment result maps one to one onto this use case's Output, and only success
        // hands the new dictation back to the caller.
        return when (createAttachment(dictation.id, audioFile, DictationFileCategory.AUDIO)) {
            is CreateAttachment.Output.Success -> Output.Success(dictation)
            CreateAttachment.Output.FileSystemError -> Output.FileSystemError
            CreateAttachment.Output.UnexpectedError -> Output.UnexpectedError
        }
    }
}
