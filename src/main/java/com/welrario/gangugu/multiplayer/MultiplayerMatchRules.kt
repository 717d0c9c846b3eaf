/*
 * Holds stateless rules for a multiplayer number-grid match: it clamps bets to a fixed range,
 * scores a board against the called numbers, picks one winner from claims, and ranks players.
 * evaluateBoard returns completed lines, marked and colored cell counts plus a
 * MultiplayerFinalStats, which is the type rankPlayers sorts on. Each function depends only on its
 * arguments.
 */
package com.welrario.gangugu.multiplayer

object MultiplayerMatchRules {
    val BET_TIERS = listOf(200, 500, 1_000, 3_000, 5_000)
    const val MIN_BET_TIER = 200
    const val MAX_BET_TIER = 5_000

    /**
     * Clamps to the range ends, not to the nearest tier: 50 gives 200, 9000 gives 5000, and 700
     * stays 700 even though it is not in BET_TIERS.
     */
    fun clampBetTier(bet: Int): Int = bet.coerceIn(MIN_BET_TIER, MAX_BET_TIER)

    /**
     * The coin cost equals the clamped bet, widened to Long.
     */
    fun requiredCoinsForBet(bet: Int = 200): Long = clampBetTier(bet).toLong()

    fun determineWinner(reports: List<MultiplayerWinClaim>, callerId: String?): String? {
        // Only claims with at least five completed lines can win.
        val validatedReports = reports.filter { it.linesCount >= 5 }

        if (validatedReports.isEmpty()) return null

        // Early finish szabály: ha a hívó játékos benne van a jelöltek között, ő lesz a győztes.
        val caller = validatedReports.firstOrNull { it.playerId == callerId }
        if (caller != null) return caller.playerId

        // Otherwise the smallest surplus of marked cells outside completed lines wins (marked 14,
        // colored 12 gives 2). Ties go to fewer marked cells, then to the lower playerId.
        return validatedReports
            .minWithOrNull(
                compareBy<MultiplayerWinClaim> {
                    maxOf(0, it.markedCount - it.coloredCount)
                }
                    .thenBy { it.markedCount }
                    .thenBy { it.playerId }
            )?.playerId
    }

    fun rankPlayers(
        playerIds: List<String>,
        statsByPlayerId: Map<String, MultiplayerFinalStats>,
        winnerId: String?,
        eliminatedPlayerIds: Set<String> = emptySet(),
    ): List<Pair<String, Int>> {
        // False sorts before true, so eliminated players fall below everyone else. After that,
        // more count5, then count4, count3 and count2 rank higher.
        val comparator =
            compareBy<Pair<String, MultiplayerFinalStats>> { eliminatedPlayerIds.contains(it.first) }
                .thenByDescending { it.second.count5 }
                .thenByDescending { it.second.count4 }
                .thenByDescending { it.second.count3 }
                .thenByDescending { it.second.count2 }
                .thenBy { it.first }
        val players = playerIds
            .distinct()
            .map { it to (statsByPlayerId[it] ?: MultiplayerFinalStats()) }

        // A winner is honoured only if listed in playerIds; it takes rank 1 even when eliminated,
        // and the others start at 2.
        return if (!winnerId.isNullOrBlank() && playerIds.contains(winnerId)) {
            val orderedNonWinners = players
                .filter { it.first != winnerId }
                .sortedWith(comparator)
                .mapIndexed { index, pair -> pair.first to index + 2 }
            listOf(winnerId to 1) + orderedNonWinners
        } else {
            players
                .sortedWith(comparator)
                .mapIndexed { index, pair -> pair.first to index + 1 }
        }
    }

    fun evaluateBoard(
        gridSize: Int,
        boardNumbers: List<Int>,
        calledNumbers: Set<Int>,
    ): MultiplayerBoardEvaluation? {
        // A size mismatch returns null before any chunking or indexing.
        if (boardNumbers.size != gridSize * gridSize) return null

        val rows = boardNumbers.chunked(gridSize)
        val columns = (0 until gridSize).map { column ->
            rows.map { row -> row[column] }
        }
        val diagonal = (0 until gridSize).map { index -> rows[index][index] }
        val antiDiagonal = (0 until gridSize).map { index -> rows[index][gridSize - 1 - index] }
        // This gives 2*gridSize+2 lines, for example 12 on a 5x5 grid.
        val allLines = rows + columns + listOf(diagonal, antiDiagonal)
        val lines = allLines.filter { line -> line.all { number -> number in calledNumbers } }
        // Lines with fewer than two called numbers fall in no bucket.
        val count5 = allLines.count { line -> line.count { number -> number in calledNumbers } >= 5 }
        val count4 = allLines.count { line -> line.count { number -> number in calledNumbers } == 4 }
        val count3 = allLines.count { line -> line.count { number -> number in calledNumbers } == 3 }
        val count2 = allLines.count { line -> line.count { number -> number in calledNumbers } == 2 }
        val markedCount = boardNumbers.count { number -> number in calledNumbers }
        // Cells shared by crossing completed lines are counted once.
        val coloredCount = lines.flatten().toSet().size

        return MultiplayerBoardEvaluation(
            lines.size,
            markedCount,
            coloredCount,
            MultiplayerFinalStats(
                lines.size,
                count5,
                count4,
                count3,
                count2,
            )
        )
    }
}
