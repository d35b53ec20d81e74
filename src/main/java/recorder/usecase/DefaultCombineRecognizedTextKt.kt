@file:JvmName("DefaultCombineRecognizedTextKt")

package recorder.usecase

/**
 * An index past the end appends instead of throwing, so a stale cursor cannot crash the merge.
 */
fun StringBuilder.safeInsert(
    index: Int,
    value: String
) {
    if (length < index) {
        append(value)
    } else {
        insert(index, value)
    }
}
