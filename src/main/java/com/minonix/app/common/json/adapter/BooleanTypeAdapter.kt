/*
 * Converts loosely typed JSON values to a Boolean and writes Booleans back, with null written as
 * false. read branches on the next token's type. Strings, and numbers that are not whole ints, go
 * through parseBoolean. There a numeric value is true only when it equals one, and other text is
 * true only for "true" in any case.
 */
package com.minonix.app.common.json.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * 布尔类型适配器
 */

class BooleanTypeAdapter : TypeAdapter<Boolean>() {

    private fun parseBoolean(string: String?): Boolean {
        if (string == null) return false
        val value = string.trim()

        if (value.toDoubleOrNull() != null) {
            return value.toDouble() == 1.0
        }

        if (value.toLongOrNull() != null) {
            return value.toLong() == 1L
        }

        return value.equals("true", ignoreCase = true)
    }

    override fun write(out: JsonWriter?, value: Boolean?) {
        out?.value(value ?: false)
    }


    override fun read(reader: JsonReader?): Boolean {
        if (reader == null) return false
        return when (reader.peek()) {
            // A null token is consumed and mapped to false, so the result is never null.
            JsonToken.NULL -> reader.nextNull().run { false }
            JsonToken.BOOLEAN -> reader.nextBoolean()
            JsonToken.NUMBER -> {
                try {
                    reader.nextInt() == 1
                } catch (ignored: Exception) {
                    // nextInt throws on a value such as 2.5, and the same token is then read as
                    // text, so parseBoolean("2.5") gives false.
                    parseBoolean(reader.nextString())
                }
            }
            JsonToken.STRING -> {
                parseBoolean(reader.nextString())
            }
            else -> reader.skipValue().run { false }
        }
    }
}
