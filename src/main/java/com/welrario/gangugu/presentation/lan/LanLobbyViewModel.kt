/*
 * Drives a LAN multiplayer number-grid match: one device hosts through hostManager, the others
 * join through clientManager, and nearly every action branches on isHost. The host changes the
 * room with hostManager.updateRoomState and broadcasts the result, while client actions travel as
 * LanMessages that handleHostMessage applies with the sender's id. A match runs LOBBY, COUNTDOWN,
 * optionally FILLING, then PLAYING and FINISHED. Every active player must confirm the last called
 * number before the turn rotates, a wrong confirmation eliminates, and line reports gathered in a
 * short window pick the winner before rankings and the room performance table go out. Coin
 * settlement and streaks run on each device.
 */
package com.welrario.gangugu.presentation.lan

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.core.model.FavoriteGroupsManager
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.core.model.RoomPerformanceLocalStore
import com.welrario.gangugu.core.model.RoomPerformanceStore
import com.welrario.gangugu.core.sound.SoundController
import com.welrario.gangugu.domain.economy.EconomyEngine
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.domain.repository.FavoriteGroupItem
import com.welrario.gangugu.domain.repository.UserDataRepository
import com.welrario.gangugu.feature.game.PostGameAdOffer
import com.welrario.gangugu.multiplayer.MultiplayerFinalStats
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.MultiplayerWinClaim
import com.welrario.gangugu.multiplayer.lan.DiscoveredLanRoom
import com.welrario.gangugu.multiplayer.lan.LanClientManager
import com.welrario.gangugu.multiplayer.lan.LanDiscoveryManager
import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanGameSyncManager
import com.welrario.gangugu.multiplayer.lan.LanHostManager
import com.welrario.gangugu.multiplayer.lan.LanMessage
import com.welrario.gangugu.multiplayer.lan.LanPlayer
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.welrario.gangugu.multiplayer.lan.PerformanceRow
import com.welrario.gangugu.multiplayer.lan.PerformanceStateRow
import com.welrario.gangugu.multiplayer.lan.RankEntry
import com.welrario.gangugu.multiplayer.lan.toRoomState
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlin.math.roundToLong
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Both network managers are built for every instance, whatever role the device takes; isHost, set
 * by createLanRoom or joinLanRoom, decides which one an action uses. Wallet changes go through
 * walletService, streak and daily counters through economyLocalStore, and saved room tables
 * through roomPerformanceLocalStore, which is internal so the helpers beside this class can use it
 * too.
 */
