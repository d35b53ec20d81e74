/*
 * ApiError with an optional cause whose stack trace toString appends.
 */
package util.network

data class UnexpectedError(val cause: Throwable? = null) : ApiError() {

    override fun toString(): String =
        super.toString() + cause?.stackTraceToString().orEmpty()
}
