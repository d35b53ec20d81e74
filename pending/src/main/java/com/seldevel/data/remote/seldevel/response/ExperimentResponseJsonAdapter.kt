/*
 * Converts ExperimentResponse to and from a JSON object with snake_case keys, using Moshi's
 * streaming reader and writer. The options table fixes the index order that fromJson switches on.
 * Two delegate adapters, one for strings and one for UUIDs, decode and encode each field value.
 * Reading fills nullable locals and builds the object only after the closing brace, so keys may
 * arrive in any order.
 */
package com.seldevel.data.remote.seldevel.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.UUID

internal class ExperimentResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ExperimentResponse>() {
    /**
     * selectName returns the position of the matched key in this list, so the when cases 0 to 4 in
     * fromJson must keep this order; a key not listed gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "group",
        "experiment_id",
        "experience_id",
        "goal_id",
        "content_type",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "group",
    )

    /**
     * One instance serves both experiment_id and experience_id.
     */
    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(
        UUID::class.java,
        emptySet(),
        "experimentId",
    )

    override fun toString(): String =
        buildString(40) {
            append("GeneratedJsonAdapter(").append("ExperimentResponse)")
        }

    override fun fromJson(reader: JsonReader): ExperimentResponse {
        var group: String? = null
        var experimentId: UUID? = null
        var experienceId: UUID? = null
        var goalId: String? = null
        var contentType: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any field throws at once, naming both the Kotlin
                // property and the JSON key; a repeated key just overwrites the earlier value.
                0 -> group =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("group", "group", reader)
                1 -> experimentId =
                    uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("experimentId", "experiment_id", reader)
                2 -> experienceId =
                    uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("experienceId", "experience_id", reader)
                3 -> goalId =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goalId", "goal_id", reader)
                4 -> contentType =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentType", "content_type", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the input leaves its local null and throws missingProperty. Arguments
        // are checked in the order written, so a body holding only group and experiment_id fails
        // on experience_id.
        return ExperimentResponse(
            group = group ?: throw Util.missingProperty("group", "group", reader),
            experimentId = experimentId ?: throw Util.missingProperty("experimentId", "experiment_id", reader),
            experienceId = experienceId ?: throw Util.missingProperty("experienceId", "experience_id", reader),
            goalId = goalId ?: throw Util.missingProperty("goalId", "goal_id", reader),
            contentType = contentType ?: throw Util.missingProperty("contentType", "content_type", reader),
        )
    }

    /**
     * Writes all five keys in a fixed order regardless of the input order they were read in; a
     * null object throws instead of writing JSON null, so callers that need nulls must wrap this
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ExperimentResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("group")
        stringAdapter.toJson(writer, value_.group)
        writer.name("experiment_id")
        uUIDAdapter.toJson(writer, value_.experimentId)
        writer.name("experience_id")
        uUIDAdapter.toJson(writer, value_.experienceId)
        writer.name("goal_id")
        stringAdapter.toJson(writer, value_.goalId)
        writer.name("content_type")
        stringAdapter.toJson(writer, value_.contentType)
        writer.endObject()
    }
}
