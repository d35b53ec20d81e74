/*
 * Selects the ids of current, non-archived dictations whose state is in the given set and that are
 * either missing from the old list or differ from it in state or group. The result keeps the order
 * of the current list.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.entity.DictationState

class FindNewOrUpdatedDictationIdsForStates(
    private val states: Set<DictationState>,
) : FindNewOrUpdatedDictationIds {

    override suspend operator fun invoke(
        old: List<Dictation>,
        current: List<Dictation>,
    ): List<String> {
        if (current.isEmpty()) return emptyList()
        val oldById = mutableMapOf<String, Dictation>()
        // If old has duplicate ids, the last entry wins.
        old.forEach { oldById[it.id] = it }
        return current
            .asSequence()
            .filter { newDictation ->
                newDictation.state in states && !newDictation.isArchived && run {
                    val oldDictation = oldById[newDictation.id]
                    // Changes to other fields alone don't count.
                    oldDictation == null ||
                        oldDictation.state != newDictation.state ||
                        oldDictation.group != newDictation.group
                }
            }
            .map { it.id }
            .toList()
    }

}
