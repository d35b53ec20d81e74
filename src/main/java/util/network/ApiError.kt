/*
 * ClientError and ServerError keep the status code, an optional error name, a message and a cause,
 * and compare by value. NetworkError carries nothing and, as a plain class, compares by identity.
 */
package util.network

/**
 * A failed API call, carried in the error side of an [util.Either]. The subclasses are the only
 * kinds, so a `when` over them needs no else branch.
 */
sealed class ApiError

/**
 * The server answered with a 4xx status. [errorName] is the error code the server names in its
 * body ("" when it sends none); callers tell errors apart by it.
 */
data class ClientError(
    val code: Int,
    val errorName: String = "",
    val message: String? = null,
    val cause: Throwable? = null,
) : ApiError()

/**
 * The server answered with a 5xx status, or the request is one the server does not support.
 */
data class ServerError(
    val code: Int,
    val errorName: String = "",
    val message: String? = null,
    val cause: Throwable? = null,
) : ApiError()

/**
 * The call failed while the device had no connection.
 */
class NetworkError : ApiError() {
    /**
     * Gives the stateless error a readable name in logs instead of the default class-and-hash
     * text.
     */
    override fun toString(): String = "NetworkError"
}
