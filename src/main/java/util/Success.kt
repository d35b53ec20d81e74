/*
 * The success side of Either: destructuring gives the value then a null error, and two Successes
 * of the same class are equal when their values are, with a null value hashing to zero.
 */
package util

class Success<V>(val value: V) : Either<V, Nothing>() {
    override fun component1(): V = value
    override fun component2(): Nothing? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as Success<*>
        if (value != other.value) return false
        return true
    }

    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String = "Success($value)"
}
