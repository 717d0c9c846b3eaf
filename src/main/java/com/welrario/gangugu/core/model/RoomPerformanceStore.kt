/*
 * Tracks per-room player performance in two forms held in state flows: display rows keyed by group
 * or room id, and detailed per-player counters keyed by room and then player id. applyMatchResult
 * reads the room's detailed state, or seeds it from the display rows when none exists, updates
 * each participant, then writes both the new state and freshly derived display rows.
 * applySyncedPerformance overwrites both forms from received data, optionally under a second key,
 * and getStateRows exports the detailed form back out. Each write replaces the whole map, so
 * collectors of perGroup and roomState see a new value.
 */
package com.welrario.gangugu.core.model

import com.welrario.gangugu.domain.economy.EconomyEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.roundToLong

// Keeps per-room player performance, both as display rows and as detailed state
// that can be exported to and restored from synced payloads.
object RoomPerformanceStore {

    /**
     * Display row where winRate, bestWin and babiCoin are formatted text that
     * buildLegacyStateFromRows parses back, and rank is the 1-based position by babiNet.
     */
    data class PlayerPerf(
        val playerName: String,
        val winRate: String,
        val totalMatch: Int,
        val bestStreak: Int,
        val bestWin: String,
        val babiCoin: String,
        val babiNet: Int,
        val rank: Int
    )

    data class RoomPlayerSnapshot(
        val id: String,
        val name: String,
        val bet: Int
    )

    /**
     * Field-for-field copy of PlayerPerfState that getStateRows and applySyncedPerformance use to
     * move detailed state out and in.
     */
    data class PlayerPerfStateExport(
        val playerId: String,
        val playerName: String,
        val games: Int,
        val wins: Int,
        val totalCoinEarned: Long,
        val currentWinStreak: Int,
        val bestWinStreak: Int,
        val bestWinFewestMoves: Int?,
        val currentLossStreak: Int
    )

    data class PlayerPerfState(
        val playerId: String,
        val playerName: String,
        val games: Int = 0,
        val wins: Int = 0,
        val totalCoinEarned: Long = 0L,
        val currentWinStreak: Int = 0,
        val bestWinStreak: Int = 0,
        val bestWinFewestMoves: Int? = null,
        val currentLossStreak: Int = 0
    )

    /**
     * Display rows are always stored; detailed state is replaced only when stateRows is non-empty,
     * otherwise any existing detailed state for these keys is kept.
     */
    fun applySyncedPerformance(
        roomKey: String,
        rows: List<PlayerPerf>,
        aliasKey: String? = null,
        stateRows: List<PlayerPerfStateExport> = emptyList()
    ) {
        savePerformance(roomKey, rows)
        if (!aliasKey.isNullOrBlank()) {
            savePerformance(aliasKey, rows)
        }

        if (stateRows.isNotEmpty()) {
            // associate keeps the last row when two rows share a playerId.
            val state = stateRows.associate { row ->
                row.playerId to PlayerPerfState(
                    playerId = row.playerId,
                    playerName = row.playerName,
                    games = row.games,
                    wins = row.wins,
                    totalCoinEarned = row.totalCoinEarned,
                    currentWinStreak = row.currentWinStreak,
                    bestWinStreak = row.bestWinStreak,
                    bestWinFewestMoves = row.bestWinFewestMoves,
                    currentLossStreak = row.currentLossStreak
                )
            }
            // The match count becomes the highest games value among the rows, e.g. rows with 4, 7
            // and 5 games give 7, as no match count is passed in.
            val roomState = RoomPerfState(
                players = state,
                matches = stateRows.maxOfOrNull { it.games } ?: 0
            )
            // Replaces rather than merges the room's state, so players absent from stateRows are
            // dropped.
            _roomState.value = _roomState.value + (roomKey to roomState)
            if (!aliasKey.isNullOrBlank()) {
                _roomState.value = _roomState.value + (aliasKey to roomState)
            }
        }
    }

    /**
     * Returns rows in the players map's order, or an empty list for an unknown room.
     */
    fun getStateRows(roomKey: String): List<PlayerPerfStateExport> {
        val state = _roomState.value[roomKey] ?: return emptyList()
        return state.players.values.map { row ->
            PlayerPerfStateExport(
                playerId = row.playerId,
                playerName = row.playerName,
                games = row.games,
                wins = row.wins,
                totalCoinEarned = row.totalCoinEarned,
                currentWinStreak = row.currentWinStreak,
                bestWinStreak = row.bestWinStreak,
                bestWinFewestMoves = row.bestWinFewestMoves,
                currentLossStreak = row.currentLossStreak
            )
        }
    }

    /**
     * Display rows per group or room id; each write builds a new map, so the flow emits.
     */
    private val _perGroup = MutableStateFlow<Map<String, List<PlayerPerf>>>(emptyMap())
    val perGroup: StateFlow<Map<String, List<PlayerPerf>>> = _perGroup.asStateFlow()
    data class RoomPerfState(
        val players: Map<String, PlayerPerfState> = emptyMap(),
        val matches: Int = 0
    )

