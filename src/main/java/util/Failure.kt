/*
 * The error side of Either: destructuring gives a null value then the error, and two Failures of
 * the same class are equal when their errors are, with a null error hashing to zero.
 */
package util

class Failure<E>(val error: E) : Either<Nothing, E>() {
    override fun component1(): Nothing? = null
    override fun component2(): E = error

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as Failure<*>
        if (error != other.error) return false
        return true
    }

    override fun hashCode(): Int = error?.hashCode() ?: 0

    override fun toString(): String = "Failure($error)"
}
