/*
 * Lets Room store a string list as one text column, joined by a separator and split back.
 */
package com.welrario.gangugu.data.database

import androidx.room.TypeConverter

/**
 * Type converters for Room database
 */
class Converters {

    private val separator = "|||"

    @TypeConverter
    fun fromStringList(value: List<String>): String {
        return value.joinToString(separator)
    }

    @TypeConverter
    fun toStringList(value: String): List<String> {
        // Blank items are dropped, so ["a", ""] reads back as ["a"].
        return if (value.isBlank()) emptyList()
        else value.split(separator).filter { it.isNotBlank() }
    }
}
