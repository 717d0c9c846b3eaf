package com.welrario.gangugu.multiplayer.lan

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Egyszerű hold osztály a LAN szoba állapothoz.
 */
class LanRoomStateHolder(initial: LanRoomState) {
    /**
     * Outside code gets the read-only view from asStateFlow, so every change goes through update.
     */
    private val _state = MutableStateFlow(initial)
    val state: StateFlow<LanRoomState> = _state.asStateFlow()
    /**
     * The reducer runs on the current value and its result replaces it. The host's socket threads
     * and the main thread both update the room, so the read and the write are one atomic step (the
     * reducer may run again if another update lands in between).
     */
    fun update(reducer: (LanRoomState) -> LanRoomState) {
        _state.update(reducer)
    }
}
