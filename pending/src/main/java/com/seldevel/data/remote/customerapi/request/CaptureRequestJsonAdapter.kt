/*
 * Converts CaptureRequest to and from a JSON object with seven keys, handing each value to an
 * adapter Moshi supplies for its type. fromJson walks the object in any key order, collects values
 * into nullable locals, and builds the request only after the object is closed. That order lets a
 * required key that never appeared be reported as missing rather than defaulted. toJson names all
 * seven keys in one fixed order, and the adapters are looked up once at construction and reused
 * for every call.
 */
package com.seldevel.data.remote.customerapi.request

import com.seldevel.ViewElement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date
import java.util.UUID

internal class CaptureRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CaptureRequest>() {
    /**
     * The order of keys here fixes the indices selectName returns, so the when branches 0 to 6 in
     * fromJson must follow the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "appId", "displayName", "screenshotImageUrl",
            "layout", "metadata", "timestamp")

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "id")

    /**
     * Shared by appId and displayName; the field name passed to the lookup only labels Moshi's
     * error reporting.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appId")

    /**
     * Same String lookup as stringAdapter, but its result is kept without a null check, so JSON
     * null for screenshotImageUrl is accepted.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "screenshotImageUrl")

    private val viewElementAdapter: JsonAdapter<ViewElement> = moshi.adapter(ViewElement::class.java, emptySet(), "layout")

    private val captureMetadataRequestAdapter: JsonAdapter<CaptureMetadataRequest> = moshi.adapter(CaptureMetadataRequest::class.java, emptySet(), "metadata")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "timestamp")

    override fun toString(): String = "GeneratedJsonAdapter(CaptureRequest)"

    override fun fromJson(reader: JsonReader): CaptureRequest {
        reader.beginObject()
        var id: UUID? = null
        var appId: String? = null
        var displayName: String? = null
        var screenshotImageUrl: String? = null
        var layout: ViewElement? = null
        var metadata: CaptureMetadataRequest? = null
        var timestamp: Date? = null
        // A key that appears twice keeps its last value, since each branch simply reassigns its
        // local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // JSON null for a required field fails at once with a JsonDataException naming the
                // key and reader path.
                0 ->
                    id = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 ->
                    appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appId", reader)
                2 ->
                    displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
                            "displayName", reader)
                // An absent key and an explicit null both leave this local null, and the
                // constructor accepts that.
                3 ->
                    screenshotImageUrl = nullableStringAdapter.fromJson(reader)
                4 ->
                    layout = viewElementAdapter.fromJson(reader) ?: throw Util.unexpectedNull("layout", "layout",
                            reader)
                5 ->
                    metadata = captureMetadataRequestAdapter.fromJson(reader) ?: throw Util.unexpectedNull("metadata",
                            "metadata", reader)
                6 ->
                    timestamp = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp",
                            reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both name and value are consumed so the next hasNext sees the following key;
                    // unknown keys are otherwise ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required local still null here means its key never appeared; e.g. an object with only
        // id and appId fails on displayName, the first missing one checked.
        return CaptureRequest(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
                displayName = displayName ?: throw Util.missingProperty("displayName", "displayName", reader),
                screenshotImageUrl = screenshotImageUrl,
                layout = layout ?: throw Util.missingProperty("layout", "layout", reader),
                metadata = metadata ?: throw Util.missingProperty("metadata", "metadata", reader),
                timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CaptureRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        uUIDAdapter.toJson(writer, value_.id)
        writer.name("appId")
        stringAdapter.toJson(writer, value_.appId)
        writer.name("displayName")
        stringAdapter.toJson(writer, value_.displayName)
        writer.name("screenshotImageUrl")
        nullableStringAdapter.toJson(writer, value_.screenshotImageUrl)
        writer.name("layout")
        viewElementAdapter.toJson(writer, value_.layout)
        writer.name("metadata")
        captureMetadataRequestAdapter.toJson(writer, value_.metadata)
        writer.name("timestamp")
        dateAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }
}
