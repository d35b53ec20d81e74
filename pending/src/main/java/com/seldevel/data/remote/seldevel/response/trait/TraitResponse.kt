/*
 * Holds a trait's required type and an optional config map, null by default.
 */
package com.seldevel.data.remote.seldevel.response.trait

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TraitResponse(
    val type: String,
    val config: Map<String, Any>? = null
)
