/*
 * One grouped count row: a clicked number and its count.
 */
package com.welrario.gangugu.data.dao

data class NumberFrequency(
    val clickedNumber: Int,
    val clickCount: Int
)
