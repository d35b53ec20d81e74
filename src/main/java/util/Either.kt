package util

import kotlin.Unit

/**
 * Holds a success value V or an error E, never both.
 */
sealed class Either<out V, out E> {

    /**
     * Returns this, so onSuccess and onFailure can be chained.
     */
    fun onSuccess(onSuccess: (V) -> Unit) = apply {
        if (this is Success) {
            onSuccess.invoke(value)
        }
    }

    fun onFailure(onFailure: (E) -> Unit) = apply {
        if (this is Failure) {
            onFailure.invoke(error)
        }
    }

    fun getOrNull(): V? {
        return if (this is Success) value else null
    }

    /**
     * Runs [transform] on a success value; a failure is passed on unchanged.
     */
    inline fun <R> flatMap(transform: (V) -> Either<R, @UnsafeVariance E>): Either<R, E> = when (this) {
        is Success -> transform(value)
        is Failure -> this
    }

    /**
     * Supports destructuring as (value, error); the absent side is null.
     */
    abstract operator fun component1(): V?
    abstract operator fun component2(): E?
}

/**
 * Returns the default for any Failure, whatever its error.
 */
fun <E, V> Either<out V, out E>.getOrDefault(defaultValue: V): V = when (this) {
    is Success -> value
    is Failure -> defaultValue
}

/**
 * @throws IllegalStateException Thrown if this is a [Failure].
 */
fun <E, V> Either<out V, out E>.getOrThrow(): V = when (this) {
    is Success -> value
    is Failure -> throw IllegalStateException("Attempting to get result from Failure: $error")
}

/**
 * Wraps this value in a [Success].
 */
fun <V> V.toEither(): Either<V, Nothing> = Success(this)
