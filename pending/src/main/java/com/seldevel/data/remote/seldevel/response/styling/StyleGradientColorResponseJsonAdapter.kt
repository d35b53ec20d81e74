/*
 * Converts a StyleGradientColorResponse to and from a JSON object with three required keys:
 * colors, startPoint and endPoint. When reading, fromJson matches each key by its position in
 * options and hands the value to a list adapter for colors or a shared string adapter for the two
 * points. It throws if any of the three values is null or missing. toJson writes the three keys in
 * a fixed order through the same adapters.
 */
package com.seldevel.data.remote.seldevel.response.styling

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class StyleGradientColorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<StyleGradientColorResponse>() {
    /**
     * The positions 0, 1 and 2 must match the branches of the when in fromJson, or values land in
     * the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("colors", "startPoint", "endPoint")

    private val listOfStyleColorResponseAdapter: JsonAdapter<List<StyleColorResponse>> = moshi.adapter(Types.newParameterizedType(List::class.java, StyleColorResponse::class.java), emptySet(), "colors")

    /**
     * This single adapter is reused to read and write endPoint as well.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "startPoint")

    override fun toString(): String = "GeneratedJsonAdapter(StyleGradientColorResponse)"
    override fun fromJson(reader: JsonReader): StyleGradientColorResponse {
        reader.beginObject()
        var colors: List<StyleColorResponse>? = null
        var startPoint: String? = null
        var endPoint: String? = null
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> colors = listOfStyleColorResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("colors", "colors", reader)
                1 -> startPoint = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startPoint", "startPoint", reader)
                2 -> endPoint = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endPoint", "endPoint", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are only detected after the whole object has been consumed, so input such
        // as {"colors":[]} fails on startPoint.
        return StyleGradientColorResponse(
            colors = colors ?: throw Util.missingProperty("colors", "colors", reader),
            startPoint = startPoint ?: throw Util.missingProperty("startPoint", "startPoint", reader),
            endPoint = endPoint ?: throw Util.missingProperty("endPoint", "endPoint", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StyleGradientColorResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("colors")
        listOfStyleColorResponseAdapter.toJson(writer, value_.colors)
        writer.name("startPoint")
        stringAdapter.toJson(writer, value_.startPoint)
        writer.name("endPoint")
        stringAdapter.toJson(writer, value_.endPoint)
        writer.endObject()
    }
}
