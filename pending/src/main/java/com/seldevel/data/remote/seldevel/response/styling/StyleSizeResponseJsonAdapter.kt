/*
 * Reads and writes a size as a JSON object with keys width and height, both required doubles read
 * through one shared adapter. Neither has a default, so no mask or reflective constructor is
 * needed: fromJson collects both values and calls the constructor once the object ends.
 */
package com.seldevel.data.remote.seldevel.response.styling

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class StyleSizeResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StyleSizeResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("width", "height")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "width")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("StyleSizeResponse").append(')') }

    override fun fromJson(reader: JsonReader): StyleSizeResponse {
        var width: Double? = null
        var height: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys other than width and height are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    width = doubleAdapter.fromJson(reader)
                    // Rejects an explicit JSON null; an absent key is reported later by
                    // missingProperty.
                    if (width == null) {
                        throw Util.unexpectedNull("width", "width", reader)
                    }
                }
                1 -> {
                    height = doubleAdapter.fromJson(reader)
                    if (height == null) {
                        throw Util.unexpectedNull("height", "height", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Example: {"width": 2.0} reads width, leaves height null, and throws for the missing
        // height after endObject.
        return StyleSizeResponse(
            width = width ?: throw Util.missingProperty("width", "width", reader),
            height = height ?: throw Util.missingProperty("height", "height",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StyleSizeResponse?) {
        // Null is refused; otherwise both fields are written, width first.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("width")
        doubleAdapter.toJson(writer, value_.width)
        writer.name("height")
        doubleAdapter.toJson(writer, value_.height)
        writer.endObject()
    }
}
