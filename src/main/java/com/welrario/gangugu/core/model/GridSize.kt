/*
 * Ties each grid option to its side length, from 5 to 7.
 */
package com.welrario.gangugu.core.model

enum class GridSize(val size: Int) {
    FIVE_X_FIVE(5),
    SIX_X_SIX(6),
    SEVEN_X_SEVEN(7)
}
