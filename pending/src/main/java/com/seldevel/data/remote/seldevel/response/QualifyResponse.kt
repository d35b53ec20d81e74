/*
 * Holds the parsed result of a qualification call, with the two snake_case keys mapped by Json
 * names.
 */
package com.seldevel.data.remote.seldevel.response

import com.seldevel.data.remote.seldevel.response.experience.LossyExperienceResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * experiments and qualificationReason are nullable and may come back null; the other two fields
 * cannot.
 */
@JsonClass(generateAdapter = true)
internal data class QualifyResponse(
    val experiences: List<LossyExperienceResponse>,
    val experiments: List<ExperimentResponse>?,
    @Json(name = "performed_qualification") val performedQualification: Boolean,
    @Json(name = "qualification_reason") val qualificationReason: String?,
)
