/*
 * Handles performance sync and player board messages and ignores all other types. A sync is
 * converted into the store's row types, applied to the shared room performance store, then
 * persisted and mirrored for its room key. A player board is merged into the view model's map of
 * boards.
 */
package com.welrario.gangugu.presentation.lan

import com.welrario.gangugu.core.model.RoomPerformanceStore
import com.welrario.gangugu.multiplayer.lan.LanMessage
import kotlinx.coroutines.flow.FlowCollector

internal class PerformanceMessageCollector(
    private val viewModel: LanLobbyViewModel
) : FlowCollector<LanMessage> {
    override suspend fun emit(value: LanMessage) {
        if (value is LanMessage.PerformanceSync) {
            // Rows and state rows are mapped one for one in their original order, so an empty list
            // in the message applies an empty list.
            RoomPerformanceStore.applySyncedPerformance(
                value.roomKey,
                value.rows.map {
                    // These arguments are positional, so their order must match the PlayerPerf
                    // constructor exactly.
                    RoomPerformanceStore.PlayerPerf(
                        it.playerName, it.winRate, it.totalMatch, it.bestStreak, it.bestWin,
                        it.babiCoin, it.babiNet, it.rank
                    )
                },
                value.aliasKey,
                value.stateRows.map {
                    RoomPerformanceStore.PlayerPerfStateExport(
                        playerId = it.playerId,
                        playerName = it.playerName,
                        games = it.games,
                        wins = it.wins,
                        totalCoinEarned = it.totalCoinEarned,
                        currentWinStreak = it.currentWinStreak,
                        bestWinStreak = it.bestWinStreak,
                        bestWinFewestMoves = it.bestWinFewestMoves,
                        currentLossStreak = it.currentLossStreak
                    )
                }
            )
            // Persisting and mirroring run only after the synced rows have been applied to the
            // store.
            viewModel.persistRoomPerformance(value.roomKey)
            viewModel.mirrorFavoritePerformanceForLanRoom(value.roomKey)
            return
        }
        if (value is LanMessage.PlayerBoard) {
            // Adding a pair replaces any earlier board for the same player id. For example, a
            // second board for id p1 overwrites the first.
            viewModel._playerBoards.value = viewModel._playerBoards.value +
                (value.playerId to value.numbers)
        }
    }
}
