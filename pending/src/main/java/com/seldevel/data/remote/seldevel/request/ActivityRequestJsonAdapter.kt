/*
 * Converts ActivityRequest to and from JSON with Moshi, mapping snake_case keys to the
 * constructor's parameters. fromJson reads keys in any order into locals and records, in a
 * bitmask, which defaulted parameters it saw. It then calls the constructor directly or falls back
 * to a cached reflective defaults constructor, and sets source afterwards. toJson writes all ten
 * keys in a fixed order. The cached constructor is the only state kept between calls.
 */
package com.seldevel.data.remote.seldevel.request

import com.seldevel.data.MoshiConfiguration
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date
import java.util.UUID

public class ActivityRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ActivityRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("request_id", "events",
      "profile_update", "user_id", "account_id", "app_id", "session_id", "group_id",
      "group_update", "source")

  /**
   * Shared by request_id and session_id; the trailing name only labels this adapter in Moshi's
   * error messages.
   */
  private val uuidAdapter: JsonAdapter<UUID> = moshi.adapter<UUID>(UUID::class.java, emptySet(),
      "requestId")

  private val eventsAdapter: JsonAdapter<List<EventRequest>?> =
      moshi.adapter<List<EventRequest>?>(Types.newParameterizedType(List::class.java,
      EventRequest::class.java), emptySet(), "events")

  /**
   * Reused for group_update as well, so both maps decode with the same String-to-Any typing.
   */
  private val profileUpdateAdapter: JsonAdapter<MutableMap<String, Any>?> =
      moshi.adapter<MutableMap<String, Any>?>(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "profileUpdate")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "userId")

  /**
   * Looked up with the SerializeNull qualifier, so group_id goes through whatever adapter is
   * registered for that annotation rather than through stringAdapter.
   */
  private val groupIdAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      setOf(MoshiConfiguration.SerializeNull()), "groupId")

  /**
   * Lazily filled on the first fromJson that lacks a defaulted key. Concurrent first calls may
   * each look it up, but they store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ActivityRequest>? = null

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ActivityRequest").append(')') }

  public override fun fromJson(reader: JsonReader): ActivityRequest {
    var requestId: UUID? = null
    var events: List<EventRequest>? = null
    var profileUpdate: MutableMap<String, Any>? = null
    var userId: String? = null
    var accountId: String? = null
    var appId: String? = null
    var sessionId: UUID? = null
    var groupId: String? = null
    var groupUpdate: MutableMap<String, Any>? = null
    var source: String? = null
    // Starts with every bit set; bits 0, 1, 2, 7 and 8 are cleared when request_id, events,
    // profile_update, group_id or group_update is read. A set bit tells the defaults constructor
    // to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
            // An explicit JSON null fails here, whereas events and profile_update accept null.
            requestId = uuidAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestId",
                "request_id", reader)
                mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
            events = eventsAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
            profileUpdate = profileUpdateAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
            // Parameters without defaults are not tracked in the mask; their absence is caught
            // after the loop by missingProperty.
            userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                "user_id", reader)
        }
        4 -> {
            accountId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accountId",
                "account_id", reader)
        }
        5 -> {
            appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "app_id",
                reader)
        }
        6 -> {
            sessionId = uuidAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
                "session_id", reader)
        }
        7 -> {
            groupId = groupIdAdapter.fromJson(reader)
                mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
            groupUpdate = profileUpdateAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
            source = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source", "source",
                reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe78 is -1 with exactly bits 0, 1, 2, 7 and 8 cleared. For example, if events is
    // absent, bit 1 stays set, the mask is 0xfffffe7a, and the reflective path runs so events
    // takes its default.
    if (mask0 == 0xfffffe78.toInt()) {
      // All parameters with defaults are present.
      return ActivityRequest(
          requestId = requestId as UUID,
          events = events,
          profileUpdate = profileUpdate,
          userId = userId ?: throw Util.missingProperty("userId", "user_id", reader),
          accountId = accountId ?: throw Util.missingProperty("accountId", "account_id", reader),
          appId = appId ?: throw Util.missingProperty("appId", "app_id", reader),
          sessionId = sessionId ?: throw Util.missingProperty("sessionId", "session_id", reader),
          groupId = groupId,
          groupUpdate = groupUpdate
      ).apply {
          // source is not a constructor parameter; the property keeps its initial value unless the
          // key was present.
          this.source = source ?: this.source
      }
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ActivityRequest> = this.constructorRef ?:
          ActivityRequest::class.java.getDeclaredConstructor(UUID::class.java, List::class.java,
          Map::class.java, String::class.java, String::class.java, String::class.java,
          UUID::class.java, String::class.java, Map::class.java, Date::class.java, String::class.java,
          Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Arguments must match the getDeclaredConstructor order exactly. The two nulls fill the Date
      // and String parameters, whose mask bits 9 and 10 stay set, so the constructor substitutes
      // their defaults. The trailing null fills the marker parameter.
      return localConstructor.newInstance(
          requestId,
          events,
          profileUpdate,
          userId ?: throw Util.missingProperty("userId", "user_id", reader),
          accountId ?: throw Util.missingProperty("accountId", "account_id", reader),
          appId ?: throw Util.missingProperty("appId", "app_id", reader),
          sessionId ?: throw Util.missingProperty("sessionId", "session_id", reader),
          groupId,
          groupUpdate,
          null,
          null,
          mask0,
          null
      ).apply {
          this.source = source ?: this.source
      }
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ActivityRequest?) {
    if (value_ == null) {
      // Only a non-null request can be written; callers needing null output must wrap the adapter.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in declaration order regardless of the order fromJson accepted them in.
    writer.beginObject()
    writer.name("request_id")
    uuidAdapter.toJson(writer, value_.requestId)
    writer.name("events")
    eventsAdapter.toJson(writer, value_.events)
    writer.name("profile_update")
    profileUpdateAdapter.toJson(writer, value_.profileUpdate)
    writer.name("user_id")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("account_id")
    stringAdapter.toJson(writer, value_.accountId)
    writer.name("app_id")
    stringAdapter.toJson(writer, value_.appId)
    writer.name("session_id")
    uuidAdapter.toJson(writer, value_.sessionId)
    writer.name("group_id")
    groupIdAdapter.toJson(writer, value_.groupId)
    writer.name("group_update")
    profileUpdateAdapter.toJson(writer, value_.groupUpdate)
    writer.name("source")
    stringAdapter.toJson(writer, value_.source)
    writer.endObject()
  }
}
