/*
 * Checks which dictations DefaultDeleteOldDictationFiles removes under each purge interval. The
 * clock is fixed at 1 000 days in milliseconds, and each dictation's timestamp is that time minus
 * its age, so ages can be given directly. Only dictations in the SENT and FINISHED groups are
 * candidates. Each removal goes through DeleteLocalDictationData, whose fake records the ids in
 * call order.
 */
package start.usecase

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import prdm.entity.DictationPurgeInterval
import settings.entity.AppSettings
import torleza.entity.Dictation
import torleza.entity.DictationGroup
import torleza.entity.DictationState
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import torleza.usecase.DeleteLocalDictationData
import util.io.InMemoryDirectory
import util.log.SilentLogger
import util.propertyDouble
import util.time.TimeProvider

class DefaultDeleteOldDictationFilesTest {

    /**
     * One hour is 3 600 000 ms, so now is 1 000 × 24 hours = 86 400 000 000.
     */
    private val hour = 60 * 60 * 1000L
    private val now = 1000 * 24 * hour

    /**
     * The timestamp argument is now − age, so an age of 25 hours puts it 25 hours in the past. The
     * default state belongs to a purged group.
     */
    private fun dictation(id: String, age: Long, state: DictationState = DictationState.TRANSCRIPTION_FINISHED) = Dictation(
        id, state.id, false, "u1", "Author", "u1", "Author", 0, false, false, "", now - age, 0, 0, 0,
        "", "", "", "", "", "", "", "", "", "", "", "", "$id.wav", 0, 0, 0, 1, 16000, 32000, 2, 16,
        null, "", "", -1, 0
    )

    /**
     * The repositories and settings are built with propertyDouble from maps: the dictation list,
     * an in-memory files directory created up front, and the stored purge interval.
     */
    private fun purge(interval: DictationPurgeInterval, vararg dictations: Dictation): List<String> = runBlocking {
        val deleted = mutableListOf<String>()
        DefaultDeleteOldDictationFiles(
            propertyDouble<DictationRepository>(mutableMapOf("dictations" to dictations.toList())),
            propertyDouble<DictationFilesRepository>(
                mutableMapOf("dictationFilesDirectory" to InMemoryDirectory("/d").apply { create() })
            ),
            object : TimeProvider { override val millisecondsUtc = now },
            SilentLogger,
            propertyDouble<AppSettings>(mutableMapOf("purgeInterval" to interval.interval)),
            setOf(DictationGroup.SENT, DictationGroup.FINISHED),
            object : DeleteLocalDictationData {
                override suspend fun invoke(dictationId: String): DeleteLocalDictationData.Output {
                    deleted += dictationId
                    return DeleteLocalDictationData.Output.Success
                }
            }
        )()
        deleted
    }

    @Test
    fun dictationsOlderThanTheIntervalInTheChosenGroupsAreDeleted() {
        // With TIME_1DAY, 25 hours exceeds 24 and is deleted, while 23 hours is kept. The 50-hour
        // draft is also kept, because RECORDING_SUSPENDED is outside the SENT and FINISHED groups.
        assertEquals(
            listOf("day-and-an-hour"),
            purge(
                DictationPurgeInterval.TIME_1DAY,
                dictation("day-and-an-hour", 25 * hour),
                dictation("under-a-day", 23 * hour),
                dictation("old-draft", 50 * hour, DictationState.RECORDING_SUSPENDED)
            )
        )
        // DELETE_AFTER_SENDING removes a dictation that is only a minute old.
        assertEquals(listOf("sent-a-minute-ago"), purge(DictationPurgeInterval.DELETE_AFTER_SENDING, dictation("sent-a-minute-ago", 60_000)))
        // NEVER keeps even a dictation that is 900 days old.
        assertEquals(emptyList<String>(), purge(DictationPurgeInterval.NEVER, dictation("ancient", 900 * 24 * hour)))
    }
}
