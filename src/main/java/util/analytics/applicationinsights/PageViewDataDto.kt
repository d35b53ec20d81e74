/*
 * Serializable envelope pairing PageViewBaseDataDto with a default baseType string.
 */
package util.analytics.applicationinsights

import kotlinx.serialization.Serializable

@Serializable
internal data class PageViewDataDto(
    val baseType: String = "PageViewData",
    val baseData: PageViewBaseDataDto
)
