package util.analytics.error

/**
 * Interface for sending messages to external error reporting services.
 */
interface ErrorReporter {

  /**
   * Report the given error only if it hasn't already been reported under the given [key].
   */
  fun reportOnce(key: String, error: String)

  /**
   * Report the given error.
   */
  fun report(error: String)

  /**
   * Tag errors with this user ID.
   */
  fun setUserId(userId: String)
}
