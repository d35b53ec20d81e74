/*
 * Declares a use case that reports whether enough storage space remains.
 */
package recorder.usecase

interface CheckDiskSpace {

    operator fun invoke(): Output

    data class Output(internal val isSpaceAvailable: Boolean)
}
