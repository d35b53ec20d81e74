/*
 * Declares calls to identify a user with properties, go anonymous, or reset.
 */
package util.analytics

interface SeldevelClient {
    fun identify(userId: String, properties: Map<String, Any?>)
    fun anonymous()
    fun reset()
}
