/*
 * Declares a suspending use case that maps dictations to a returned dictation list.
 */
package torleza.usecase

import torleza.entity.Dictation

interface SetUploadStateOfDictation {

    suspend operator fun invoke(dictations: List<Dictation>): List<Dictation>
}
