/*
 * Reads and writes HealthCheckResponse as a JSON object holding one boolean under the key "ok",
 * handing the value itself to Moshi's Boolean adapter. Any other keys in the input are skipped
 * along with their values.
 */
package com.seldevel.data.remote.seldevel.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class HealthCheckResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<HealthCheckResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "ok",
    )

    override fun toString(): String =
        buildString(41) {
            append("GeneratedJsonAdapter(").append("HealthCheckResponse)")
        }

    /**
     * The reader must be at the start of an object. "ok": null throws unexpectedNull at once, and
     * a missing "ok" throws missingProperty after the object closes; if the key appears twice, the
     * last value wins.
     */
    override fun fromJson(reader: JsonReader): HealthCheckResponse {
        var ok: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> ok =
                    booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HealthCheckResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        )
    }

    /**
     * Output is exactly {"ok":true} or {"ok":false}; a null object throws rather than writing
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: HealthCheckResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.endObject()
    }
}
