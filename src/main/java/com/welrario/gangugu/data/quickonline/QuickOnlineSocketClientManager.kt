/*
 * Keeps one Socket.IO connection to the quick-match server and exposes search progress, the
 * current match and a user-facing message as StateFlows. Public calls first run ensureConnected,
 * which opens a websocket-only socket and suspends until its connect or connect_error event, then
 * emit "quick:" events. Server events arrive through the listeners from installListeners and are
 * applied one at a time on the single-thread scope. A match state from the server ends the search,
 * stops the elapsed-seconds timer and can queue a room id for navigation until
 * consumePendingNavigation clears it.
 */
package com.welrario.gangugu.data.quickonline

import android.util.Log
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.multiplayer.quickonline.QuickOnlineMatchState
import com.welrario.gangugu.multiplayer.quickonline.QuickOnlinePhase
import com.welrario.gangugu.multiplayer.quickonline.QuickOnlineSearchState
import io.socket.client.IO
import io.socket.client.Socket
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class QuickOnlineSocketClientManager @Inject constructor(
    private val apiHealthRepository: ApiHealthRepository
) {
    /**
     * Player id and name recorded by startSearch before it connects.
     */
    private data class SessionProfile(
        val playerId: String,
        val displayName: String
    )

    // One handler at a time, so the socket's events are applied in the order they came: a match
    // state handled on a second thread could otherwise overwrite the newer one that followed it.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    /**
     * Serialises connection attempts, so two callers arriving together cannot each build a socket;
     * the second waits and then sees the first one connected.
     */
    private val connectMutex = Mutex()
    private var socket: Socket? = null
    private var sessionProfile: SessionProfile? = null
    /**
     * Replaced on each connection attempt; the connect listeners resolve whichever attempt is
     * current.
     */
    private var openDeferred: CompletableDeferred<Unit>? = null
    /**
     * Ticks elapsedSeconds while a search runs; cancelled wherever a search ends.
     */
    private var searchTimerJob: Job? = null

    private val _searchState = MutableStateFlow(QuickOnlineSearchState())
    val searchState: StateFlow<QuickOnlineSearchState> = _searchState.asStateFlow()

    private val _matchState = MutableStateFlow<QuickOnlineMatchState?>(null)
    val matchState: StateFlow<QuickOnlineMatchState?> = _matchState.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /**
     * Throws if the connection fails, because ensureConnected rethrows the connect_error failure.
     */
    suspend fun startSearch(
        playerId: String,
        displayName: String,
        gridSize: Int,
        manualGridEnabled: Boolean,
        skillEstimate: Int
    ) {
        sessionProfile = SessionProfile(playerId, displayName)
        // Connect before marking the search active, so a failed connection never leaves
        // isSearching set.
        ensureConnected()
        // Taken after connecting, so the time spent connecting is not counted as search time.
        val startedAt = System.currentTimeMillis()
        _searchState.value = QuickOnlineSearchState(
            isSearching = true,
            gridSize = gridSize,
            manualGridEnabled = manualGridEnabled
        )
        _message.value = null
        startSearchTimer(startedAt)
        socket?.emit(
            "quick:search",
            JSONObject().apply {
                put("playerId", playerId)
                put("displayName", displayName)
                put("gridSize", gridSize)
                put("manualGridEnabled", manualGridEnabled)
                put("skillEstimate", skillEstimate)
            }
        )
    }

    /**
     * Does not connect: with no socket the emit is skipped and only the local state is reset.
     */
    suspend fun cancelSearch() {
        searchTimerJob?.cancel()
        searchTimerJob = null
        _searchState.value = QuickOnlineSearchState()
        socket?.emit("quick:cancel-search")
    }

    suspend fun submitGrid(numbers: List<Int>) {
        ensureConnected()
        socket?.emit(
            "quick:submit-grid",
            JSONObject().apply {
                put("numbers", JSONArray(numbers))
            }
        )
    }

    suspend fun callNumber(number: Int) {
        ensureConnected()
        socket?.emit(
            "quick:call-number",
            JSONObject().apply {
                put("number", number)
            }
        )
    }

    suspend fun requestReplay() {
        ensureConnected()
        socket?.emit("quick:request-replay")
    }

    suspend fun respondReplay(accepted: Boolean) {
        ensureConnected()
        socket?.emit(
            "quick:respond-replay",
            JSONObject().apply {
                put("accepted", accepted)
            }
        )
    }

    /**
     * Emits on the existing socket only; the local search and match are cleared even when there is
     * none.
     */
    suspend fun leaveMatch() {
        socket?.emit("quick:leave-match")
        searchTimerJob?.cancel()
        searchTimerJob = null
        _searchState.value = QuickOnlineSearchState()
        _matchState.value = null
    }

    /**
     * Clears the room id queued by a "quick:state" event, and leaves the state alone when none is
     * queued.
     */
    fun consumePendingNavigation() {
        val current = _searchState.value
        if (current.pendingNavigationRoomId != null) {
            _searchState.value = current.copy(pendingNavigationRoomId = null)
        }
    }

    fun clearMessage() {
        _message.value = null
    }

    fun acknowledgeConnectionLoss() {
        // With no match the value stays null.
        _matchState.value = _matchState.value?.copy(connectionLost = false)
    }

    fun resetLocalState() {
        searchTimerJob?.cancel()
        searchTimerJob = null
        _searchState.value = QuickOnlineSearchState()
        _matchState.value = null
    }

    private suspend fun ensureConnected() {
        connectMutex.withLock {
            // Reconnection is off, so a dropped socket stays disconnected and the next call builds
            // a new one here.
            if (socket?.connected() == true) return

            // Created before connect() so that the listeners complete this attempt and not an
            // earlier one.
            openDeferred = CompletableDeferred()
            val options = IO.Options.builder()
                .setTransports(arrayOf("websocket"))
                .setReconnection(false)
                .setForceNew(true)
                .build()
            val newSocket = IO.socket(QUICK_SERVER_URL, options)
            // Listeners go on before connect(), so a quick connect or connect_error event is not
            // missed.
            installListeners(newSocket)
            socket = newSocket
            Log.d(TAG, "Connecting to $QUICK_SERVER_URL")
            newSocket.connect()
            // Suspends until the connect or connect_error listener resolves it.
            openDeferred?.await()
        }
    }

    private fun installListeners(newSocket: Socket) {
        // Drops any listeners already on the socket so each event has exactly the handlers below.
        newSocket.off()
        newSocket.on("connect") {
            Log.d(TAG, "Connected to $QUICK_SERVER_URL")
            openDeferred?.complete(Unit)
        }
        newSocket.on("connect_error") { args ->
            val message = args.firstOrNull()?.toString() ?: "Connection failed."
            // Makes the awaiting ensureConnected throw this exception in its caller.
            openDeferred?.completeExceptionally(IllegalStateException(message))
            apiHealthRepository.recordFailure(message)
            _message.value = "Network unavailable."
            searchTimerJob?.cancel()
            searchTimerJob = null
            // A failed connection also ends any search in progress.
            _searchState.value = QuickOnlineSearchState()
        }
        newSocket.on("disconnect") {
            scope.launch {
                // A disconnect while idle is silent; during a search or match the search ends and
                // the match is kept but flagged connectionLost until acknowledgeConnectionLoss or
                // a new state clears it.
                if (_searchState.value.isSearching || _matchState.value != null) {
                    _message.value = "Network unavailable."
                    _searchState.value = QuickOnlineSearchState()
                    _matchState.value = _matchState.value?.copy(connectionLost = true)
                }
            }
            // Dropped at once, so later emits are skipped until ensureConnected builds a new
            // socket.
            socket = null
        }
        newSocket.on("quick:searching") { args ->
            val payload = args.firstOrNull() as? JSONObject ?: JSONObject()
            scope.launch {
                val current = _searchState.value
                // A search already started locally keeps its own state; this only fills in a
                // search the client did not start.
                if (current.isSearching) return@launch
                // Grid size comes from the payload, else the current one if positive, else 5: with
                // a current size of 0 and no "gridSize" key the result is 5.
                _searchState.value = current.copy(
                    isSearching = true,
                    gridSize = payload.optInt("gridSize", current.gridSize.takeIf { it > 0 } ?: 5)
                )
            }
        }
        newSocket.on("quick:search-cancelled") {
            scope.launch {
                searchTimerJob?.cancel()
                searchTimerJob = null
                _searchState.value = QuickOnlineSearchState()
            }
        }
        newSocket.on("quick:error") { args ->
            val payload = args.firstOrNull() as? JSONObject ?: JSONObject()
            scope.launch {
                searchTimerJob?.cancel()
                searchTimerJob = null
                // During a match the error only sets the message, so the match stays shown;
                // otherwise the search is reset.
                if (_matchState.value == null) {
                    _searchState.value = QuickOnlineSearchState()
                }
                _message.value = payload.optString("message", "Quick online error.")
            }
        }
        newSocket.on("quick:state") { args ->
            val payload = args.firstOrNull() as? JSONObject ?: JSONObject()
            scope.launch {
                // Updates to an already shown match keep the pending navigation as it is.
                val isReplayTransition = !_searchState.value.isSearching && _matchState.value != null
                val state = parseMatchState(payload)
                // Every server state replaces the local match, which also clears connectionLost.
                _matchState.value = state
                searchTimerJob?.cancel()
                searchTimerJob = null
                // A state that arrives while searching queues a room id, e.g. matchId "abc" gives
                // "quick_online_match_abc".
                _searchState.value = _searchState.value.copy(
                    isSearching = false,
                    pendingNavigationRoomId = if (isReplayTransition) {
                        _searchState.value.pendingNavigationRoomId
                    } else {
                        "quick_online_match_${state.matchId}"
                    }
                )
            }
        }
        newSocket.on("quick:match-settled") { args ->
            val payload = args.firstOrNull() as? JSONObject ?: JSONObject()
            scope.launch {
                // A settled match is only logged; no state changes here.
                Log.d(
                    TAG,
                    "Match settled: delta=${payload.optInt("delta", 0)}, winner=${payload.optString("winnerId", "")}"
                )
            }
        }
    }

    private fun startSearchTimer(startedAt: Long) {
        searchTimerJob?.cancel()
        searchTimerJob = scope.launch {
            // Stops when any handler sets isSearching to false; the update below re-checks, so a
            // tick never writes over a search that ended meanwhile.
            while (_searchState.value.isSearching) {
                // Whole seconds since startedAt, rounded down: 2,500 ms gives 2.
                val elapsed = ((System.currentTimeMillis() - startedAt) / 1000L).toInt()
                _searchState.update {
                    if (it.isSearching) it.copy(elapsedSeconds = elapsed.coerceAtLeast(0)) else it
                }
                delay(1_000)
            }
        }
    }

    /**
     * Missing keys fall back to defaults, and any phase text outside the four known names becomes
     * IDLE.
     */
    private fun parseMatchState(payload: JSONObject): QuickOnlineMatchState {
        return QuickOnlineMatchState(
            matchId = payload.optString("matchId", ""),
            roundId = payload.optLong("roundId", 0L),
            phase = when (payload.optString("phase", "IDLE")) {
                "SEARCHING" -> QuickOnlinePhase.SEARCHING
                "FILLING" -> QuickOnlinePhase.FILLING
                "PLAYING" -> QuickOnlinePhase.PLAYING
                "FINISHED" -> QuickOnlinePhase.FINISHED
                else -> QuickOnlinePhase.IDLE
            },
            gridSize = payload.optInt("gridSize", 5),
            localPlayerId = payload.optString("localPlayerId", ""),
            localPlayerName = payload.optString("localPlayerName", ""),
            opponentPlayerId = payload.optNullableString("opponentPlayerId"),
            opponentName = payload.optString("opponentName", "Opponent"),
            opponentIsBot = payload.optBoolean("opponentIsBot", false),
            botDifficulty = payload.optNullableString("botDifficulty"),
            manualGridEnabled = payload.optBoolean("manualGridEnabled", false),
            gridFilled = payload.optBoolean("gridFilled", false),
            boardNumbers = payload.optJSONArray("boardNumbers")?.toIntList().orEmpty(),
            calledNumbers = payload.optJSONArray("calledNumbers")?.toIntList().orEmpty(),
            markedNumbers = payload.optJSONArray("markedNumbers")?.toIntList().orEmpty(),
            currentTurnPlayerId = payload.optNullableString("currentTurnPlayerId"),
            lastCalledNumber = payload.optNullableInt("lastCalledNumber"),
            remainingPoolCount = payload.optInt("remainingPoolCount", 0),
            userLines = payload.optInt("userLines", 0),
            opponentLines = payload.optInt("opponentLines", 0),
            winnerId = payload.optNullableString("winnerId"),
            winnerName = payload.optNullableString("winnerName"),
            replayRequestedByMe = payload.optBoolean("replayRequestedByMe", false),
            incomingReplayFromPlayerId = payload.optNullableString("incomingReplayFromPlayerId"),
            incomingReplayFromName = payload.optNullableString("incomingReplayFromName"),
            opponentConnected = payload.optBoolean("opponentConnected", true),
            connectionLost = false
        )
    }

    /**
     * Entries that are not numbers become 0, so the list keeps the array's length and positions.
     */
    private fun org.json.JSONArray.toIntList(): List<Int> {
        val result = mutableListOf<Int>()
        for (index in 0 until length()) {
            result += optInt(index)
        }
        return result
    }

    /**
     * A missing key, JSON null or blank text all give null: "" and "  " both return null.
     */
    private fun JSONObject.optNullableString(key: String): String? {
        if (isNull(key)) return null
        return optString(key, "").ifBlank { null }
    }

    /**
     * Missing or JSON null gives null; a value present but not numeric gives 0 through optInt.
     */
    private fun JSONObject.optNullableInt(key: String): Int? {
        if (isNull(key)) return null
        return optInt(key)
    }

    companion object {
        private const val TAG = "QuickOnlineSocket"
        // A system property points the match server elsewhere (e.g. a local server); read at each use.
        private val QUICK_SERVER_URL: String get() = System.getProperty("gangugu.url.quick", "https://game-server.example")
    }
}
