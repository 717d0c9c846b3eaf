package com.welrario.gangugu.presentation.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.core.model.FavoriteGroupsManager
import com.welrario.gangugu.core.model.RoomPerformanceLocalStore
import com.welrario.gangugu.core.model.RoomPerformanceStore
import com.welrario.gangugu.core.sound.SoundController
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.multiplayer.lan.LanClientManager
import com.welrario.gangugu.multiplayer.lan.LanHostManager
import com.welrario.gangugu.multiplayer.lan.LanMessage
import com.welrario.gangugu.multiplayer.lan.LanPlayer
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.welrario.gangugu.multiplayer.lan.PerformanceRow
import com.welrario.gangugu.multiplayer.lan.PerformanceStateRow
import com.welrario.gangugu.multiplayer.lan.RankEntry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the LAN lobby: multiplayer economy (post-game ad claims and
 * economy reports) and room performance syncing between host, clients and
 * favorite groups.
 */
class LanLobbyViewModel(
    private val walletService: WalletService,
    private val economyLocalStore: EconomyLocalStore,
    val roomPerformanceLocalStore: RoomPerformanceLocalStore,
    private val soundController: SoundController
) : ViewModel() {
    private var isHost = false

    private val hostManager    = LanHostManager()
    private val clientManager  = LanClientManager()

    private val _roomState     = MutableStateFlow<LanRoomState?>(null)
    val roomState: StateFlow<LanRoomState?> = _roomState
    private val _localPlayerId = MutableStateFlow<String?>(null)
    private val _playerBoards  = MutableStateFlow<Map<String, List<Int>>>(emptyMap())

    private val _multiplayerEconomy = MutableStateFlow(MultiplayerEconomyState())

    // Host-only: players already eliminated in the current match.
    private val eliminatedPlayers = mutableSetOf<String>()

    // Host-only: economy reports collected for the current match, playerId -> earned.
    private val pendingEconomyReports = mutableMapOf<String, Long>()

    fun claimMultiplayerPostGameAd() {
        val offer = _multiplayerEconomy.value.postGameAdOffer ?: return
        if (_multiplayerEconomy.value.postGameAdClaimed) return
        viewModelScope.launch {
            val userKey = walletService.currentUserKey()
            val allowed = economyLocalStore.tryConsumeDailyCount(userKey, "multi_post_game_ad", 10)
            if (!allowed) {
                // Daily cap reached: keep the offer with a notice and mark it claimed.
                _multiplayerEconomy.value = _multiplayerEconomy.value.copy(
                    postGameAdOffer   = offer.copy(offer.coins, "Daily ad limit reached"),
                    postGameAdClaimed = true
                )
                return@launch
            }
            // Booster bonus added on top of the offer's coins.
            val itemCount = economyLocalStore.consumeEveryThirdBooster(userKey, "multi_post_game_ad_booster")
            val baseAdCoins = offer.coins
            val awarded = itemCount.toLong() + baseAdCoins

            walletService.updateBalance(
                reason = WalletChangeReason.AD_REWARD,
                amount = awarded
            )

            soundController.playRewardCombo()

            _multiplayerEconomy.value = _multiplayerEconomy.value.copy(
                postGameAdClaimed = true,
                postGameAdTotal   = awarded
            )
        }
    }

    fun resetMultiplayerEconomyReports() {
        pendingEconomyReports.clear()
    }

    private fun reportMultiplayerEconomy(earned: Long) {
        val playerId = _localPlayerId.value ?: return
        if (isHost) {
            // The host records its own report directly.
            pendingEconomyReports[playerId] = earned
            return
        }
        viewModelScope.launch {
            clientManager.send(LanMessage.EconomyReport(playerId, earned))
        }
    }

    /** Host stores an economy report received from a client. */
    private fun handleEconomyReport(msg: LanMessage.EconomyReport) {
        if (!isHost) return
        pendingEconomyReports[msg.playerId] = msg.earned
    }

    /** Stores a player's board numbers; the host also relays it to everyone. */
    private suspend fun handlePlayerBoard(msg: LanMessage.PlayerBoard) {
        _playerBoards.value = _playerBoards.value.toMutableMap().also { map ->
            map[msg.playerId] = msg.numbers
        }
        if (isHost) {
            hostManager.broadcast(msg)
        }
    }

    // Loads persisted performance only when nothing is in memory for the key yet.
    private fun restoreRoomPerformance(perfKey: String) {
        if (RoomPerformanceStore.getPerformance(perfKey).isNotEmpty() ||
            RoomPerformanceStore.getStateRows(perfKey).isNotEmpty()) return
        viewModelScope.launch {
            val (perf, states) = roomPerformanceLocalStore.load(perfKey)
            if (perf.isNotEmpty() || states.isNotEmpty()) {
                RoomPerformanceStore.applySyncedPerformance(perfKey, perf, perfKey, states)
            }
        }
    }

    fun persistRoomPerformance(roomKey: String) {
        viewModelScope.launch {
            roomPerformanceLocalStore.save(
                roomKey,
                RoomPerformanceStore.getPerformance(roomKey),
                RoomPerformanceStore.getStateRows(roomKey)
            )
        }
    }

    private fun mirrorPerformanceToAlias(sourceKey: String, aliasKey: String) {
        if (aliasKey == sourceKey) return
        val rows = RoomPerformanceStore.getPerformance(sourceKey)
        val states = RoomPerformanceStore.getStateRows(sourceKey)
        if (rows.isEmpty() && states.isEmpty()) return
        RoomPerformanceStore.applySyncedPerformance(sourceKey, rows, aliasKey, states)
        persistRoomPerformance(aliasKey)
    }

    fun mirrorFavoritePerformanceForLanRoom(sourceKey: String) {
        val favoriteRoomIds = FavoriteGroupsManager.favorites.value
            .asSequence()
            .map { it.id }
            .filter { it == sourceKey }
            .distinct()
            .toList()
        favoriteRoomIds.forEach { favoriteId ->
            mirrorPerformanceToAlias(sourceKey, favoriteId)
        }
    }

    fun mirrorCurrentRoomPerformanceToFavorite(aliasKey: String) {
        val room = roomState.value ?: return
        val sourceKey = room.performanceKey.ifBlank { "lan_${room.roomId}" }
        mirrorPerformanceToAlias(sourceKey, aliasKey)
    }

    fun syncRoomPerformanceIfHost(
        performanceKey: String,
        players: List<LanPlayer>,
        rankings: List<RankEntry>,
        remainingMoves: Int,
        winnerId: String?
    ) {
        if (!isHost) return
        val key = performanceKey.ifBlank { "lan_unknown" }

        val rankMap = rankings.associateBy({ it.playerId }, { it.rank })
        RoomPerformanceStore.applyMatchResult(
            roomId = key,
            players = players.map { p -> RoomPerformanceStore.RoomPlayerSnapshot(p.id, p.name, p.bet) },
            rankings = rankMap,
            remainingMoves = remainingMoves,
            participantCount = players.size,
            winnerId = winnerId,
            eliminatedIds = eliminatedPlayers.toSet(),
            pendingEconomy = pendingEconomyReports.toMap()
        )
        val rows = RoomPerformanceStore.getPerformance(key)
        val wireRows = rows.map {
            PerformanceRow(
                playerName = it.playerName, winRate = it.winRate,
                totalMatch = it.totalMatch, bestStreak = it.bestStreak,
                bestWin    = it.bestWin,    babiCoin   = it.babiCoin,
                babiNet    = it.babiNet,    rank       = it.rank
            )
        }
        val moveStates = RoomPerformanceStore.getStateRows(key)
        val wireStates = moveStates.map {
            PerformanceStateRow(
                it.playerId,            it.playerName,
                it.games,               it.wins,
                it.totalCoinEarned,     it.currentWinStreak,
                it.bestWinStreak,       it.bestWinFewestMoves,
                it.currentLossStreak
            )
        }
        viewModelScope.launch {
            hostManager.broadcast(LanMessage.PerformanceSync(key, null, wireRows, wireStates))
        }
        RoomPerformanceStore.applySyncedPerformance(key, rows)
        persistRoomPerformance(key)
        mirrorFavoritePerformanceForLanRoom(key)
        pendingEconomyReports.clear()
    }
}
