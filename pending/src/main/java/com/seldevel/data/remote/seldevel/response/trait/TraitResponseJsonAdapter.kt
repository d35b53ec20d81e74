/*
 * Reads and writes a trait as a JSON object with a required string type and an optional config
 * map. fromJson tracks in a bit mask whether the config key appeared. If it did, even with a JSON
 * null, the constructor is called directly. Otherwise the Kotlin default-argument constructor is
 * found by reflection, cached and used, so config takes its default.
 */
package com.seldevel.data.remote.seldevel.response.trait

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class TraitResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TraitResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "config")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")

    /**
     * Built from a parameterized Map<String, Any> type so the map's key and value types reach
     * Moshi; its result may be null.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "config")

    @Volatile
    private var constructorRef: Constructor<TraitResponse>? = null

    /**
     * Capacity 35 is the exact length of the built text: 21 + 13 + 1.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("TraitResponse").append(')') }

    override fun fromJson(reader: JsonReader): TraitResponse {
        var type: String? = null
        var config: Map<String, Any>? = null
        // Bit 1 stays set while config has not been seen; type has no bit because it is required.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                1 -> {
                    // No null check here: a JSON null for config is accepted and still clears the
                    // bit.
                    config = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Example: {"type": "a", "config": null} gives mask 0xfffffffd and the direct call;
        // {"type": "a"} leaves the mask at -1 and takes the else branch.
        if (mask == 0xfffffffd.toInt()) {
            // All parameters present, invoke the constructor directly
            return TraitResponse(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                config = config
            )
        } else {
            // At least one parameter is absent, call the constructor with a mask and defaults
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TraitResponse> = this.constructorRef ?:
                TraitResponse::class.java.getDeclaredConstructor(String::class.java, Map::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // With bit 1 set, the constructor ignores the passed null config and applies its
            // default.
            return localConstructor.newInstance(
                type ?: throw Util.missingProperty("type", "type", reader),
                config,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TraitResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("config")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.config)
        writer.endObject()
    }
}
