// Stand-in for the quick-match socket.io server that QuickOnlineSocketClientManager talks to:
// pairs two searchers of the same grid size (quick matches all play for the same fixed stake),
// then runs the 1-vs-1 match (grid filling, calls in turn, replay) and sends each player its own
// view as quick:state.
package com.welrario.gangugu.stubs.server

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import java.net.InetAddress
import java.util.UUID

/**
 * Every socket event passes through on(), which runs its handler inside synchronized(this) and
 * turns a QuickError into a quick:error event for the sender. onMatch adds two steps around that
 * handler: it first looks up the sender's match in matchOf, and afterwards it sends a fresh
 * quick:state to both players. A search first drops any earlier search or match held by that
 * socket. It then either queues the searcher or pairs it with the first queued searcher that has
 * the same grid size and a different player id. startRound gives non-manual players boards from
 * StandInMatchRules.randomBoard and moves straight to PLAYING when nobody fills a grid by hand.
 * From there, calls alternate between the two players until a winner or an exhausted pool ends the
 * round through finish. A player who leaves keeps its QuickPlayer with a null client, and the
 * match is removed only once both clients are gone.
 */
class QuickMatchStandIn(port: Int) {
    private class Searcher(val client: SocketIOClient, val playerId: String, val displayName: String, val gridSize: Int, val manual: Boolean)

    private class QuickPlayer(val playerId: String, val displayName: String, val manual: Boolean, var client: SocketIOClient?) {
        var board: List<Int> = emptyList()
        var gridFilled = false
    }

    private class Match(val matchId: String, val gridSize: Int, val players: List<QuickPlayer>) {
        var roundId = 0L
        var phase = "FILLING"
        val called = mutableListOf<Int>()
        var currentTurnPlayerId: String? = null
        var lastCalledNumber: Int? = null
        var winnerId: String? = null
        var replayRequestedBy: String? = null

        fun opponentOf(player: QuickPlayer) = players.first { it !== player }
    }

    private val server = SocketIOServer(
        Configuration().apply {
            hostname = InetAddress.getLoopbackAddress().hostAddress
            this.port = port
        },
    )
    private val searching = mutableListOf<Searcher>()
    private val matches = HashMap<String, Match>()
    private val matchOf = HashMap<SocketIOClient, Pair<Match, QuickPlayer>>()

    init {
        on("quick:search") { client, data -> search(client, data) }
        on("quick:cancel-search") { client, _ ->
            searching.removeAll { it.client == client }
            client.sendEvent("quick:search-cancelled")
        }
        onMatch("quick:submit-grid") { match, player, data -> submitGrid(match, player, data["numbers"]) }
        onMatch("quick:call-number") { match, player, data -> callNumber(match, player, (data["number"] as? Number)?.toInt() ?: 0) }
        onMatch("quick:request-replay") { match, player, _ -> requestReplay(match, player) }
        onMatch("quick:respond-replay") { match, player, data -> respondReplay(match, player, data["accepted"] == true) }
        on("quick:leave-match") { client, _ -> leave(client) }
        server.addDisconnectListener { client -> synchronized(this) { leave(client) } }
    }

    fun start(): QuickMatchStandIn = apply { server.start() }

    fun stop() = server.stop()

    /** The players of a match, or null when there is no such match. */
    @Synchronized
    fun playerIdsOf(matchId: String): List<String>? = matches[matchId]?.players?.map { it.playerId }

    private class QuickError(override val message: String) : Exception(message)

    private fun on(event: String, handle: (SocketIOClient, Map<*, *>) -> Unit) {
        server.addEventListener(event, Map::class.java) { client, data, _ ->
            synchronized(this) {
                try {
                    handle(client, data ?: emptyMap<String, Any>())
                } catch (error: QuickError) {
                    client.sendEvent("quick:error", mapOf("message" to error.message))
                }
            }
        }
    }

    private fun onMatch(event: String, handle: (Match, QuickPlayer, Map<*, *>) -> Unit) = on(event) { client, data ->
        val (match, player) = matchOf[client] ?: throw QuickError("You are not in a quick match.")
        handle(match, player, data)
        sendState(match)
    }

    private fun search(client: SocketIOClient, data: Map<*, *>) {
        leave(client)
        val searcher = Searcher(
            client = client,
            playerId = (data["playerId"] as? String)?.takeIf { it.isNotBlank() } ?: throw QuickError("A player id is required."),
            displayName = data["displayName"] as? String ?: "",
            gridSize = (data["gridSize"] as? Number)?.toInt() ?: 5,
            manual = data["manualGridEnabled"] == true,
        )
        val opponent = searching.firstOrNull { it.gridSize == searcher.gridSize && it.playerId != searcher.playerId }
        if (opponent == null) {
            searching += searcher
            client.sendEvent("quick:searching", mapOf("gridSize" to searcher.gridSize))
            return
        }
        searching.remove(opponent)
        val players = listOf(opponent, searcher).map { QuickPlayer(it.playerId, it.displayName, it.manual, it.client) }
        val match = Match(UUID.randomUUID().toString(), searcher.gridSize, players)
        matches[match.matchId] = match
        players.forEach { matchOf[it.client!!] = match to it }
        startRound(match)
        sendState(match)
    }

