/*
 * Serializable page-view payload: a name and string properties, with the version defaulting to 2.
 */
package util.analytics.applicationinsights

import kotlinx.serialization.Serializable

@Serializable internal data class PageViewBaseDataDto(
    public val ver: Int = 2,
    public val name: String,
    public val properties: Map<String, String>
)
