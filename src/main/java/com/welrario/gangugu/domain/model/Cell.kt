/*
 * A board square with its id, number, and mark and highlight flags.
 */
package com.welrario.gangugu.domain.model

data class Cell(
    val id: Int,
    val number: Int,
    val isMarked: Boolean = false,
    val isHighlighted: Boolean = false
)
