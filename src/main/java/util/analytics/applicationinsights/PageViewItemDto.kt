/*
 * Serializable item wrapping PageViewDataDto with time, iKey, tags and a default name string.
 */
package util.analytics.applicationinsights

import kotlinx.serialization.Serializable

@Serializable
internal data class PageViewItemDto(
    val name: String = "Microsoft.ApplicationInsights.PageView",
    val time: String,
    val iKey: String,
    val tags: Map<String, String>,
    val data: PageViewDataDto
)