    private fun startRound(match: Match) {
        match.roundId += 1
        match.called.clear()
        match.lastCalledNumber = null
        match.winnerId = null
        match.replayRequestedBy = null
        match.players.forEach { player ->
            player.gridFilled = !player.manual
            player.board = if (player.manual) emptyList() else StandInMatchRules.randomBoard(match.gridSize)
        }
        match.phase = "FILLING"
        if (match.players.all { it.gridFilled }) beginPlaying(match)
    }

    private fun beginPlaying(match: Match) {
        match.phase = "PLAYING"
        match.currentTurnPlayerId = match.players.random().playerId
    }

    private fun submitGrid(match: Match, player: QuickPlayer, numbers: Any?) {
        if (match.phase != "FILLING" || player.gridFilled) throw QuickError("Grids are not being filled now.")
        val board = (numbers as? List<*>)?.map { (it as? Number)?.toInt() ?: 0 }.orEmpty()
        if (!StandInMatchRules.isFullBoard(match.gridSize, board)) {
            throw QuickError("A grid must hold each number from 1 to ${match.gridSize * match.gridSize} once.")
        }
        player.board = board
        player.gridFilled = true
        if (match.players.all { it.gridFilled }) beginPlaying(match)
    }

    private fun callNumber(match: Match, player: QuickPlayer, number: Int) {
        when {
            match.phase != "PLAYING" -> throw QuickError("The match is not being played.")
            match.currentTurnPlayerId != player.playerId -> throw QuickError("It is not your turn.")
            !StandInMatchRules.isCallable(match.gridSize, number, match.called) -> throw QuickError("$number can't be called.")
        }
        match.called += number
        match.lastCalledNumber = number
        val winnerId = StandInMatchRules.winner(
            match.gridSize,
            match.players.associate { it.playerId to it.board },
            match.called.toSet(),
            player.playerId,
        )
        when {
            winnerId != null -> finish(match, winnerId)
            match.called.size == match.gridSize * match.gridSize -> finish(match, null)
            else -> match.currentTurnPlayerId = match.opponentOf(player).playerId
        }
    }

    private fun finish(match: Match, winnerId: String?) {
        match.phase = "FINISHED"
        match.winnerId = winnerId
        match.currentTurnPlayerId = null
        // Informational only: the app settles quick matches itself (a win earns 400, a loss
        // costs 200, before its streak bonus).
        match.players.forEach { player ->
            val delta = when (winnerId) {
                null -> 0
                player.playerId -> 400
                else -> -200
            }
            player.client?.sendEvent("quick:match-settled", mapOf("delta" to delta, "winnerId" to winnerId))
        }
    }

    private fun requestReplay(match: Match, player: QuickPlayer) {
        if (match.phase != "FINISHED") throw QuickError("The match is not finished.")
        if (match.opponentOf(player).client == null) throw QuickError("Your opponent has left.")
        match.replayRequestedBy = player.playerId
    }

    private fun respondReplay(match: Match, player: QuickPlayer, accepted: Boolean) {
        val opponent = match.opponentOf(player)
        if (match.phase != "FINISHED" || match.replayRequestedBy != opponent.playerId) throw QuickError("There is no replay request.")
        if (accepted) {
            startRound(match)
        } else {
            match.replayRequestedBy = null
            opponent.client?.sendEvent("quick:error", mapOf("message" to "${player.displayName} declined the replay."))
        }
    }

    private fun leave(client: SocketIOClient) {
        searching.removeAll { it.client == client }
        val (match, player) = matchOf.remove(client) ?: return
        player.client = null
        // Leaving a match in play forfeits it to the opponent.
        if (match.phase == "FILLING" || match.phase == "PLAYING") finish(match, match.opponentOf(player).playerId)
        match.replayRequestedBy = null
        if (match.players.all { it.client == null }) matches.remove(match.matchId) else sendState(match)
    }

    private fun sendState(match: Match) {
        val called = match.called.toSet()
        match.players.forEach { player ->
            val opponent = match.opponentOf(player)
            val lines = { board: List<Int> -> StandInMatchRules.stats(match.gridSize, board, called).linesCount }
            player.client?.sendEvent(
                "quick:state",
                mapOf(
                    "matchId" to match.matchId,
                    "roundId" to match.roundId,
                    "phase" to match.phase,
                    "gridSize" to match.gridSize,
                    "localPlayerId" to player.playerId,
                    "localPlayerName" to player.displayName,
                    "opponentPlayerId" to opponent.playerId,
                    "opponentName" to opponent.displayName,
                    "opponentIsBot" to false,
                    "manualGridEnabled" to player.manual,
                    "gridFilled" to player.gridFilled,
                    "boardNumbers" to player.board,
                    "calledNumbers" to match.called,
                    "markedNumbers" to player.board.filter { it in called },
                    "currentTurnPlayerId" to match.currentTurnPlayerId,
                    "lastCalledNumber" to match.lastCalledNumber,
                    "remainingPoolCount" to match.gridSize * match.gridSize - match.called.size,
                    "userLines" to lines(player.board),
                    "opponentLines" to lines(opponent.board),
                    "winnerId" to match.winnerId,
                    "winnerName" to match.players.firstOrNull { it.playerId == match.winnerId }?.displayName,
                    "replayRequestedByMe" to (match.replayRequestedBy == player.playerId),
                    "incomingReplayFromPlayerId" to match.replayRequestedBy?.takeIf { it == opponent.playerId },
                    "incomingReplayFromName" to opponent.displayName.takeIf { match.replayRequestedBy == opponent.playerId },
                    "opponentConnected" to (opponent.client != null),
                ),
            )
        }
    }
}
