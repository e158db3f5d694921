/*
 * Gson adapter that reads loosely typed JSON into a Boolean. Real booleans pass through as they
 * are. Numbers and numeric strings count as true only when they equal exactly 1, and other strings
 * only when they read "true" in any case. Null or unsupported values become false, and writing
 * emits false for a null.
 */
package com.renvatec.sdk.common.json.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class BooleanTypeAdapter : TypeAdapter<Boolean>() {
    private fun parseBoolean(string: String?): Boolean {
        if (string == null) return false
        val value = string.trim()
        // Numeric text is judged by value, so "1.0" is true but "2" and "1.5" are false.
        value.toDoubleOrNull()?.let { return it == 1.0 }
        value.toLongOrNull()?.let { return it == 1L }
        return value.equals("true", ignoreCase = true)
    }

    override fun write(out: JsonWriter?, value: Boolean?) {
        out?.value(value ?: false)
    }

    override fun read(jsonReader: JsonReader?): Boolean {
        if (jsonReader == null) return false
        return when (jsonReader.peek()) {
            JsonToken.NULL -> {
                jsonReader.nextNull()
                false
            }
            JsonToken.BOOLEAN -> jsonReader.nextBoolean()
            JsonToken.NUMBER -> try {
                // A value such as 1.5 makes nextInt throw and is reread as text, where
                // parseBoolean finds it unequal to 1.0.
                jsonReader.nextInt() == 1
            } catch (e: Exception) {
                // Not an int: fall back to parsing the number's text
                parseBoolean(jsonReader.nextString())
            }
            JsonToken.STRING -> parseBoolean(jsonReader.nextString())
            else -> {
                // Arrays and objects are consumed whole so the reader stays aligned.
                jsonReader.skipValue()
                false
            }
        }
    }
}
