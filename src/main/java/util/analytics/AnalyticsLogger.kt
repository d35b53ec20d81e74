/*
 * Declares a string-keyed sink that receives screen views, events and user properties.
 */
package util.analytics

interface AnalyticsLogger {

    fun logScreenView(name: String)

    fun logEvent(name: String, parameters: Map<String, Any?>? = null)

    fun setUserProperty(name: String, value: String)

    var collectionEnabled: Boolean
}
