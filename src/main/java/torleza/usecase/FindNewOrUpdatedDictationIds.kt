/*
 * Compares old and current dictation lists and returns the ids of those that are new or changed.
 */
package torleza.usecase

import torleza.entity.Dictation

interface FindNewOrUpdatedDictationIds {

    suspend operator fun invoke(
        old: List<Dictation>,
        current: List<Dictation>,
    ): List<String>

}
