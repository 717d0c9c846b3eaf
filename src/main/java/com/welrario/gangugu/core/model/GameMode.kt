/*
 * Names the three modes a match can use; GameState defaults to NORMAL.
 */
package com.welrario.gangugu.core.model

enum class GameMode {
    FAST,
    NORMAL,
    STRATEGIC
}