    /**
     * Detailed state per room key; applyMatchResult and applySyncedPerformance replace entries
     * whole.
     */
    private val _roomState = MutableStateFlow<Map<String, RoomPerfState>>(emptyMap())
    val roomState: StateFlow<Map<String, RoomPerfState>> = _roomState.asStateFlow()

    /**
     * Overwrites any rows already stored for groupId; nothing is merged.
     */
    fun savePerformance(groupId: String, rows: List<PlayerPerf>) {
        _perGroup.value = _perGroup.value + (groupId to rows)
    }

    fun getPerformance(groupId: String): List<PlayerPerf> = _perGroup.value[groupId].orEmpty()

    /**
     * Case- and surrounding-whitespace-insensitive key used to match legacy entries to players by
     * name.
     */
    private fun normalizePlayerName(name: String): String = name.trim().lowercase()

    /**
     * Reads the number before '%', e.g. " 75% " gives 75 and "150%" gives 100; unparseable text
     * gives 0.
     */
    private fun parseWinRatePercent(winRate: String): Int {
        return winRate.substringBefore('%').trim().toIntOrNull()?.coerceIn(0, 100) ?: 0
    }

    /**
     * Takes the first run of digits, e.g. "12 moves left" gives 12 and "-" gives null; a run too
     * long for Int also gives null.
     */
    private fun parseBestWinFewestMoves(bestWin: String): Int? {
        val m = Regex("(\\d+)").find(bestWin)
        return m?.groupValues?.getOrNull(1)?.toIntOrNull()
    }

    /**
     * Strips thousands separators so "+1,250" parses as 1250; text that still fails, such as "-",
     * falls back to the integer net value.
     */
    private fun parseSignedCoin(coin: String, fallback: Int): Long {
        return coin.replace(",", "").trim().toLongOrNull() ?: fallback.toLong()
    }

    /**
     * Rebuilds detailed state from display rows, keyed by "legacy:" plus the normalized name
     * because display rows carry no player id. Wins are estimated from the rate, e.g. 75% of 8
     * games gives 6 and 33% of 3 gives round(0.99) = 1, clamped to the game count. Current streaks
     * start at 0, blank names are skipped, and a later row with the same normalized name replaces
     * an earlier one.
     */
    private fun buildLegacyStateFromRows(rows: List<PlayerPerf>): MutableMap<String, PlayerPerfState> {
        return rows.mapNotNull { row ->
            val name = row.playerName.trim()
            if (name.isBlank()) return@mapNotNull null
            val games = row.totalMatch.coerceAtLeast(0)
            val ratePct = parseWinRatePercent(row.winRate)
            val winsFromRate = ((ratePct * games) / 100.0).roundToLong().toInt().coerceIn(0, games)
            val stableId = "legacy:" + normalizePlayerName(name)
            stableId to PlayerPerfState(
                playerId = stableId,
                playerName = name,
                games = games,
                wins = winsFromRate,
                totalCoinEarned = parseSignedCoin(row.babiCoin, row.babiNet),
                currentWinStreak = 0,
                bestWinStreak = row.bestStreak.coerceAtLeast(0),
                bestWinFewestMoves = parseBestWinFewestMoves(row.bestWin),
                currentLossStreak = 0
            )
        }.toMap(LinkedHashMap())
    }

    /**
     * Finds prior state by exact id, else by a legacy entry with the same normalized name. A
     * matched legacy entry is removed from seeded and returned under the real id and name, so each
     * legacy entry is adopted by at most one player; the caller must store the result.
     */
    private fun consumeHistoricalState(
        seeded: MutableMap<String, PlayerPerfState>,
        playerId: String,
        playerName: String
    ): PlayerPerfState? {
        val direct = seeded[playerId]
        if (direct != null) return direct
        val key = normalizePlayerName(playerName)
        if (key.isBlank()) return null
        val legacyEntry = seeded.entries.firstOrNull {
            it.key.startsWith("legacy:") && normalizePlayerName(it.value.playerName) == key
        }
            ?: return null
        seeded.remove(legacyEntry.key)
        return legacyEntry.value.copy(playerId = playerId, playerName = playerName)
    }

