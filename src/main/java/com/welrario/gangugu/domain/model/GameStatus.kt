/*
 * Lists four room states: WAITING, FILLING, PLAYING and FINISHED.
 */
package com.welrario.gangugu.domain.model

enum class GameStatus {
    WAITING, FILLING, PLAYING, FINISHED
}
