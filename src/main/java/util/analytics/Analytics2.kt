/*
 * Declares a track, page and identify style interface, with suspending calls for identifying and
 * resetting the user.
 */
package util.analytics

interface Analytics2 {

    var collectionEnabled: Boolean

    fun page(
        name: String
    )


    suspend fun identify(properties: Map<String, Any?>)

    suspend fun resetUser()


    fun track(
        event: String,
        properties: Map<String, Any?> = mapOf()
    )
}
