/*
 * A suspending call about custom attribute names that returns no value to the caller.
 */
package torleza.usecase

interface GetCustomAttributeNames {
    suspend operator fun invoke()
}
