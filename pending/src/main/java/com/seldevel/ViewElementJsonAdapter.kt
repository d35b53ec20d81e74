/*
 * Converts ViewElement objects to and from JSON objects through Moshi. Each per-type adapter is
 * requested from the Moshi instance once, at construction, and reused for every call. Nested
 * children are handled by the adapter Moshi returns for List<ViewElement>. fromJson gathers field
 * values into locals, then builds the element with the plain constructor when "id" was read, or
 * with Kotlin's reflected defaults constructor when it was not. That constructor is cached in a
 * volatile field. toJson writes all nine properties in a fixed order.
 */
package com.seldevel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.UUID

// Generated code from Moshi Kotlin codegen.
internal class ViewElementJsonAdapter(moshi: Moshi) : JsonAdapter<ViewElement>() {

    /**
     * The selectName index of each name is its position here, so the numbering must stay in step
     * with the branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "x",
        "y",
        "width",
        "height",
        "type",
        "displayName",
        "selector",
        "children"
    )

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(
        UUID::class.java,
        emptySet(),
        "id"
    )

    /**
     * The primitive int class is requested, and this one adapter serves x, y, width and height.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "x")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "type"
    )

    /**
     * Same Java class as stringAdapter, but typed nullable, so a JSON null becomes Kotlin null
     * instead of an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "displayName"
    )

    private val nullableElementSelectorAdapter: JsonAdapter<ElementSelector?> = moshi.adapter(
        ElementSelector::class.java,
        emptySet(),
        "selector"
    )

    /**
     * The element type is ViewElement itself, so decoding children recurses to any depth the JSON
     * nests.
     */
    private val nullableListOfViewElementAdapter: JsonAdapter<List<ViewElement>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ViewElement::class.java),
            emptySet(),
            "children"
        )

    /**
     * Concurrent first calls may each run the reflective lookup, and either result is then stored;
     * a later read sees a complete reference because the field is volatile.
     */
    @Volatile
    private var constructorRef: Constructor<ViewElement>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(")
        append("ViewElement")
        append(')')
    }

    override fun fromJson(reader: JsonReader): ViewElement {
        var id: UUID? = null
        var x: Int? = null
        var y: Int? = null
        var width: Int? = null
        var height: Int? = null
        var type: String? = null
        var displayName: String? = null
        var selector: ElementSelector? = null
        var children: List<ViewElement>? = null
        // bit 0 is cleared once "id" is read; otherwise the defaults constructor supplies it
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A name not in options yields -1. A repeated name simply overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown properties are skipped with their values, so extra JSON keys never
                    // cause an error.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A present but null "id" throws, while an absent "id" leaves bit 0 of mask
                    // set so a default is used.
                    id = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id", "id", reader
                    )
                    // 0xfffffffe is -2, so after this line mask is -2 exactly when "id" was read.
                    mask = mask and 0xfffffffe.toInt()
                }

                // An explicit null for a required int throws unexpectedNull, and an absent key
                // throws missingProperty after the loop.
                1 -> x = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "x", "x", reader
                )

                2 -> y = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "y", "y", reader
                )

                3 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "width", "width", reader
                )

                4 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "height", "height", reader
                )

                5 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type", "type", reader
                )

                6 -> {
                    // The three nullable fields may be absent or null, and either way they stay
                    // null.
                    displayName = nullableStringAdapter.fromJson(reader)
                }

                7 -> {
                    selector = nullableElementSelectorAdapter.fromJson(reader)
                }

                8 -> {
                    children = nullableListOfViewElementAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // -2 means every defaultable parameter, here only id, was supplied, so the defaults
        // constructor is not needed.
        if (mask == -2) {
            // The cast cannot fail, because bit 0 is cleared only after a non-null id was
            // assigned.
            val localId = id as UUID
            val localX = x ?: throw Util.missingProperty("x", "x", reader)
            val localY = y ?: throw Util.missingProperty("y", "y", reader)
            val localWidth = width ?: throw Util.missingProperty("width", "width", reader)
            val localHeight = height ?: throw Util.missingProperty("height", "height", reader)
            val localType = type ?: throw Util.missingProperty("type", "type", reader)
            return ViewElement(
                id = localId,
                x = localX,
                y = localY,
                width = localWidth,
                height = localHeight,
                type = localType,
                displayName = displayName,
                selector = selector,
                children = children
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // Kotlin's defaults constructor takes the nine properties, then an int bitmask of
                // which ones to default, then a DefaultConstructorMarker slot.
                localConstructor = ViewElement::class.java.getDeclaredConstructor(
                    UUID::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    ElementSelector::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructor
            }
            // Required fields are still checked here, because only id has a default.
            val localX = x ?: throw Util.missingProperty("x", "x", reader)
            val localY = y ?: throw Util.missingProperty("y", "y", reader)
            val localWidth = width ?: throw Util.missingProperty("width", "width", reader)
            val localHeight = height ?: throw Util.missingProperty("height", "height", reader)
            // Passing mask with bit 0 set makes the constructor ignore the null id and compute its
            // default value. The trailing null fills the marker slot.
            return localConstructor.newInstance(
                id,
                localX,
                localY,
                localWidth,
                localHeight,
                type ?: throw Util.missingProperty("type", "type", reader),
                displayName,
                selector,
                children,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ViewElement?) {
        if (value_ == null) {
            // A null element is rejected here; callers needing nulls must wrap this adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in " +
                    ".nullSafe() to write nullable values.")
        }
        // Every property name is written, including the nullable ones, whose values go through the
        // nullable adapters.
        writer.beginObject()
        writer.name("id")
        uUIDAdapter.toJson(writer, value_.id)
        writer.name("x")
        intAdapter.toJson(writer, value_.x)
        writer.name("y")
        intAdapter.toJson(writer, value_.y)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("displayName")
        nullableStringAdapter.toJson(writer, value_.displayName)
        writer.name("selector")
        nullableElementSelectorAdapter.toJson(writer, value_.selector)
        writer.name("children")
        nullableListOfViewElementAdapter.toJson(writer, value_.children)
        writer.endObject()
    }
}
