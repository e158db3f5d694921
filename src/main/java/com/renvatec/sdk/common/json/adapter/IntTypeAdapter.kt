/*
 * Gson adapter that reads loosely typed JSON into an Int, coercing numbers, numeric strings and
 * booleans, and turning null or unsupported values into 0. Writing emits the value, or 0 for a
 * null.
 */
package com.renvatec.sdk.common.json.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class IntTypeAdapter : TypeAdapter<Int>() {
    private fun parseInt(string: String?): Int {
        if (string == null) return 0
        val value = string.trim()
        // Double is tried first so "3.7" truncates to 3; out-of-range values clamp, so "1e10"
        // gives 2147483647.
        value.toDoubleOrNull()?.let { return it.toInt() }
        value.toLongOrNull()?.let { return it.toInt() }
        return 0
    }

    override fun write(out: JsonWriter?, value: Int?) {
        out?.value(value ?: 0)
    }

    override fun read(jsonReader: JsonReader?): Int {
        if (jsonReader == null) return 0
        return when (jsonReader.peek()) {
            JsonToken.NULL -> {
                jsonReader.nextNull()
                0
            }
            JsonToken.NUMBER -> try {
                // A value such as 2.5 makes nextInt throw, and the catch then rereads the same
                // token as text, giving 2.
                jsonReader.nextInt()
            } catch (e: Exception) {
                // Not an int: fall back to parsing the number's text
                parseInt(jsonReader.nextString())
            }
            JsonToken.STRING -> parseInt(jsonReader.nextString())
            JsonToken.BOOLEAN -> if (jsonReader.nextBoolean()) 1 else 0
            else -> {
                // Arrays and objects are consumed whole so the reader stays aligned on the next
                // value.
                jsonReader.skipValue()
                0
            }
        }
    }
}
