/*
 * Contract for fetching a dictation's working copy by the original's id, or null.
 */
package torleza.usecase

import torleza.entity.Dictation

interface GetWorkingCopyFromOriginalDictation {
    suspend operator fun invoke(originalId: String): Dictation?
}