    /**
     * Records one finished match and rewrites both forms. Non-participants keep their state,
     * participants ranked zero or below are carried over without counting a game, and every other
     * participant gets one more game plus coin earned from the result.
     */
    fun applyMatchResult(
        roomKey: String,
        players: List<RoomPlayerSnapshot>,
        rankByPlayerId: Map<String, Int>,
        moves: Int,
        playerCount: Int,
        winnerId: String? = null,
        eliminatedPlayerIds: Set<String> = emptySet(),
        earnedOverrides: Map<String, Long> = emptyMap()
    ) {
        val existingRoom = _roomState.value[roomKey] ?: RoomPerfState()
        val existingLegacyRows = getPerformance(roomKey)
        // Legacy rows seed state only while the room has no detailed players, so display rows
        // never overwrite existing counters.
        val updated: MutableMap<String, PlayerPerfState> = if (existingRoom.players.isNotEmpty()) {
            existingRoom.players.toMutableMap()
        } else {
            buildLegacyStateFromRows(existingLegacyRows)
        }
        // First pass moves each participant's history under their current id and name, so renamed
        // or legacy-keyed players keep their counters.
        players.forEach { player ->
            val migrated = consumeHistoricalState(updated, player.id, player.name)
            val current = migrated ?: updated[player.id] ?: PlayerPerfState(player.id, player.name)
            updated[player.id] = current.copy(playerId = player.id, playerName = player.name)
        }

        // Non-participants are copied here; participants are added in the second pass.
        val filteredState = mutableMapOf<String, PlayerPerfState>()
        updated.forEach { (key, value) ->
            if (players.none { it.id == key }) {
                filteredState[key] = value
            }
        }

        players.forEach { player ->
            val id = player.id
            val current = updated[id] ?: PlayerPerfState(id, player.name)
            // A participant without a rank counts as last, which also raises the loss streak
            // below.
            val rank = rankByPlayerId[id] ?: playerCount
            if (rank <= 0) {
                filteredState[id] = current
                return@forEach
            }
            val isWinner = !winnerId.isNullOrBlank() && winnerId == id
            val eliminated = id in eliminatedPlayerIds
            // An override wins even for eliminated players, then elimination gives 0, then a named
            // winner uses the multiplayer formula for every rank; with no winner only rank 1
            // earns, gaining its own bet.
            val earnedFromResult = when {
                earnedOverrides[id] != null -> earnedOverrides[id] ?: 0L
                eliminated -> 0L
                !winnerId.isNullOrBlank() -> {
                    // Base earnings for bet and rank are scaled by a loss-streak multiplier; the
                    // winner's gain is scaled again once the streak reaches 2, e.g. a second
                    // straight win.
                    var gain = EconomyEngine.multiplayerBaseEarned(player.bet, playerCount, rank) *
                        EconomyEngine.multiplayerLossSoftenerMultiplier(current.currentLossStreak)
                    val nextWinStreak = if (isWinner) current.currentWinStreak + 1 else 0
                    if (isWinner && nextWinStreak >= 2) {
                        gain *= EconomyEngine.multiplayerWinStreakMultiplier(nextWinStreak)
                    }
                    gain.roundToLong()
                }
                rank == 1 -> player.bet.toLong()
                else -> 0L
            }

            // Every non-winner, including everyone when no winner is named, drops to a win streak
            // of 0.
            val nextWinStreak = if (isWinner) current.currentWinStreak + 1 else 0
            filteredState[id] = current.copy(
                games = current.games + 1,
                wins = current.wins + if (isWinner) 1 else 0,
                totalCoinEarned = current.totalCoinEarned + earnedFromResult,
                currentWinStreak = nextWinStreak,
                bestWinStreak = maxOf(current.bestWinStreak, nextWinStreak),
                bestWinFewestMoves = if (isWinner) {
                    // Keeps the larger of the stored value and this match's moves.
                    val best = current.bestWinFewestMoves
                    if (best == null) moves else maxOf(best, moves)
                } else {
                    current.bestWinFewestMoves
                },
                currentLossStreak = if (rank == playerCount && !isWinner) current.currentLossStreak + 1 else 0
            )
        }

        // matches rises by one on every call, however many participants were ranked.
        val state = RoomPerfState(
            players = filteredState,
            matches = existingRoom.matches + 1
        )
        _roomState.value = _roomState.value + (roomKey to state)

        // Display rows cover all players, not just participants. Win rate truncates, e.g. 2 wins
        // in 3 games gives 66%; coin text gets '+' for zero and above; babiNet is capped at
        // Int.MAX_VALUE. Rows are sorted by babiNet descending, ties keeping map order, and ranked
        // from 1.
        val legacyRows = filteredState.values.map { row ->
            val winRate = if (row.games > 0) ((row.wins.toDouble() / row.games.toDouble()) * 100.0).toInt() else 0
            val bestWinText = row.bestWinFewestMoves?.let { "$it moves left" } ?: "-"
            val coinText = if (row.totalCoinEarned >= 0) "+" + row.totalCoinEarned else row.totalCoinEarned.toString()
            val netInt = row.totalCoinEarned.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            PlayerPerf(
                playerName = row.playerName,
                winRate = "$winRate%",
                totalMatch = row.games,
                bestStreak = row.bestWinStreak,
                bestWin = bestWinText,
                babiCoin = coinText,
                babiNet = netInt,
                rank = 0
            )
        }.sortedByDescending { it.babiNet }.mapIndexed { index, row -> row.copy(rank = index + 1) }

        // Writes under roomKey only; an alias key set by applySyncedPerformance keeps its older
        // rows.
        savePerformance(roomKey, legacyRows)
    }
}