@HiltViewModel
class LanLobbyViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val userDataRepository: UserDataRepository,
    private val firebaseAuth: FirebaseAuth,
    private val walletService: WalletService,
    private val economyLocalStore: EconomyLocalStore,
    internal val roomPerformanceLocalStore: RoomPerformanceLocalStore,
    private val soundController: SoundController,
) : ViewModel() {
    /**
     * Host-only countdown loop from startSharedCountdown. A non-null value means a countdown is
     * running, which blocks a second one. The loop nulls it itself when it ends.
     */
    private var countdownJob: Job? = null
    /**
     * Turn order for the current match. It is built lazily from the room's player ids and rebuilt
     * whenever matchesPlayerIds fails, so a roster change mid-match yields a fresh order seeded
     * with the room's currentTurnPlayerId. leaveRoom and clearHostFinishedMatchTransientState drop
     * it.
     */
    private var gameSyncManager: LanGameSyncManager? = null
    // Internal: the room-state collectors and sinks beside this class read and write these.
    internal var isHost = false
    /**
     * leaveRoom resets this to null, so the next room starts with no remembered host phase.
     */
    internal var lastObservedHostPhase: LanGamePhase? = null
    /**
     * Debounce job for line reports. handleLinesCompleted cancels and relaunches it, and
     * processLinesReports reuses it for the rankings step, so cancelling it in
     * clearHostFinishedMatchTransientState stops either stage.
     */
    private var linesProcessJob: Job? = null
    /**
     * Collector that mirrors the manager's room into _roomState. It is cancelled before every
     * create and join, so an old room's collector stops before the new one starts.
     */
    private var roomStateCollectionJob: Job? = null

    internal val hostManager = LanHostManager(appContext, viewModelScope)
    internal val clientManager = LanClientManager(viewModelScope)
    private val discoveryManager = LanDiscoveryManager(appContext, viewModelScope)

    /**
     * Only createLanRoom moves this off Idle; joining reports its errors through the callback
     * without touching it.
     */
    private val _uiState = MutableStateFlow<LanLobbyUiState>(LanLobbyUiState.Idle)
    val uiState: StateFlow<LanLobbyUiState> = _uiState.asStateFlow()

    val discoveredRooms: StateFlow<List<DiscoveredLanRoom>> = discoveryManager.rooms

    /**
     * Mirror of the room, nulled at every create, join and leave. The host also writes it right
     * after its own updates.
     */
    internal val _roomState = MutableStateFlow<LanRoomState?>(null)
    val roomState: StateFlow<LanRoomState?> = _roomState.asStateFlow()

    /**
     * Holds the signed-in uid or the guest id. It is null outside a room, and most actions return
     * early while it is null.
     */
    private val _localPlayerId = MutableStateFlow<String?>(null)
    val localPlayerId: StateFlow<String?> = _localPlayerId.asStateFlow()

    /**
     * Player id mapped to that player's board numbers, filled from the local board and from
     * PlayerBoard messages. It is emptied on create, join and leave.
     */
    internal val _playerBoards = MutableStateFlow<Map<String, List<Int>>>(emptyMap())
    val playerBoards: StateFlow<Map<String, List<Int>>> = _playerBoards.asStateFlow()

    /**
     * Host-only: called number mapped to the ids that confirmed it. The caller is seeded in on
     * each call. The entry is removed once its size reaches the count of non-eliminated players,
     * and that removal goes with the turn rotation.
     */
    private val pendingConfirmations = linkedMapOf<Int, MutableSet<String>>()
    /**
     * Host-only line reports waiting out the 150 ms gather window. Every access is inside
     * synchronized(pendingLinesReports).
     */
    private val pendingLinesReports = mutableListOf<LanMessage.LinesCompleted>()
    /**
     * Players knocked out by a wrong confirmation in this match. They no longer count toward
     * confirmations, and they are passed to ranking and to the performance table.
     */
    private val eliminatedPlayers = mutableSetOf<String>()

    // Host-only: economy reports collected for the current match, playerId -> earned.
    private val pendingEconomyReports = mutableMapOf<String, Long>()

    /**
     * Player id mapped to the System.currentTimeMillis() value at which that player was first seen
     * missing. Kept apart from the economy reports, which hold coins earned.
     */
    private val droppedPlayerSince = mutableMapOf<String, Long>()
    /**
     * Player ids seen on the previous room emission, diffed by the drop-out tracker in init.
     */
    private var lastKnownPlayerIds = emptySet<String>()

    // Host-only: players already sent the room's performance table (the drop-out tracker keeps its
    // own set, so neither swallows the other's diff).
    private var performanceSentPlayerIds = emptySet<String>()

    // Set by markReturningFromPlayAgain(), reset by clearReturningFromPlayAgain().
    private val _returningFromPlayAgain = MutableStateFlow(false)
    val returningFromPlayAgain: StateFlow<Boolean> = _returningFromPlayAgain.asStateFlow()

    /**
     * Outcome of settleMultiplayerEconomy for the post-game screen. claimMultiplayerPostGameAd
     * later updates postGameAdClaimed and postGameAdAwarded.
     */
    private val _multiplayerEconomy = MutableStateFlow(MultiplayerEconomyState())
    val multiplayerEconomy: StateFlow<MultiplayerEconomyState> = _multiplayerEconomy.asStateFlow()

    /**
     * Host-only: playerId mapped to final line counts from reportFinalLines and FinalLines
     * messages, read by collectAndBroadcastRankings. Every access is synchronized on the map.
     */
    private val finalStatsCollected = mutableMapOf<String, PlayerResultStats>()

    init {
        viewModelScope.launch {
            // Every client message reaches handleHostMessage with its sender's id.
            hostManager.incomingMessages.collect(HostMessageCollector(this@LanLobbyViewModel))
        }

        viewModelScope.launch {
            // Host: countdown, performance push to newcomers and match clean-up follow the room.
            roomState.collect(HostRoomStateCollector(this@LanLobbyViewModel))
        }

        // Drop-out tracker. A player present in the previous emission but missing from this one is
        // stamped with the current time. Example: previous {A, B, C} and now {A, C} stamps B. An
        // id already stamped keeps its first time, and the host's own id is never stamped. A first
        // emission, or one after the set was emptied, only records the ids.
        viewModelScope.launch {
            roomState.collect { state ->
                if (!isHost) return@collect // Only the host tracks players that dropped out

                if (state != null && lastKnownPlayerIds.isNotEmpty()) {
                    val newPlayerIds = state.players.map { it.id }.toSet()
                        val lostPlayers = lastKnownPlayerIds.minus(newPlayerIds)
                    for (playerId in lostPlayers) {
                        val hostPlayerId = state.hostId
                        if (playerId != hostPlayerId && playerId !in droppedPlayerSince) {
                            droppedPlayerSince[playerId] = System.currentTimeMillis()
                        }
                    }
                }
                // A null room empties the set, so the next room's first emission is not diffed
                // against the old room's players.
                lastKnownPlayerIds = state?.players?.map { it.id }?.toSet() ?: emptySet()
            }
        }

        viewModelScope.launch {
            // Client: the host's performance table and the other players' boards.
            clientManager.events.collect(PerformanceMessageCollector(this@LanLobbyViewModel))
        }
    }

    fun isHostDevice(): Boolean {
        return isHost
    }

    fun markReturningFromPlayAgain() {
        _returningFromPlayAgain.value = true
    }

    fun clearReturningFromPlayAgain() {
        _returningFromPlayAgain.value = false
    }

    fun clearMultiplayerEconomy() {
        _multiplayerEconomy.value = MultiplayerEconomyState()
    }

    fun clearPlayerBoards() {
        _playerBoards.value = emptyMap()
    }

    /**
     * Stores this player's current board locally and shares it with the other devices:
     * the host broadcasts it, a client sends it to the host.
     */
    fun reportPlayerBoard(numbers: List<Int>) {
        // Nothing is stored or sent outside a room or for an empty board.
        val myId = _localPlayerId.value ?: return
        if (numbers.isEmpty()) return

        // The local copy is updated before sending, so this device shows its own board without
        // waiting for the network.
        _playerBoards.value = _playerBoards.value + (myId to numbers)

        viewModelScope.launch {
            if (isHost) {
                hostManager.broadcast(LanMessage.PlayerBoard(myId, numbers))
            } else {
                clientManager.send(LanMessage.PlayerBoard(myId, numbers))
            }
        }
    }

    /**
     * Deducts the bet as a negative balance change with reason MATCH_ENTRY_FEE. No balance check
     * is made here; the create, join, ready and bet paths compare the balance with
     * requiredCoinsForBet earlier.
     */
    fun chargeEntryFee(bet: Int) {
        viewModelScope.launch {
            walletService.updateBalance(WalletChangeReason.MATCH_ENTRY_FEE, -bet.toLong())
        }
    }

    /**
     * Computes this device's coins for a finished match, updates the first-place, last-place and
     * loss streak counters, records the match and publishes the result. The steps run in order in
     * one coroutine, and each counter is read before it is changed, so the softener uses the
     * last-place streak from before this match.
     */
    fun settleMultiplayerEconomy(
        myRank: Int,
        playerCount: Int,
        bet: Int,
        winnerName: String,
        moves: Int,
        isNoWinner: Boolean,
        isEliminated: Boolean
    ) {
        viewModelScope.launch {
            val userKey = walletService.currentUserKey()
            // The bet is clamped to the allowed tiers and the rank to at least 1, so a rank of 0
            // is treated as first place.
            val safeBet = bet.coerceIn(MultiplayerMatchRules.MIN_BET_TIER, MultiplayerMatchRules.MAX_BET_TIER)
            val rank = myRank.coerceAtLeast(1)

            // Streak protection: consecutive last-place finishes soften the payout
            val prevLastLossStreak = economyLocalStore.getMultiplayerLastLossStreak(userKey).toInt()
            // The softener depends on the last-place finishes in a row before this match. It
            // scales the payout only in the normal branch below.
            val softenerMultiplier = EconomyEngine.multiplayerLossSoftenerMultiplier(prevLastLossStreak)

            // The pair is (coins earned, first-place streak after this match). When playerCount is
            // zero or less, nothing is paid and no streak changes. In a no-winner match, first
            // place gets back exactly the clamped bet and everyone else gets 0, with no softener
            // or streak.
            val (earned, winStreak) = when {
                playerCount <= 0 -> 0L to 0
                isEliminated -> {
                    economyLocalStore.resetMultiplayerFirstWinStreak(userKey)
                    0L to 0
                }
                isNoWinner -> {
                    economyLocalStore.resetMultiplayerFirstWinStreak(userKey)
                    (if (rank == 1) safeBet.toLong() else 0L) to 0
                }
                else -> {
                    // First place raises the stored first-place streak by one and saves it; any
                    // other rank resets it to 0.
                    val streak = if (rank == 1) {
                        (economyLocalStore.getMultiplayerFirstWinStreak(userKey) + 1)
                            .also { economyLocalStore.setMultiplayerFirstWinStreak(userKey, it) }
                    } else {
                        economyLocalStore.resetMultiplayerFirstWinStreak(userKey)
                        0
                    }
                    // Base earnings come from the clamped bet, player count and rank, times the
                    // softener. The win-streak multiplier applies only to first place from the
                    // second win in a row. Example: a first win pays the base, and a second
                    // consecutive win pays base times multiplayerWinStreakMultiplier(2). The
                    // Double result is rounded to the nearest Long.
                    val base = EconomyEngine.multiplayerBaseEarned(safeBet, playerCount, rank)
                        .times(softenerMultiplier)
                    (if (rank == 1 && streak >= 2) {
                        base * EconomyEngine.multiplayerWinStreakMultiplier(streak)
                    } else base).roundToLong() to streak
                }
            }

            // Update last-loss streak for the next match's softener
            val isActualLoss = !isNoWinner && rank == playerCount && !isEliminated
            // Last place counts as a loss for the softener only when the match had a winner and
            // the player was not eliminated. Example: with 4 players, a normal finish at rank 4
            // raises the streak; rank 3, a no-winner finish or an elimination resets it.
            if (isActualLoss) {
                economyLocalStore.setMultiplayerLastLossStreak(userKey, prevLastLossStreak + 1)
            } else {
                economyLocalStore.resetMultiplayerLastLossStreak(userKey)
            }

            // Loss streak tracking
            val newLossStreak = if (isEliminated || rank > 1) {
                (economyLocalStore.getMultiplayerLossStreak(userKey) + 1)
                    .also { economyLocalStore.setMultiplayerLossStreak(userKey, it) }
                    .toInt()
            } else {
                economyLocalStore.resetMultiplayerLossStreak(userKey)
                0
            }
            // The loss streak grows on any elimination or any rank above 1, and resets on first
            // place, including a no-winner first place. Only the fifth loss in a row sets
            // playSpecialLossSound; the sixth gives 6 and does not.
            val isRankedRefillEligible = newLossStreak == 5

            // Result label saved with the match. Elimination is always LOSS, a no-winner match is
            // DRAW for rank 1, and otherwise only rank 1 is WIN.
            val multiplayerResult = when {
                isEliminated -> "LOSS"
                isNoWinner && rank == 1 -> "DRAW"
                isNoWinner && rank > 1 -> "LOSS"
                rank == 1 -> "WIN"
                else -> "LOSS"
            }
            // The room name is preferred as the recorded opponent, and winnerName is used only
            // when no room is present. Without a room the grid size falls back to 5, so 25 is
            // recorded.
            val opponentName = roomState.value?.roomName ?: winnerName
            val gridSize = _roomState.value?.gridSize ?: 5
            walletService.saveMatchResult(
                "MULTIPLAYER",
                multiplayerResult,
                moves,
                earned,
                opponentName,
                null,
                gridSize * gridSize
            )

            // Post-game ad offers
            val bonusOffer: PostGameAdOffer? = when {
                // There is no offer after a no-winner match. First place gets 35% of earned,
                // rounded and clamped to 50..200: earned 400 gives 140 with the +140 label, and
                // earned 100 gives 35, raised to 50, with the double-reward label. Last place gets
                // 100 when the clamped bet exceeds earned by 100 or more, else 50. Middle ranks
                // get nothing.
                isNoWinner -> null
                rank == 1 -> {
                    val bonus = (earned * 0.35).roundToLong().coerceIn(50, 200)
                    PostGameAdOffer(
                        coins = bonus,
                        label = if (bonus > 100) "Watch Ad to Claim +$bonus Bonus" else "Watch Ad to Double Reward!"
                    )
                }
                rank == playerCount -> {
                    val lossAmt = (safeBet - earned).coerceAtLeast(0L)
                    val refund = if (lossAmt >= 100) 100L else 50L
                    PostGameAdOffer(
                        coins = refund,
                        label = if (refund == 100L) "Watch Ad to Recover +100 Coins" else "Watch Ad to Recover Coins"
                    )
                }
                else -> null
            }

            // The state is published 350 ms after all the stores are written. economySettled
            // becomes true only here.
            kotlinx.coroutines.delay(350)
            _multiplayerEconomy.value = MultiplayerEconomyState(
                earned = earned,
                rank = myRank,
                playerCount = playerCount,
                firstPlaceStreak = winStreak,
                lossStreak = newLossStreak,
                playSpecialLossSound = isRankedRefillEligible,
                postGameAdOffer = bonusOffer,
                economySettled = true
            )
            // Only the match earnings are reported, not any ad bonus, so the host's table receives
            // match coins alone.
            reportMultiplayerEconomy(earned)
        }
    }

    /**
     * Grants the current post-game offer at most once per settled state. postGameAdClaimed is set
     * before the coroutine starts, so a second call made while the first is running returns at the
     * claimed check. When the daily counter with limit 10 refuses, no coins are paid, the label
     * becomes the limit notice and the offer stays claimed. Otherwise the booster value is added
     * to the offer's coins, paid as AD_REWARD, a reward sound plays and the amount paid is shown.
     */
    fun claimMultiplayerPostGameAd() {
        val offer = _multiplayerEconomy.value.postGameAdOffer ?: return
        if (_multiplayerEconomy.value.postGameAdClaimed) return
        _multiplayerEconomy.value = _multiplayerEconomy.value.copy(postGameAdClaimed = true)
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
            val booster = economyLocalStore.consumeEveryThirdBooster(userKey, "multi_post_game_ad_booster")
            val awarded = booster + offer.coins

            walletService.updateBalance(
                reason = WalletChangeReason.AD_REWARD,
                amount = awarded
            )

            soundController.playRewardCombo()

            _multiplayerEconomy.value = _multiplayerEconomy.value.copy(
                postGameAdClaimed = true,
                postGameAdAwarded = awarded
            )
        }
    }

    /**
     * Drops the earnings gathered so far. startLanGame, syncRoomPerformanceIfHost, leaveRoom and
     * the finished-match clean-up clear them as well.
     */
    fun resetMultiplayerEconomyReports() {
        pendingEconomyReports.clear()
    }

    /**
     * Feeds the host's earnedOverrides for the performance table, and does nothing outside a room.
     * A client's value reaches handleEconomyReport on the host. A later report for the same id
     * overwrites the earlier one.
     */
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
        // Clients keep no report map, so a report that arrives at a client is dropped.
        if (!isHost) return
        pendingEconomyReports[msg.playerId] = msg.earned
    }

    /** Stores a player's board numbers; the host also relays it to everyone. */
    private suspend fun handlePlayerBoard(msg: LanMessage.PlayerBoard) {
        // Copies the map so the flow emits a new instance. A board is accepted under whatever
        // player id it carries, and the host rebroadcasts the message unchanged.
        _playerBoards.value = _playerBoards.value.toMutableMap().also { map ->
            map[msg.playerId] = msg.numbers
        }
        if (isHost) {
            hostManager.broadcast(msg)
        }
    }

    // Loads persisted performance only when nothing is in memory for the key yet.
    private fun restoreRoomPerformance(perfKey: String) {
        // Memory wins: if either the rows or the state rows for the key are present, nothing is
        // loaded. Otherwise the saved pair is loaded in the background and applied only when it
        // holds something, with the key used as both source and target.
        if (RoomPerformanceStore.getPerformance(perfKey).isNotEmpty() ||
            RoomPerformanceStore.getStateRows(perfKey).isNotEmpty()) return
        viewModelScope.launch {
            val (perf, states) = roomPerformanceLocalStore.load(perfKey)
            if (perf.isNotEmpty() || states.isNotEmpty()) {
                RoomPerformanceStore.applySyncedPerformance(perfKey, perf, perfKey, states)
            }
        }
    }

    /**
     * Runs savePerformanceIfAny for the key inside viewModelScope, so callers return before the
     * write.
     */
    fun persistRoomPerformance(roomKey: String) {
        viewModelScope.launch {
            savePerformanceIfAny(roomKey)
        }
    }

    /**
     * Copies the in-memory rows and state rows of sourceKey to aliasKey and then saves the alias.
     * Nothing happens when the two keys are the same or when the source holds nothing.
     */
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

    /**
     * Copies the current room's table to a favourite group's key, and does nothing outside a room.
     * A blank performanceKey falls back to lan_ plus the room id, which is the form createLanRoom
     * uses by default.
     */
    fun mirrorCurrentRoomPerformanceToFavorite(aliasKey: String) {
        val room = roomState.value ?: return
        val sourceKey = room.performanceKey.ifBlank { "lan_${room.roomId}" }
        mirrorPerformanceToAlias(sourceKey, aliasKey)
    }

    /**
     * Host-only: folds one finished match into the room's table, sends the whole table to every
     * player, applies the rows locally, saves them and clears the gathered earnings. A blank key
     * becomes lan_unknown. Eliminations and earnings are passed as they stand at this call, so a
     * report that arrives later misses this match. Example: rankings A at 1 and B at 2 become
     * rankByPlayerId {A: 1, B: 2}.
     */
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
            roomKey = key,
            players = players.map { p -> RoomPerformanceStore.RoomPlayerSnapshot(p.id, p.name, p.bet) },
            rankByPlayerId = rankMap,
            moves = remainingMoves,
            playerCount = players.size,
            winnerId = winnerId,
            eliminatedPlayerIds = eliminatedPlayers.toSet(),
            earnedOverrides = pendingEconomyReports.toMap()
        )
        // Rows are read back after applyMatchResult, so the broadcast carries the updated table
        // converted to PerformanceRow and PerformanceStateRow.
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
        // The broadcast is launched rather than awaited, so this method does not wait for it to be
        // sent.
        viewModelScope.launch {
            hostManager.broadcast(LanMessage.PerformanceSync(key, null, wireRows, wireStates))
        }
        RoomPerformanceStore.applySyncedPerformance(key, rows)
        persistRoomPerformance(key)
        mirrorFavoritePerformanceForLanRoom(key)
        // Earnings are cleared only after applyMatchResult has consumed them, so the next match
        // starts with none.
        pendingEconomyReports.clear()
    }

    /**
     * Does nothing for a signed-out user. Otherwise the group is stored under the user's uid, with
     * the current time as lastPlayed.
     */
    fun addFavoriteGroupIfSignedIn(groupId: String, roomName: String, playerNames: List<String>, gridSize: Int) {
        val user = firebaseAuth.currentUser ?: return
        val uid = user.uid ?: return
        viewModelScope.launch {
            val groupItem = FavoriteGroupItem(
                id = groupId,
                roomName = roomName,
                players = playerNames,
                gridSize = gridSize,
                lastPlayed = System.currentTimeMillis(),
            )
            userDataRepository.addFavoriteGroup(uid, groupItem)
        }
    }

    /**
     * Host: eliminates a player whose confirmation did not match the last call. With one or no
     * active players left, the match ends with no winner: the phase becomes FINISHED, Winner is
     * sent with an empty id, the open call is cleared and rankings follow. Otherwise the
     * confirmations already gathered may now cover everyone. Example: 3 players, 2 confirmed, and
     * the third confirms wrongly; that leaves 2 active players with 2 confirmations, so the turn
     * rotates at once.
     */
    private fun handleWrongConfirmation(playerId: String) {
        // The player is added before any early return, so they stay eliminated even when no room
        // is present.
        eliminatedPlayers.add(playerId)
        val state = roomState.value ?: return
        val players = state.players
        if (players.isEmpty()) return

        val playerIds = players.map { it.id }
        var manager = gameSyncManager
        // The manager is rebuilt when it is missing or the roster changed, so eliminatePlayer acts
        // on the current players.
        if (manager == null || !manager.matchesPlayerIds(playerIds)) {
            manager = LanGameSyncManager(
                gridSize = state.gridSize,
                playerIdsInTurnOrder = playerIds,
                initialTurnPlayerId = state.currentTurnPlayerId,
            )
            gameSyncManager = manager
        }

        manager.eliminatePlayer(playerId)

        // At most one player left: the game ends without a winner
        if (manager.activePlayerCount() <= 1) {
            hostManager.updateRoomState {
                it.copy(
                    phase = LanGamePhase.FINISHED,
                    lastCalledNumber = null,
                    winnerId = null,
                    winnerName = "No winner",
                )
            }
            viewModelScope.launch {
                hostManager.broadcast(LanMessage.Winner("", "No winner"))
                hostManager.broadcast(LanMessage.ActiveCallUpdate(null))
                broadcastRankingsAfterDelay(winnerId = null)
            }
            return
        }

        // If every remaining player has confirmed the last call, pass the turn on
        val calledNum = state.lastCalledNumber
        if (calledNum != null) {
            val confirmations = pendingConfirmations[calledNum]
            if (confirmations != null) {
                val activeSet = players.map { it.id }.filterNot { it in eliminatedPlayers }
                if (activeSet.isNotEmpty() && confirmations.size >= activeSet.size) {
                    pendingConfirmations.remove(calledNum)
                    val nextPlayerId = manager.rotateTurnAfterManual()
                    hostManager.updateRoomState {
                        it.copy(currentTurnPlayerId = nextPlayerId, lastCalledNumber = null)
                    }
                    viewModelScope.launch {
                        hostManager.broadcast(LanMessage.TurnUpdate(nextPlayerId))
                        hostManager.broadcast(LanMessage.ActiveCallUpdate(null))
                    }
                }
            }
        }
    }

    fun startLanDiscovery() {
        discoveryManager.startDiscovery()
    }

    fun stopLanDiscovery() {
        discoveryManager.stopDiscovery()
    }

    // The callbacks come before the grid size so the create dialog's (name, onSuccess, onError)
    // call fits; it has no grid picker, so a 5x5 room is made.
    fun createLanRoom(
        roomName: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit,
        gridSize: Int = 5,
        performanceKeyOverride: String? = null,
    ) {
        // A blank name fails at once through onError, before any state is cleared.
        if (roomName.isBlank()) {
            onError("Room name cannot be empty")
            return
        }

        // The previous room's mirror, boards and collector are dropped before the new room exists.
        _roomState.value = null
        _playerBoards.value = emptyMap()
        roomStateCollectionJob?.cancel()

        viewModelScope.launch {
            _uiState.value = LanLobbyUiState.CreatingRoom
            try {
                // The balance's first value is compared with requiredCoinsForBet(). A short
                // balance restores Idle and fails without hosting.
                val required = MultiplayerMatchRules.requiredCoinsForBet()
                val balance = currentBalance()
                if (balance < required) {
                    _uiState.value = LanLobbyUiState.Idle
                    onError("You need at least $required coins to create multiplayer rooms.")
                    return@launch
                }

                val user = firebaseAuth.currentUser
                val identity = resolveLanIdentity(user?.uid)
                // Signed-out users take the guest id; the same value becomes the host's player id
                // in the room.
                val playerId = user?.uid ?: GuestAccountManager.ensureGuestId(appContext)
                _localPlayerId.value = playerId

                // isHost is set before hosting starts, so collectors that see the first room state
                // already treat this device as host.
                isHost = true
                val roomId = UUID.randomUUID().toString()
                // A favourite group passes its id as the override, so its table carries across
                // rooms; otherwise the key is lan_ plus the fresh UUID.
                val resolvedPerformanceKey = performanceKeyOverride ?: "lan_$roomId"
                hostManager.startHosting(
                    roomName,
                    gridSize,
                    playerId,
                    identity.displayName,
                    identity.isPremium,
                    roomId,
                    resolvedPerformanceKey
                )

                // The host's boards arrive through handlePlayerBoard, so only the room is mirrored.
                roomStateCollectionJob = viewModelScope.launch {
                    collectHostRoomState()
                }
                // The key passed to onSuccess is always "lan_" plus roomId, even when
                // performanceKeyOverride sets a different performance key.
                val roomKey = "lan_$roomId"
                // The mirror is set directly so the screen has the room at once. Stored
                // performance is then restored under the performance key, not under roomKey.
                _roomState.value = hostManager.currentState()
                restoreRoomPerformance(resolvedPerformanceKey)
                _uiState.value = LanLobbyUiState.Idle
                onSuccess(roomKey)
            } catch (e: Exception) {
                // Any exception while checking the balance, resolving the identity or starting to
                // host shows Error and reports the same message.
                _uiState.value = LanLobbyUiState.Error(e.message ?: "Failed to create LAN room")
                onError(e.message ?: "Failed to create LAN room")
            }
        }
    }

    /**
     * Joins a discovered room in order: resolve host and port, check the balance, ask the host for
     * room info, refuse rooms in countdown, filling or play, then connect. Nothing connects until
     * the info request is accepted, and isHost and the local id change only after those checks
     * pass. The UI state is never touched; every failure goes to onError.
     */
    fun joinLanRoom(
        room: DiscoveredLanRoom,
        onJoined: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        val host = room.host ?: run {
            onError("Could not resolve host for room")
            return
        }
        val port = room.port ?: run {
            onError("Could not resolve host for room")
            return
        }

        _roomState.value = null
        _playerBoards.value = emptyMap()
        roomStateCollectionJob?.cancel()

        viewModelScope.launch {
            try {
                val required = MultiplayerMatchRules.requiredCoinsForBet()
                val balance = currentBalance()
                if (balance < required) {
                    onError("You need at least $required coins to join multiplayer rooms.")
                    return@launch
                }

                val infoResponse = clientManager.requestRoomInfo(host, port)
                if (!infoResponse.accepted) {
                    onError(infoResponse.reason ?: "Could not join room")
                    return@launch
                }

                // The performance key is the snapshot's key when not blank, else lan_ plus its
                // room id, else a key built from the discovery fields. Only that last fallback is
                // sanitised, turning every character outside letters, digits and underscore into
                // _. Example: host a.b, port 5000, room My Room and grid 5 give
                // lan_a_b_5000_My_Room_5.
                val performanceKey = infoResponse.roomSnapshot?.performanceKey
                    ?.takeIf { it.isNotBlank() }
                    ?: infoResponse.roomSnapshot?.roomId?.let { "lan_$it" }
                    ?: "lan_${room.host}_${room.port}_${room.roomName}_${room.gridSize}"
                    .replace(Regex("[^A-Za-z0-9_]"), "_")
                
                // LOBBY and FINISHED rooms can be joined, and a missing snapshot passes this
                // check.
                if (infoResponse.roomSnapshot?.toRoomState()?.phase == LanGamePhase.COUNTDOWN ||
                    infoResponse.roomSnapshot?.toRoomState()?.phase == LanGamePhase.FILLING ||
                    infoResponse.roomSnapshot?.toRoomState()?.phase == LanGamePhase.PLAYING
                ) {
                    onError("Currently playing")
                    return@launch
                }

                val user = firebaseAuth.currentUser
                val identity = resolveLanIdentity(user?.uid)
                val playerId = user?.uid ?: GuestAccountManager.ensureGuestId(appContext)
                _localPlayerId.value = playerId

                isHost = false
                clientManager.connectAndJoin(
                    host,
                    port,
                    playerId,
                    identity.displayName,
                    identity.isPremium
                )

                // Boards reach a client as PlayerBoard events, so only the room is mirrored.
                roomStateCollectionJob = viewModelScope.launch {
                    collectClientRoomState()
                }

                // The key handed to onJoined is lan_ plus the host's room id, else lan_ plus the
                // service name, and it can differ from performanceKey.
                val roomKey = infoResponse.roomSnapshot?.roomId
                    ?.takeIf { it.isNotBlank() }
                    ?.let { "lan_$it" }
                    ?: "lan_${room.serviceName}"
                restoreRoomPerformance(performanceKey)
                onJoined(roomKey)
            } catch (e: Exception) {
                onError(e.message ?: "Failed to join LAN room")
            }
        }
    }

    // My Groups re-creates a favourite LAN room; the group id keeps its performance table.
    fun createLanRoom(
        displayName: String,
        gridSize: Int,
        groupId: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit,
    ) = createLanRoom(displayName, onSuccess, onError, gridSize, groupId)

    // The join list calls joining a discovered room by this name.
    fun joinDiscoveredRoom(
        room: DiscoveredLanRoom,
        onJoined: (String) -> Unit,
        onError: (String) -> Unit,
    ) = joinLanRoom(room, onJoined, onError)

    /**
     * Clears the host-side match bookkeeping and the boards, then stops hosting or disconnects
     * according to isHost. Only after that does it null the room, the local id and the collector.
     * isHost keeps its value until the next create or join sets it.
     */
    fun leaveRoom() {
        viewModelScope.launch {
            gameSyncManager = null
            eliminatedPlayers.clear()
            pendingEconomyReports.clear()
            droppedPlayerSince.clear()
            lastObservedHostPhase = null
            lastKnownPlayerIds = emptySet()
            performanceSentPlayerIds = emptySet()
            _playerBoards.value = emptyMap()
            synchronized(finalStatsCollected) { finalStatsCollected.clear() }
            if (isHost) {
                hostManager.stopHosting()
            } else {
                clientManager.disconnect()
            }
            _roomState.value = null
            _localPlayerId.value = null
            roomStateCollectionJob?.cancel()
            roomStateCollectionJob = null
        }
    }

    /**
     * Host-only, and needs at least two players. Ready and grid-filled flags are cleared for
     * everyone and the round fields are emptied. With any manual-grid player, the phase is FILLING
     * with no turn yet, and reportGridFillDone later picks the first player. Otherwise play starts
     * at once with a random first player drawn from the roster read before the update.
     */
    fun startLanGame() {
        viewModelScope.launch {
            if (!isHost) return@launch
            val state = roomState.value ?: return@launch
            if (state.players.size < 2) return@launch

            pendingEconomyReports.clear()
            val manualPlayerIds = state.players
                .filter { it.isManualGridEnabled }
                .map { it.id }
            val firstTurnPlayerId = state.players.random().id

            hostManager.updateRoomState { currentState ->
                currentState.copy(
                    players = currentState.players.map { player ->
                        player.copy(
                            isReady = false,
                            isGridFilled = false
                        )
                    },
                    phase = if (manualPlayerIds.isNotEmpty()) LanGamePhase.FILLING else LanGamePhase.PLAYING,
                    winnerId = null,
                    winnerName = null,
                    currentTurnPlayerId = if (manualPlayerIds.isNotEmpty()) null else firstTurnPlayerId,
                    lastCallerId = null,
                    lastCalledNumber = null,
                    calledNumbers = emptyList(),
                    rankings = emptyList(),
                    countdownRemaining = null
                )
            }

            val updated = hostManager.currentState() ?: return@launch
            hostManager.broadcast(LanMessage.ReadyStateBroadcast(updated.toSnapshot()))
            // With manual-grid players the phase is FILLING and currentTurnPlayerId is null, so no turn
            // is announced yet.
            if (manualPlayerIds.isEmpty()) {
                hostManager.broadcast(LanMessage.TurnUpdate(firstTurnPlayerId))
            }
        }
    }

    /**
     * Flips this player's ready flag. A client only sends PlayerReady and waits for the host's
     * broadcast. The host applies the flag, mirrors and broadcasts it. If the room was FINISHED
     * and at least two players are now all ready, the host resets to LOBBY keeping the ready flags
     * and broadcasts again. The phase it checks is the one read before the update.
     */
    fun toggleReady() {
        viewModelScope.launch {
            val state = roomState.value ?: return@launch
            val me = _localPlayerId.value ?: return@launch
            val player = state.players.firstOrNull { it.id == me } ?: return@launch
            val nextReady = !player.isReady
            // The balance needed depends on this player's own bet.
            val requiredBalance = MultiplayerMatchRules.requiredCoinsForBet(player.bet)
            // A short balance blocks getting ready; un-readying always goes through.
            if (nextReady && currentBalance() < requiredBalance) return@launch
            Log.d(
                "LAN_READY",
                "VM.toggleReady isHost=$isHost me=$me currentReady=${player.isReady} newReady=$nextReady players=${state.players.map { p -> p.id to p.isReady }}"
            )

            if (!isHost) {
                Log.d("LAN_READY", "CLIENT: sending PlayerReady to host me=$me ready=$nextReady")
                clientManager.send(LanMessage.PlayerReady(me, nextReady))
                return@launch
            }

            hostManager.updateRoomState { currentState ->
                currentState.copy(players = currentState.players.map { p ->
                    if (p.id == me) p.copy(isReady = nextReady) else p
                })
            }
            val updated = hostManager.currentState() ?: return@launch
            Log.d(
                "LAN_READY",
                "HOST: after toggleReady players=${updated.players.map { p -> p.id to p.isReady }}"
            )
            _roomState.value = updated
            hostManager.broadcast(LanMessage.ReadyStateBroadcast(updated.toSnapshot()))

            // Once everyone is ready again after a finished game, reset the room for a rematch
            if (state.phase == LanGamePhase.FINISHED &&
                updated.players.size >= 2 &&
                updated.players.all { readyPlayer -> readyPlayer.isReady }
            ) {
                resetRoomForNewGameIfFinished(preserveReadyStates = true)
                val rematchState = hostManager.currentState() ?: return@launch
                _roomState.value = rematchState
                hostManager.broadcast(LanMessage.ReadyStateBroadcast(rematchState.toSnapshot()))
            }
        }
    }

    // The room screen sets the wanted flag; it only toggles when the flag differs.
    fun setReady(ready: Boolean) {
        val me = _localPlayerId.value ?: return
        // When the player is missing, null differs from ready, so toggleReady runs and then
        // returns on its own lookup.
        if (roomState.value?.players?.firstOrNull { it.id == me }?.isReady != ready) toggleReady()
    }

    // The room screen's bet picker calls it by this name.
    fun setBet(bet: Int) = updateBetTier(bet)

    /**
     * The bet is clamped to a tier first and the balance is checked against that tier, so an
     * out-of-range request can pass as the nearest tier. Changes are refused in PLAYING and
     * FILLING. The host updates, mirrors and broadcasts. A client changes its local copy only in
     * LOBBY, COUNTDOWN or FINISHED, but sends BetTierUpdate whenever the checks pass.
     */
    fun updateBetTier(bet: Int) {
        viewModelScope.launch {
            val playerId = _localPlayerId.value ?: return@launch
            val tier = MultiplayerMatchRules.clampBetTier(bet)
            val required = MultiplayerMatchRules.requiredCoinsForBet(tier)
            if (currentBalance() < required) return@launch
            val phase = roomState.value?.phase
            if (phase == LanGamePhase.PLAYING || phase == LanGamePhase.FILLING) return@launch
            if (isHost) {
                hostManager.updateRoomState { state ->
                    state.copy(players = state.players.map {
                        if (it.id == playerId) it.copy(bet = tier) else it
                    })
                }
                hostManager.currentState()?.also {
                    _roomState.value = it
                    hostManager.broadcast(LanMessage.ReadyStateBroadcast(it.toSnapshot()))
                }
            } else {
                roomState.value?.let { st ->
                    if (st.phase == LanGamePhase.LOBBY ||
                        st.phase == LanGamePhase.COUNTDOWN ||
                        st.phase == LanGamePhase.FINISHED
                    ) {
                        _roomState.value = st.copy(players = st.players.map {
                            if (it.id == playerId) it.copy(bet = tier) else it
                        })
                    }
                }
                clientManager.send(LanMessage.BetTierUpdate(playerId = playerId, bet = tier))
            }
        }
    }

    /**
     * Changing the manual-grid choice also clears isGridFilled, so a player who turns it on must
     * fill again before play begins. It is blocked in PLAYING and FILLING. Unlike the bet tier, a
     * client updates its local copy in every other phase, then sends ManualGridToggle.
     */
    fun setManualGridFillingEnabled(enabled: Boolean) {
        viewModelScope.launch {
            val playerId = _localPlayerId.value ?: return@launch
            val phase = roomState.value?.phase
            if (phase == LanGamePhase.PLAYING || phase == LanGamePhase.FILLING) return@launch
            if (isHost) {
                hostManager.updateRoomState { state ->
                    state.copy(players = state.players.map {
                        if (it.id == playerId) {
                            it.copy(
                                isManualGridEnabled = enabled,
                                isGridFilled = false,
                            )
                        } else it
                    })
                }
                hostManager.currentState()?.also {
                    _roomState.value = it
                    hostManager.broadcast(LanMessage.ReadyStateBroadcast(it.toSnapshot()))
                }
            } else {
                roomState.value?.let { st ->
                    _roomState.value = st.copy(players = st.players.map {
                        if (it.id == playerId) it.copy(isManualGridEnabled = enabled, isGridFilled = false) else it
                    })
                }
                clientManager.send(LanMessage.ManualGridToggle(playerId = playerId, enabled = enabled))
            }
        }
    }

    /**
     * Runs only in FILLING. A client sends GridFillDone. The host marks the player filled and
     * broadcasts; once no manual-grid player is unfilled, it starts PLAYING with a clean round and
     * a random first player from the whole roster. Example: A and B fill manually and A finishes,
     * so B is still waiting; when B finishes, play starts.
     */
    fun reportGridFillDone() {
        viewModelScope.launch {
            val st = roomState.value ?: return@launch
            if (st.phase != LanGamePhase.FILLING) return@launch
            val playerId = _localPlayerId.value ?: return@launch
            if (!isHost) {
                clientManager.send(LanMessage.GridFillDone(playerId = playerId))
                return@launch
            }
            hostManager.updateRoomState { state ->
                state.copy(players = state.players.map {
                    if (it.id == playerId) it.copy(isGridFilled = true) else it
                })
            }
            val latest = hostManager.currentState() ?: return@launch
            // This list comes from the state just after the update, so the player marked here
            // already counts as filled.
            val stillWaiting = latest.players.filter { it.isManualGridEnabled && !it.isGridFilled }.map { it.id }
            hostManager.currentState()?.also {
                _roomState.value = it
                hostManager.broadcast(LanMessage.ReadyStateBroadcast(it.toSnapshot()))
            }
            if (stillWaiting.isNotEmpty()) return@launch
            // Every manual filler is done: start play with a random first player and a clean round.
            val first = latest.players.random().id
            hostManager.updateRoomState {
                it.copy(
                    phase = LanGamePhase.PLAYING,
                    countdownRemaining = null,
                    winnerId = null,
                    currentTurnPlayerId = first,
                    lastCalledNumber = null,
                    lastCallerId = null,
                    calledNumbers = emptyList(),
                    winnerName = null,
                    rankings = emptyList(),
                )
            }
            hostManager.currentState()?.also {
                _roomState.value = it
                hostManager.broadcast(LanMessage.ReadyStateBroadcast(it.toSnapshot()))
                hostManager.broadcast(LanMessage.TurnUpdate(currentPlayerId = first))
            }
        }
    }

    /**
     * Host-only: picks a random first turn only when the room has two or more players and no turn
     * is set yet.
     */
    fun ensureInitialTurn() {
        viewModelScope.launch {
            if (!isHost) return@launch
            val st = roomState.value ?: return@launch
            val playerList = st.players
            if (playerList.size < 2) return@launch
            if (st.currentTurnPlayerId != null) return@launch
            val first = playerList.random().id
            hostManager.updateRoomState { it.copy(currentTurnPlayerId = first) }
            hostManager.broadcast(LanMessage.TurnUpdate(currentPlayerId = first))
        }
    }

    /**
     * Called when a number is clicked either by the host or a client.
     * [callerIdOverride]: If non-null, use this playerId instead of _localPlayerId.
     */
    fun onLanNumberClicked(number: Int, callerIdOverride: String? = null) {
        viewModelScope.launch {
            val state    = roomState.value ?: return@launch
            val callerId = callerIdOverride ?: _localPlayerId.value ?: return@launch

            if (!isHost) {
                // Clients send their click to the host
                clientManager.send(LanMessage.NumberCalled(number, callerId))
                return@launch
            }

            // Host path — update GameSyncManager and broadcast
            val playerIds = state.players.map { it.id }
            // The host ignores calls while fewer than two players are in the room.
            if (playerIds.size < 2) return@launch
            val syncMgr = gameSyncManager
                ?.takeIf { it.matchesPlayerIds(playerIds) }
                ?: LanGameSyncManager(state.gridSize, playerIds, state.currentTurnPlayerId)
                    .also { gameSyncManager = it }

            // handleManualNumberCall decides whether this caller may call this number; on false
            // nothing changes and nothing is sent.
            if (!syncMgr.handleManualNumberCall(callerId, number)) return@launch

            // Seed the pending confirmations map with this caller already confirmed
            pendingConfirmations[number] = mutableSetOf(callerId)

            // Broadcast to all clients
            hostManager.updateRoomState { rs ->
                rs.copy(
                    lastCalledNumber   = number,
                    lastCallerId       = callerId,
                    calledNumbers      = rs.calledNumbers + number
                )
            }
            // NumberCalled goes out first, then the caller's own PlayerConfirmed, matching the
            // caller seeded into pendingConfirmations above.
            hostManager.broadcast(LanMessage.NumberCalled(number, callerId))
            hostManager.broadcast(LanMessage.PlayerConfirmed(callerId, number))
        }
    }

    // --- Confirmation ---

    /**
     * Called when any player (host or client) clicks a number on their board
     * to confirm that the active called number has been picked.
     */
    fun confirmLanNumber(number: Int) {
        // The host checks its own confirmation directly. A client's confirmation goes to
        // handleHostMessage, which applies it only when it names the sender.
        viewModelScope.launch {
            val playerId = _localPlayerId.value ?: return@launch
            if (!isHost) {
                clientManager.send(LanMessage.PlayerConfirmed(playerId, number))
            } else {
                handleConfirmationFromPlayer(playerId, number)
            }
        }
    }

    // --- Line completion reporting ---

    /**
     * Reports the local player's completed lines for the given number.
     */
    fun reportLinesCompleted(number: Int, linesCount: Int, markedCount: Int, coloredCount: Int) {
        viewModelScope.launch {
            val playerId = _localPlayerId.value ?: return@launch
            val report = LanMessage.LinesCompleted(
                playerId     = playerId,
                number       = number,
                linesCount   = linesCount,
                markedCount  = markedCount,
                coloredCount = coloredCount
            )
            if (isHost) {
                // Host processes its own report directly (no network round-trip)
                handleLinesCompleted(report)
            } else {
                clientManager.send(report)
            }
        }
    }

    // --- Host: handle confirmation from a player ---

    private suspend fun handleConfirmationFromPlayer(playerId: String, number: Int) {
        // Nothing happens while no number is open, so a confirmation that arrives after the turn
        // rotated is dropped, not treated as wrong.
        val state = roomState.value ?: return
        val lastCalled = state.lastCalledNumber ?: return

        // Validate — confirmed number must match the last called number
        if (number != lastCalled) {
            handleWrongConfirmation(playerId)
            return
        }

        // Track this player's confirmation
        val confirmed = pendingConfirmations.getOrPut(number) { mutableSetOf() }
        if (!confirmed.add(playerId)) return  // already confirmed — ignore duplicate

        // Broadcast confirmation to all clients
        hostManager.broadcast(LanMessage.PlayerConfirmed(playerId, number))

        // Eliminated players are left out of the target count. Example: with 4 players and 1
        // eliminated, the turn moves on the third confirmation.
        val activePlayers = state.players
            .map { it.id }
            .filter { it !in eliminatedPlayers }

        if (activePlayers.isEmpty() || confirmed.size < activePlayers.size) return

        // --- All active players confirmed ---
        pendingConfirmations.remove(number)

        val playerIds = state.players.map { it.id }
        val syncMgr   = gameSyncManager
            ?.takeIf { it.matchesPlayerIds(playerIds) }
            ?: LanGameSyncManager(state.gridSize, playerIds, state.currentTurnPlayerId)
                .also { gameSyncManager = it }

        // The entry was removed first, so handleHostRoomStateChanged finds no pending set for this
        // number. The open call is then cleared in the room and announced as
        // ActiveCallUpdate(null).
        val nextTurn = syncMgr.rotateTurnAfterManual()
        hostManager.updateRoomState { rs ->
            rs.copy(
                currentTurnPlayerId = nextTurn,
                lastCalledNumber    = null
            )
        }
        hostManager.broadcast(LanMessage.TurnUpdate(nextTurn))
        hostManager.broadcast(LanMessage.ActiveCallUpdate(null))
    }

    // Host: receive messages from connected players
    internal suspend fun handleHostMessage(playerId: String, message: LanMessage) {
        // Ignored on clients. Confirmations, line reports and final lines are dropped unless their
        // player id equals the sender's id, while economy reports and boards are taken as sent.
        if (!isHost) return
        when (message) {
            is LanMessage.NumberCalled -> {
                // The sending player is recorded as the caller of the number.
                onLanNumberClicked(message.number, callerIdOverride = playerId)
            }
            is LanMessage.PlayerConfirmed -> {
                // Mark that player has confirmed the current called number
                if (message.playerId != playerId) return
                handleConfirmationFromPlayer(playerId, message.number)
            }
            is LanMessage.PlayerReady -> {
                // Update lobby ready states. If we're finished and all players are ready, host auto-starts new game.
                val currentPhase = roomState.value?.phase
                // The phase was read before this update, so the rematch check below sees FINISHED
                // for the ready that completes the room.
                hostManager.updateRoomState { room ->
                    val updated = room.players.map { p ->
                        if (p.id == playerId) p.copy(isReady = message.isReady) else p
                    }
                    room.copy(players = updated)
                }
                val current = hostManager.currentState()
                val currentValue = current ?: return
                _roomState.value = currentValue
                hostManager.broadcast(LanMessage.ReadyStateBroadcast(currentValue.toSnapshot()))

                if (currentPhase == LanGamePhase.FINISHED && currentValue.players.size >= 2 && currentValue.players.all { it.isReady }) {
                    // Reset the finished room for a new game, keeping the ready states
                    resetRoomForNewGameIfFinished(preserveReadyStates = true)
                    val updated = hostManager.currentState() ?: return
                    _roomState.value = updated
                    hostManager.broadcast(LanMessage.ReadyStateBroadcast(updated.toSnapshot()))
                }
            }
            is LanMessage.LinesCompleted -> {
                if (message.playerId != playerId) return
                handleLinesCompleted(message)
            }
            is LanMessage.FinalLines -> {
                if (message.playerId != playerId) return
                handleFinalLines(message)
            }
            is LanMessage.EconomyReport -> {
                handleEconomyReport(message)
            }
            is LanMessage.PlayerBoard -> {
                handlePlayerBoard(message)
            }
            else -> {
                // ignore other types from players (host broadcasts)
            }
        }
    }

    /**
     * A report is accepted only while PLAYING with no winner, and only for the most recently
     * called number. Each accepted report restarts a 150 ms timer, so reports close together are
     * judged as one batch: reports at 0 and 100 ms are processed together at 250 ms.
     */
    private fun handleLinesCompleted(report: LanMessage.LinesCompleted) {
        val room = roomState.value ?: return
        if (room.phase != LanGamePhase.PLAYING || room.winnerId != null) return
        
        val lastNumber = room.calledNumbers.lastOrNull() ?: return
        if (report.number != lastNumber) return // Stale report
        
        synchronized(pendingLinesReports) {
            pendingLinesReports.add(report)
        }
        
        linesProcessJob?.cancel()
        linesProcessJob = viewModelScope.launch {
            delay(150L) // Grace window to gather concurrent reports
            processLinesReports()
        }
    }

    /**
     * The room is checked again after the wait, since a winner or a phase change may have arrived
     * meanwhile. Reports for other numbers are discarded along with the rest. When determineWinner
     * returns null, the room stays in play.
     */
    private suspend fun processLinesReports() {
        val room = roomState.value ?: return
        if (room.phase != LanGamePhase.PLAYING || room.winnerId != null) return
        
        val lastNumber = room.calledNumbers.lastOrNull() ?: return
        val relevantReports = synchronized(pendingLinesReports) {
            val list = pendingLinesReports.filter { it.number == lastNumber }
            pendingLinesReports.clear()
            list
        }
        if (relevantReports.isEmpty()) return
        
        val callerId = room.lastCallerId
        val players = room.players
        
        val winnerId = determineWinner(relevantReports, callerId) ?: return
        
        // A winner missing from the roster is still declared, under the name Winner.
        val winnerName = players.firstOrNull { it.id == winnerId }?.name ?: "Winner"
        
        hostManager.updateRoomState { current ->
            current.copy(
                phase = LanGamePhase.FINISHED,
                winnerId = winnerId,
                winnerName = winnerName
            )
        }
        hostManager.broadcast(LanMessage.Winner(winnerId, winnerName))
        
        // Rankings run in linesProcessJob, so the finished-match clean-up can cancel them.
        linesProcessJob = viewModelScope.launch {
            collectAndBroadcastRankings(winnerId)
        }
    }

    /**
     * Converts each report into a MultiplayerWinClaim; the choice itself is made by
     * MultiplayerMatchRules.determineWinner.
     */
    private fun determineWinner(reports: List<LanMessage.LinesCompleted>, callerId: String?): String? {
        return MultiplayerMatchRules.determineWinner(
            reports = reports.map {
                MultiplayerWinClaim(
                    playerId = it.playerId,
                    linesCount = it.linesCount,
                    markedCount = it.markedCount,
                    coloredCount = it.coloredCount
                )
            },
            callerId = callerId
        )
    }

    /**
     * Stats are kept only once the room is FINISHED, and a second report from the same player
     * replaces the first.
     */
    private fun handleFinalLines(msg: LanMessage.FinalLines) {
        val room = roomState.value
        if (room?.phase != LanGamePhase.FINISHED) return
        synchronized(finalStatsCollected) {
            finalStatsCollected[msg.playerId] = PlayerResultStats(
                linesCount = msg.linesCount,
                count5 = msg.count5,
                count4 = msg.count4,
                count3 = msg.count3,
                count2 = msg.count2
            )
        }
    }

    /**
     * Waits 500 ms for final lines, then ranks every roster player; a player with no report counts
     * as all zeros. The roster and called numbers are taken before the wait. Remaining moves are
     * the grid's cells minus the called numbers: a 5x5 grid with 18 calls leaves 7.
     */
    internal suspend fun collectAndBroadcastRankings(winnerId: String?) {
        val room = roomState.value ?: return
        val players = room.players
        
        // Grace period for final lines broadcasting
        delay(500L)
        
        val statsSnapshot = synchronized(finalStatsCollected) {
            finalStatsCollected.toMap()
        }
        
        val ranked = MultiplayerMatchRules.rankPlayers(
            playerIds = players.map { it.id },
            statsByPlayerId = players.associate { p ->
                val s = statsSnapshot[p.id] ?: PlayerResultStats(0, 0, 0, 0, 0)
                p.id to MultiplayerFinalStats(
                    linesCount = s.linesCount,
                    count5 = s.count5,
                    count4 = s.count4,
                    count3 = s.count3,
                    count2 = s.count2
                )
            },
            winnerId = winnerId,
            eliminatedPlayerIds = eliminatedPlayers.toSet()
        )
        
        // The ranking pairs become RankEntry values, which are stored in the room and broadcast;
        // the same entries then feed the performance table.
        val entries = ranked.map { (id, rank) -> RankEntry(id, rank) }
        hostManager.updateRoomState { current ->
            current.copy(rankings = entries)
        }
        hostManager.broadcast(LanMessage.Rankings(entries))
        // The host's room table takes this match, and its rows go out to every player.
        val remainingMoves = room.gridSize * room.gridSize - room.calledNumbers.size
        syncRoomPerformanceIfHost(room.performanceKey, players, entries, remainingMoves, winnerId)
    }

    /**
     * The host stores its own counts directly. A client sends FinalLines, which the host keeps
     * only once the room is FINISHED.
     */
    fun reportFinalLines(linesCount: Int, count5: Int, count4: Int, count3: Int, count2: Int) {
        viewModelScope.launch {
            val localId = _localPlayerId.value ?: return@launch
            if (isHost) {
                synchronized(finalStatsCollected) {
                    finalStatsCollected[localId] = PlayerResultStats(linesCount, count5, count4, count3, count2)
                }
            } else {
                clientManager.send(LanMessage.FinalLines(localId, linesCount, count5, count4, count3, count2))
            }
        }
    }

    /**
     * Reacts to each host room state. It starts the shared countdown when at least two players are
     * all ready in LOBBY, and returns a COUNTDOWN room to LOBBY when that stops holding. In
     * PLAYING it rotates the turn once the open number's confirmations reach the non-eliminated
     * count. The set must still be in pendingConfirmations, and the other rotation paths remove it
     * before rotating, so one number rotates the turn once.
     */
    internal fun handleHostRoomStateChanged(gameState: LanRoomState) {
        val players = gameState.players
        val allConnectedReady = players.size >= 2 && players.all { it.isReady }

        // Countdown: start when all players are ready, cancel if any player unreadies.
        if (allConnectedReady && gameState.phase == LanGamePhase.LOBBY) {
            if (countdownJob == null) startSharedCountdown()
        }
        if ((!allConnectedReady || players.size < 2) && gameState.phase == LanGamePhase.COUNTDOWN) {
            countdownJob?.cancel()
            countdownJob = null
            viewModelScope.launch {
                hostManager.updateRoomState { state ->
                    state.copy(
                        phase = LanGamePhase.LOBBY,
                        countdownRemaining = null,
                    )
                }
            }
        }

        // Emit turn update when lobby confirmations complete for the current called number.
        if (gameState.phase == LanGamePhase.PLAYING && gameState.lastCalledNumber != null) {
            val called = gameState.lastCalledNumber
            val pending = pendingConfirmations[called]
            val expected = players.map { it.id }.filterNot { eliminatedPlayers.contains(it) }
            if (pending != null && expected.isNotEmpty() && pending.size >= expected.size) {
                // Number is confirmed by lobby roster; now rotate turn.
                pendingConfirmations.remove(called)
                val liveIds = players.map { it.id }
                val mgr = (if (gameSyncManager?.matchesPlayerIds(liveIds) == true) gameSyncManager else null)
                    ?: LanGameSyncManager(gameState.gridSize, liveIds, gameState.currentTurnPlayerId)
                gameSyncManager = mgr
                val newTurnPlayerId = mgr.rotateTurnAfterManual()
                viewModelScope.launch {
                    hostManager.updateRoomState {
                        it.copy(currentTurnPlayerId = newTurnPlayerId, lastCalledNumber = null)
                    }
                    hostManager.broadcast(LanMessage.TurnUpdate(newTurnPlayerId))
                    hostManager.broadcast(LanMessage.ActiveCallUpdate(null))
                }
            }
        }
    }

    /**
     * Host: sends the table, under the room's performanceKey, only to ids that arrived since the
     * previous call. The sent set becomes the current roster before any early return. A player who
     * leaves and comes back counts as new again, and players present while the table is empty are
     * recorded without being sent anything.
     */
    internal fun maybeSendPerformanceToNewPlayers(state: com.welrario.gangugu.multiplayer.lan.LanRoomState) {
        // Send performance reports only to newly arrived players, not everyone
        val currentIds = state.players.map { it.id }.toSet()
        val newPlayers = currentIds - performanceSentPlayerIds
        performanceSentPlayerIds = currentIds
        if (newPlayers.isEmpty()) return
        // Stats are stored under the room's performance key, the same key the match results use.
        val key = state.performanceKey
        val rows = RoomPerformanceStore.getPerformance(key)
        if (rows.isEmpty()) return
        val perfRows = rows.map {
            PerformanceRow(
                playerName = it.playerName,
                winRate = it.winRate,
                totalMatch = it.totalMatch,
                bestStreak = it.bestStreak,
                bestWin = it.bestWin,
                babiCoin = it.babiCoin,
                babiNet = it.babiNet,
                rank = it.rank,
            )
        }
        val stateRows = RoomPerformanceStore.getStateRows(key).map {
            PerformanceStateRow(
                playerId = it.playerId,
                playerName = it.playerName,
                games = it.games,
                wins = it.wins,
                totalCoinEarned = it.totalCoinEarned,
                currentWinStreak = it.currentWinStreak,
                bestWinStreak = it.bestWinStreak,
                bestWinFewestMoves = it.bestWinFewestMoves,
                currentLossStreak = it.currentLossStreak,
            )
        }
        viewModelScope.launch {
            sendPerformanceToNewPlayers(newPlayers, key, perfRows, stateRows)
        }
    }

    /**
     * Host-only, and only from FINISHED as seen in the mirror. Transient match state is cleared
     * first, then the room returns to LOBBY with an empty round; ready flags are kept only when
     * preserveReadyStates is true.
     */
    private fun resetRoomForNewGameIfFinished(preserveReadyStates: Boolean = false) {
        if (!isHost) return
        val current = roomState.value ?: return
        if (current.phase != LanGamePhase.FINISHED) return
        clearHostFinishedMatchTransientState()
        hostManager.updateRoomState { state ->
            state.copy(
                phase = LanGamePhase.LOBBY,
                players = state.players.map {
                    it.copy(
                        isReady = if (preserveReadyStates) it.isReady else false,
                    )
                },
                countdownRemaining = null,
                calledNumbers = emptyList(),
                lastCalledNumber = null,
                lastCallerId = null,
                currentTurnPlayerId = null,
                winnerId = null,
                winnerName = null,
                rankings = emptyList(),
            )
        }
    }

    /**
     * Clears what one match leaves behind on the host and cancels the pending lines job and the
     * countdown. The room state itself is not changed here.
     */
    internal fun clearHostFinishedMatchTransientState() {
        gameSyncManager = null
        pendingConfirmations.clear()
        eliminatedPlayers.clear()
        synchronized(pendingLinesReports) { pendingLinesReports.clear() }
        linesProcessJob?.cancel()
        linesProcessJob = null
        synchronized(finalStatsCollected) { finalStatsCollected.clear() }
        pendingEconomyReports.clear()
        countdownJob?.cancel()
        countdownJob = null
    }

    /**
     * Host: counts 5 down to 1, one second apart, writing COUNTDOWN with the seconds left and
     * broadcasting StartCountdown on each tick. Readiness is checked on the mirror before every
     * tick; a player who un-readies at 3 leaves t at 3 and sends the room back to LOBBY. Reaching
     * 0 starts the game. If the job is cancelled, delay throws and neither follow-up runs.
     */
    private fun startSharedCountdown() {
        if (!isHost) return
        if (countdownJob != null) return
        countdownJob = viewModelScope.launch {
            var t = 5
            while (t > 0) {
                // Always read latest ready status
                val state0 = roomState.value
                val players = state0?.players ?: emptyList()
                if (players.size < 2 || !players.all { it.isReady }) {
                    break
                }
                hostManager.updateRoomState { it.copy(phase = LanGamePhase.COUNTDOWN, countdownRemaining = t) }
                hostManager.broadcast(LanMessage.StartCountdown(t))
                delay(1000)
                t -= 1
            }
            countdownJob = null
            if (t == 0 && isHost) {
                startLanGame()
            } else if (t > 0) {
                hostManager.updateRoomState { it.copy(phase = LanGamePhase.LOBBY, countdownRemaining = null) }
            }
        }
    }
    /**
     * Takes the first value the balance flow emits; each check suspends until one is available.
     */
    private suspend fun currentBalance(): Long = walletService.observeBalance().first()

    private data class ResolvedLanIdentity(
        val displayName: String,
        val isPremium: Boolean
    )

    // Signed-in players use their profile name, then their auth name, then the guest name;
    // only a GOLD profile counts as premium.
    private suspend fun resolveLanIdentity(uid: String?): ResolvedLanIdentity {
        // A guest without a saved display name becomes Guest_ plus the last four characters of the
        // guest id.
        if (uid == null) {
            return GuestAccountManager.getGuestAccount(appContext)?.displayName
                ?.let { ResolvedLanIdentity(it, false) }
                ?: ResolvedLanIdentity("Guest_${GuestAccountManager.ensureGuestId(appContext).takeLast(4)}", false)
        }

        // A failing profile read is treated as no profile, so the name falls back and premium is
        // false.
        val profile = runCatching { userDataRepository.observeUserProfile(uid).first() }.getOrNull()
        val displayName = profile?.displayName?.takeIf { it.isNotBlank() }
            ?: firebaseAuth.currentUser?.displayName?.takeIf { it.isNotBlank() }
            ?: GuestAccountManager.getGuestAccount(appContext)?.displayName
            ?: "Player"
        val isPremium = profile?.accountType == AccountType.GOLD
        return ResolvedLanIdentity(displayName, isPremium)
    }

    fun saveMatchResultIfSignedIn(
        isWinner: Boolean,
        isLocallyEliminated: Boolean,
        linesMade: Int,
        calledNumbersSize: Int,
        winnerName: String
    ) = Unit

    /**
     * economySettled is true only in the state published by settleMultiplayerEconomy; these
     * defaults are what clearMultiplayerEconomy restores.
     */
    data class MultiplayerEconomyState(
        val earned: Long = 0L,
        val rank: Int = 0,
        val playerCount: Int = 0,
        val firstPlaceStreak: Int = 0,
        val lossStreak: Int = 0,
        val playSpecialLossSound: Boolean = false,
        val postGameAdOffer: PostGameAdOffer? = null,
        val postGameAdClaimed: Boolean = false,
        val postGameAdAwarded: Long = 0L,
        val economySettled: Boolean = false
    )

    /**
     * Per-player final line counts the host keeps until ranking; a player with no entry is ranked
     * with all zeros.
     */
    private data class PlayerResultStats(
        val linesCount: Int,
        val count5: Int,
        val count4: Int,
        val count3: Int,
        val count2: Int
    )
}
