/*
 * Serializable event record: a timestamp, a key, string tags and an EventDataDto payload, under a
 * fixed default name.
 */
package util.analytics.applicationinsights

import kotlinx.serialization.Serializable

@Serializable internal data class EventItemDto(
    public val name: String = "Microsoft.ApplicationInsights.Event",
    public val time: String,
    public val iKey: String,
    public val tags: Map<String, String>,
    public val data: EventDataDto
) {
    public companion object {
        /**
         * Seven fractional-second digits; the quoted Z is literal text, not a converted zone.
         */
        public const val TIME_FORMAT: String = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'"
    }
}
