/*
 * Tracks whose turn it is in a fixed player order and checks number calls against a pool sized
 * from the grid. A call is accepted only from the current player with an available number. An auto
 * call then moves the turn, while a manual call leaves it until rotateTurnAfterManual is called.
 */
package com.welrario.gangugu.multiplayer.lan

import com.welrario.gangugu.domain.logic.NumberPoolManager

class LanGameSyncManager(
    private val gridSize: Int,
    private val playerIdsInTurnOrder: List<String>,
    initialTurnPlayerId: String? = null
) {

    private val numberPool = NumberPoolManager(gridSize, gridSize)
    private val activePlayerIds = playerIdsInTurnOrder.toMutableList()

    var currentTurnIndex: Int = 0
        private set

    init {
        // A null or unknown starting id falls back to index 0, the first player.
        val providedTurnIndex = initialTurnPlayerId?.let { activePlayerIds.indexOf(it) }
        currentTurnIndex = if (providedTurnIndex != null && providedTurnIndex != -1) {
            providedTurnIndex
        } else {
            0
        }
    }

    /**
     * Falls back to the first active player, or to an empty string when no players remain.
     */
    fun currentPlayerId(): String =
        activePlayerIds.getOrNull(currentTurnIndex) ?: activePlayerIds.firstOrNull().orEmpty()

    /**
     * Compares against the original order, so eliminations never change the result.
     */
    fun matchesPlayerIds(ids: List<String>): Boolean = playerIdsInTurnOrder == ids

    fun isNumberAvailable(number: Int): Boolean = numberPool.isAvailable(number)

    /**
     * Returns whether the call was accepted, plus the next player's id, which is null on
     * rejection.
     */
    fun handleAutoNumberCall(callerId: String, number: Int): Pair<Boolean, String?> {
        if (callerId != currentPlayerId() || !numberPool.isAvailable(number)) {
            return false to null
        }
        numberPool.consume(number)
        return true to advanceTurn()
    }

    fun handleManualNumberCall(callerId: String, number: Int): Boolean {
        if (callerId != currentPlayerId() || !numberPool.isAvailable(number)) {
            return false // Rejected; the turn does not move
        }
        numberPool.consume(number)
        return true // Manual call does not move the turn
    }

    fun rotateTurnAfterManual(): String {
        return advanceTurn()
    }

    fun eliminatePlayer(playerId: String) {
        val indexOfPlayer = activePlayerIds.indexOf(playerId)
        if (indexOfPlayer == -1) return

        activePlayerIds.removeAt(indexOfPlayer)

        if (activePlayerIds.isEmpty()) {
            currentTurnIndex = 0
            return
        }

        // Keep the turn on the same player when someone before them is removed
        if (indexOfPlayer < currentTurnIndex) {
            // For example, with [A, B, C] and the turn on C at index 2, removing A leaves [B, C]
            // and index 1, still C.
            currentTurnIndex -= 1
        }
        // Removing the current player when they were last in the list leaves the index past the
        // end, so the turn wraps to the first player.
        if (currentTurnIndex >= activePlayerIds.size) {
            currentTurnIndex %= activePlayerIds.size
        }
    }

    fun activePlayerCount(): Int = activePlayerIds.size

    private fun advanceTurn(): String {
        if (activePlayerIds.isEmpty()) return ""
        currentTurnIndex = (currentTurnIndex + 1) % activePlayerIds.size
        return currentPlayerId()
    }
}
