package torleza.dictationapi.speechlive

import torleza.dictationapi.speechlive.dto.UserPropertyOptionDto

/**
 * Returns a newly allocated list of the given [UserPropertyOptionDto]s sorted by their order in ascending order.
 */
internal fun sortUserPropertyOptionsByOrder(options: Iterable<UserPropertyOptionDto>) =
    options.sortedBy { it.order }
