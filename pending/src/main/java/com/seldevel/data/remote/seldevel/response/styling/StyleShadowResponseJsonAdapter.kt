/*
 * Reads and writes a shadow style as a JSON object with keys color, radius, x and y, through a
 * nested color adapter and one double adapter shared by the three numbers. fromJson records in a
 * bit mask which numbers appeared. With all three it calls the constructor directly; otherwise it
 * calls the Kotlin default-argument constructor, found by reflection and cached, so absent numbers
 * take their defaults.
 */
package com.seldevel.data.remote.seldevel.response.styling

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class StyleShadowResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StyleShadowResponse>() {
    /**
     * selectName returns indexes 0 to 3 in this order, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("color", "radius", "x",
        "y")

    private val styleColorResponseAdapter: JsonAdapter<StyleColorResponse> =
        moshi.adapter(StyleColorResponse::class.java, emptySet(), "color")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "radius")

    @Volatile
    private var constructorRef: Constructor<StyleShadowResponse>? = null

    /**
     * Capacity 41 is the built text's exact length: 21 + 19 + 1.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("StyleShadowResponse").append(')') }

    override fun fromJson(reader: JsonReader): StyleShadowResponse {
        var color: StyleColorResponse? = null
        // These start at 0.0 only as placeholders; on the mask path, a value whose bit stays set
        // is replaced by its default.
        var radius: Double? = 0.0
        var x: Double? = 0.0
        var y: Double? = 0.0
        // Bits 1, 2 and 3 stand for radius, x and y, and each stays set until that key is read;
        // color has no bit because it is required.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    color = styleColorResponseAdapter.fromJson(reader)
                    // An explicit JSON null fails here, while a missing color is reported only
                    // after the object ends.
                    if (color == null) {
                        throw Util.unexpectedNull("color", "color", reader)
                    }
                }
                1 -> {
                    radius = doubleAdapter.fromJson(reader)
                    if (radius == null) {
                        throw Util.unexpectedNull("radius", "radius", reader)
                    }
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    x = doubleAdapter.fromJson(reader)
                    if (x == null) {
                        throw Util.unexpectedNull("x", "x", reader)
                    }
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    y = doubleAdapter.fromJson(reader)
                    if (y == null) {
                        throw Util.unexpectedNull("y", "y", reader)
                    }
                    mask = mask and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Example: reading all three numbers clears bits 1 to 3, giving 0xfffffff1; without x, bit
        // 2 stays set, the mask is 0xfffffff5 and the else branch runs.
        if (mask == 0xfffffff1.toInt()) {
            // All parameters present, invoke the constructor directly
            return StyleShadowResponse(
                color = color ?: throw Util.missingProperty("color", "color", reader),
                radius = radius!!,
                x = x!!,
                y = y!!
            )
        } else {
            // At least one parameter is absent, call the constructor with a mask and defaults
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<StyleShadowResponse> = this.constructorRef ?:
                    StyleShadowResponse::class.java
                        .getDeclaredConstructor(StyleColorResponse::class.java, Double::class.javaPrimitiveType,
                            Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // The trailing null fills the default-constructor marker parameter.
            return localConstructor.newInstance(
                color ?: throw Util.missingProperty("color", "color", reader),
                radius,
                x,
                y,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: StyleShadowResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("color")
        styleColorResponseAdapter.toJson(writer, value_.color)
        writer.name("radius")
        doubleAdapter.toJson(writer, value_.radius)
        writer.name("x")
        doubleAdapter.toJson(writer, value_.x)
        writer.name("y")
        doubleAdapter.toJson(writer, value_.y)
        writer.endObject()
    }
}
