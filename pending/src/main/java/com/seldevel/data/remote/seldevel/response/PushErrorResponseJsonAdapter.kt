/*
 * Maps PushErrorResponse to and from a JSON object whose single string field sits under "error".
 * Names outside the options table are skipped with their values, so extra keys from the server do
 * not break parsing.
 */
package com.seldevel.data.remote.seldevel.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PushErrorResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PushErrorResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "error",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "error",
    )

    override fun toString(): String =
        buildString(39) {
            append("GeneratedJsonAdapter(").append("PushErrorResponse)")
        }

    /**
     * The reader must be at the start of an object. The error text must be present and non-null,
     * otherwise unexpectedNull or missingProperty throws; an empty string is accepted as it is.
     */
    override fun fromJson(reader: JsonReader): PushErrorResponse {
        var error: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> error =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PushErrorResponse(
            error = error ?: throw Util.missingProperty("error", "error", reader),
        )
    }

    /**
     * The output always holds the single key "error"; a null object throws rather than writing
     * JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: PushErrorResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("error")
        stringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
