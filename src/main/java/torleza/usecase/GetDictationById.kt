/*
 * Looks up a dictation by id and returns null when none matches.
 */
package torleza.usecase

import torleza.entity.Dictation

interface GetDictationById {
    suspend operator fun invoke(id: String): Dictation?
}
