package util.analytics.applicationinsights

import kotlinx.serialization.Serializable

/**
 * The data part of an Application Insights event item; the defaults are sent only with
 * encodeDefaults enabled.
 */
@Serializable
internal data class EventDataDto(
    val baseType: String = "EventData",
    val baseData: EventBaseDataDto
)

/**
 * The event name and its properties, all as strings.
 */
@Serializable
internal data class EventBaseDataDto(
    val ver: Int = 2,
    val name: String,
    val properties: Map<String, String>
)
