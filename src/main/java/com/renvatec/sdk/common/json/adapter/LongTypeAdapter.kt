package com.renvatec.sdk.common.json.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class LongTypeAdapter : TypeAdapter<Long>() {
    private fun parseLong(string: String?): Long {
        if (string == null) return 0L
        val value = string.trim()
        // Text is tried as a double first, so "2.7" gives 2 and "1e3" gives 1000. Values past the
        // Long range clamp to its limits.
        value.toDoubleOrNull()?.let { return it.toLong() }
        return value.toLongOrNull() ?: 0L
    }

    override fun write(out: JsonWriter?, value: Long?) {
        out?.value(value ?: 0L)
    }

    override fun read(jsonReader: JsonReader?): Long {
        if (jsonReader == null) return 0L
        return when (jsonReader.peek()) {
            JsonToken.NULL -> {
                jsonReader.nextNull()
                0L
            }
            JsonToken.NUMBER -> try {
                jsonReader.nextLong()
            } catch (e: Exception) {
                // Not a long: fall back to parsing the number's text
                parseLong(jsonReader.nextString())
            }
            JsonToken.STRING -> parseLong(jsonReader.nextString())
            JsonToken.BOOLEAN -> if (jsonReader.nextBoolean()) 1L else 0L
            else -> {
                // Objects and arrays are skipped whole and read as 0L, so the following fields
                // still parse.
                jsonReader.skipValue()
                0L
            }
        }
    }
}
