/*
 * Reads and writes InsetsRequest as a JSON object with left, right, top and bottom, all through
 * one Int adapter. fromJson accepts the keys in any order and ignores unknown ones, then builds
 * the request only after the object closes, so each absent or null edge is an error. toJson writes
 * the four keys in that fixed order.
 */
package com.seldevel.data.remote.customerapi.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class InsetsRequestJsonAdapter(moshi: Moshi) : JsonAdapter<InsetsRequest>() {
    /**
     * The indices 0 to 3 that selectName returns follow this order, matching the when branches
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("left", "right", "top", "bottom")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "left")

    override fun toString(): String = "GeneratedJsonAdapter(InsetsRequest)"

    override fun fromJson(reader: JsonReader): InsetsRequest {
        reader.beginObject()
        var left: Int? = null
        var right: Int? = null
        var top: Int? = null
        var bottom: Int? = null
        // A repeated key overwrites its earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Null for an edge is rejected; no default of zero is used.
                0 ->
                    left = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("left", "left", reader)
                1 ->
                    right = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("right", "right", reader)
                2 ->
                    top = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("top", "top", reader)
                3 ->
                    bottom = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottom", "bottom", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // E.g. {"left":0,"right":0,"top":8} reaches here with bottom still null and fails as
        // missing bottom.
        return InsetsRequest(
                left = left ?: throw Util.missingProperty("left", "left", reader),
                right = right ?: throw Util.missingProperty("right", "right", reader),
                top = top ?: throw Util.missingProperty("top", "top", reader),
                bottom = bottom ?: throw Util.missingProperty("bottom", "bottom", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: InsetsRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("left")
        intAdapter.toJson(writer, value_.left)
        writer.name("right")
        intAdapter.toJson(writer, value_.right)
        writer.name("top")
        intAdapter.toJson(writer, value_.top)
        writer.name("bottom")
        intAdapter.toJson(writer, value_.bottom)
        writer.endObject()
    }
}
