/*
 * Drives the online lobby and post-match economy for multiplayer rooms. It mirrors the socket
 * client's room snapshot, open-room list and error streams into StateFlows the UI observes, and
 * checks sign-in and coin balance before creating or joining a room. After a match it clamps the
 * inputs, saves the result through WalletService, writes local streaks only if that save succeeds,
 * and publishes an optional post-game ad offer that can be claimed once. It also keeps per-room
 * performance tables in RoomPerformanceStore in step across the key forms "online_",
 * "online_public_" and "online_private_", persisting them and copying them to matching favorites.
 * Most actions launch in viewModelScope and report back through flows or callbacks.
 */
package com.welrario.gangugu.presentation.online

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.core.model.FavoriteGroupsManager
import com.welrario.gangugu.core.model.RoomPerformanceLocalStore
import com.welrario.gangugu.core.model.RoomPerformanceStore
import com.welrario.gangugu.core.sound.SoundController
import com.welrario.gangugu.data.online.OnlineSocketClientManager
import com.welrario.gangugu.domain.economy.EconomyEngine
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.domain.repository.UserDataRepository
import com.welrario.gangugu.feature.game.PostGameAdOffer
import com.welrario.gangugu.monetization.model.toWalletUserMessage
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.online.OnlineGamePhase
import com.welrario.gangugu.multiplayer.online.OnlineGameState
import com.welrario.gangugu.multiplayer.online.OnlinePerformanceRow
import com.welrario.gangugu.multiplayer.online.OnlinePerformanceStateRow
import com.welrario.gangugu.multiplayer.online.OnlinePlayer
import com.welrario.gangugu.multiplayer.online.OnlineRoomSnapshot
import com.welrario.gangugu.multiplayer.online.OnlineRoomState
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.roundToLong
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Members marked internal are visible to same-module classes, including the handler, setter and
 * committer objects this class builds with itself as an argument.
 */
@HiltViewModel
class OnlineLobbyViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    internal val socketClientManager: OnlineSocketClientManager,
    private val userDataRepository: UserDataRepository,
    private val firebaseAuth: FirebaseAuth,
    private val walletService: WalletService,
    internal val economyLocalStore: EconomyLocalStore,
    internal val roomPerformanceLocalStore: RoomPerformanceLocalStore,
    private val soundController: SoundController,
) : ViewModel() {

    /**
     * Rooms shown in the public list. refreshOpenRooms writes it after filtering, and every value
     * from the socket's openRooms stream is also passed to OpenRoomsHandler.
     */
    internal val _openRooms = MutableStateFlow<List<OnlineRoomState>>(emptyList())
    val openRooms: StateFlow<List<OnlineRoomState>> = _openRooms.asStateFlow()

    private val _openRoomsError = MutableStateFlow<String?>(null)
    val openRoomsError: StateFlow<String?> = _openRoomsError.asStateFlow()

    private val _openRoomsLoading = MutableStateFlow(false)
    val openRoomsLoading: StateFlow<Boolean> = _openRoomsLoading.asStateFlow()

    /**
     * The room, its players and game state. Null means no active room; a disconnect and leaveRoom
     * both reset it to null.
     */
    internal val _roomState = MutableStateFlow<OnlineLobbyState?>(null)
    val roomState: StateFlow<OnlineLobbyState?> = _roomState.asStateFlow()

    /**
     * Firebase uid of the local player, set just before a create or join request. isHostDevice and
     * currentSelf match room data against it.
     */
    private val _localPlayerId = MutableStateFlow<String?>(null)
    val localPlayerId: StateFlow<String?> = _localPlayerId.asStateFlow()

    /**
     * Message for the last failed room or wallet action. It stays until clearRoomOperationError, a
     * successful create or join, or leaveRoom clears it.
     */
    internal val _roomOperationError = MutableStateFlow<String?>(null)
    val roomOperationError: StateFlow<String?> = _roomOperationError.asStateFlow()

    /**
     * Outcome of the last settled match. clearMultiplayerEconomy resets it,
     * settleMultiplayerEconomy replaces it, and the ad claim updates it.
     */
    private val _multiplayerEconomy = MutableStateFlow(MultiplayerEconomyState())
    val multiplayerEconomy: StateFlow<MultiplayerEconomyState> = _multiplayerEconomy.asStateFlow()

    /**
     * Re-evaluated on every read from the current room's hostId and the local id;
     * syncRoomPerformanceIfHost uses it as its gate.
     */
    val isHostDevice: Boolean
        get() = _roomState.value?.room?.hostId == _localPlayerId.value

    /**
     * Starts three collectors that live as long as viewModelScope. collectLatest cancels
     * unfinished handling of an older value when a newer one arrives.
     */
    init {
        viewModelScope.launch {
            socketClientManager.roomSnapshot.collectLatest { snapshot ->
                if (snapshot == null) {
                    // A null snapshot counts as a disconnect only while a room is held. A null
                    // that arrives with no room leaves state and errors unchanged.
                    if (_roomState.value?.room != null) {
                        _roomState.value = null
                        _localPlayerId.value = null
                        _roomOperationError.value = "Disconnected from online server."
                    }
                } else {
                    // A new RoomSnapshotHandler is built for each non-null snapshot.
                    RoomSnapshotHandler(this@OnlineLobbyViewModel).handle(snapshot)
                }
            }
        }
        viewModelScope.launch {
            // One OpenRoomsHandler is created when the collector starts, and its handle method
            // receives every emitted list.
            socketClientManager.openRooms.collectLatest(OpenRoomsHandler(this@OnlineLobbyViewModel)::handle)
        }
        viewModelScope.launch {
            // Null or blank error strings are dropped before reaching RoomErrorHandler.
            socketClientManager.errors.collectLatest { error ->
                if (!error.isNullOrBlank()) RoomErrorHandler(this@OnlineLobbyViewModel).handle(error)
            }
        }
    }

    fun clearRoomOperationError() {
        _roomOperationError.value = null
    }

    /**
     * Plays the error sound, then shows the wallet-specific text for the throwable, using the
     * fallback when toWalletUserMessage supplies none.
     */
    private fun showWalletError(error: Throwable, fallback: String) {
        soundController.playError()
        _roomOperationError.value = error.toWalletUserMessage(fallback)
    }

    /**
     * The loading flag is set at the start and reset after either branch, so it spans the whole
     * request.
     */
    fun refreshOpenRooms() {
        viewModelScope.launch {
            _openRoomsLoading.value = true
            val signedInUid = firebaseAuth.currentUser?.uid
            // Without a Firebase user no request is sent, and the list is emptied so rooms from an
            // earlier session are not shown.
            if (signedInUid == null) {
                _openRooms.value = emptyList()
                _openRoomsError.value = "Sign-in required to view public rooms."
            } else {
                // On success, private rooms are removed and distinctBy keeps the first room for
                // each roomId. For example, [A public, A public again, B private] becomes [A].
                socketClientManager.listRooms().fold(
                    onSuccess = { rooms ->
                        _openRooms.value = rooms.filter { it.isPublic }.distinctBy { it.roomId }
                        _openRoomsError.value = null
                    },
                    onFailure = {
                        _openRooms.value = emptyList()
                        _openRoomsError.value = it.message ?: "Could not load public rooms."
                    }
                )
            }
            _openRoomsLoading.value = false
        }
    }

    fun clearOpenRoomsError() {
        _openRoomsError.value = null
    }

    /**
     * Runs in this order: sign-in check, balance check, identity lookup, local id set, performance
     * key canonicalized, performance seed resolved, createRoom. Each failure exits through
     * onError, except the "room already recreated" case, which goes to onAlreadyRecreated.
     */
    fun createOnlineRoom(
        roomName: String,
        gridSize: Int,
        maxPlayers: Int,
        isPublic: Boolean,
        performanceKeyOverride: String? = null,
        onRoomCreated: (String) -> Unit,
        onAlreadyRecreated: (FavoriteRoomRecreatedInfo) -> Unit = {},
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            val uid = firebaseAuth.currentUser?.uid
            if (uid == null) {
                onError("Sign-in required for online rooms.")
                return@launch
            }
            // The balance is read once from the wallet flow. The check only compares; it does not
            // reserve or deduct any coins.
            val requiredCoins = MultiplayerMatchRules.requiredCoinsForBet()
            if (currentBalance() < requiredCoins) {
                onError("You need at least $requiredCoins coins to create multiplayer rooms.")
                return@launch
            }
            val identity = resolvePlayerIdentity(uid)
            // Set before the request, so it keeps the uid even if creation then fails.
            _localPlayerId.value = uid
            // An override of "online_private_abc" becomes core "abc" and canonical key
            // "online_abc", and canonicalOnlineId becomes "abc". With no override, both values are
            // null.
            val canonicalKey = performanceKeyOverride?.let(::canonicalOnlineFavoriteId)
            val canonicalOnlineId = canonicalKey?.removePrefix("online_")
            // The seed is looked up by the canonical key, or by the raw override when there is
            // none. A null or blank key yields two empty lists.
            val seed = resolvePerformanceSeed(canonicalKey ?: performanceKeyOverride)
            socketClientManager.createRoom(
                    uid,
                    identity.displayName,
                    identity.isPremium,
                    roomName,
                    gridSize,
                    maxPlayers,
                    isPublic,
                    canonicalOnlineId,
                    canonicalKey ?: performanceKeyOverride,
                    seed.first,
                    seed.second
            ).fold(
                onSuccess = { snapshot ->
                    _roomState.value = snapshot.toLobbyState()
                    clearRoomOperationError()
                    onRoomCreated("online_" + snapshot.room.roomId)
                },
                onFailure = { throwable ->
                    val recreatedInfo = (throwable as? OnlineSocketClientManager.OnlineRequestException)
                        ?.takeIf { it.code == "ROOM_ALREADY_RECREATED" }
                        ?.payload
                        ?.let { payload ->
                            val roomId = payload.optString("roomId", "")
                            // A payload with no usable roomId yields null, which sends the failure
                            // to onError instead.
                            if (roomId.isBlank()) return@let null
                            // Blank or missing fields fall back to the requested roomName, the
                            // text "another player", and the requested isPublic flag.
                            FavoriteRoomRecreatedInfo(
                                roomId = roomId,
                                roomName = payload.optString("roomName", roomName).ifBlank { roomName },
                                creatorName = payload.optString("creatorName", "another player").ifBlank { "another player" },
                                isPublic = payload.optBoolean("isPublic", isPublic)
                            )
                        }
                    if (recreatedInfo != null) {
                        onAlreadyRecreated(recreatedInfo)
                    } else {
                        onError(throwable.message ?: "Failed to create online room.")
                    }
                }
            )
        }
    }

    /**
     * Applies the same sign-in and balance checks as createOnlineRoom, but with no performance
     * seeding. The route passed to onJoined is "online_" plus the roomId the server returns.
     */
    fun joinOnlineRoom(
        roomId: String,
        onJoined: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            val uid = firebaseAuth.currentUser?.uid
            if (uid == null) {
                onError("Sign-in required for online rooms.")
                return@launch
            }
            val requiredCoins = MultiplayerMatchRules.requiredCoinsForBet()
            if (currentBalance() < requiredCoins) {
                onError("You need at least $requiredCoins coins to join multiplayer rooms.")
                return@launch
            }
            val identity = resolvePlayerIdentity(uid)
            _localPlayerId.value = uid
            socketClientManager.joinRoom(
                    roomId = roomId,
                    playerId = uid,
                    displayName = identity.displayName,
                    isPremium = identity.isPremium
            ).fold(
                onSuccess = { snapshot ->
                    _roomState.value = snapshot.toLobbyState()
                    clearRoomOperationError()
                    onJoined("online_" + snapshot.room.roomId)
                },
                onFailure = { onError(it.message ?: "Could not join this online room.") }
            )
        }
    }

    fun clearMultiplayerEconomy() {
        _multiplayerEconomy.value = MultiplayerEconomyState()
    }

    /**
     * Deducts the bet by sending its negative to the wallet. A successful charge changes no state
     * here; a failure plays the error sound and sets roomOperationError.
     */
    fun chargeEntryFee(bet: Int) {
        viewModelScope.launch {
            walletService.updateBalance(
                reason = WalletChangeReason.MATCH_ENTRY_FEE,
                amount = -bet.toLong()
            )
                .onFailure {
                    showWalletError(it, "Could not charge the match entry fee.")
                }
        }
    }

    /**
     * Works out the local player's reward and streaks from one match result. The match record is
     * saved first; local streaks are committed only after that save succeeds. Then any ad offer is
     * built and the final state is published. If the save fails, the streak stores are left
     * unchanged, so the next settlement reads the same earlier streaks.
     */
    fun settleMultiplayerEconomy(
        myRank: Int,
        playerCount: Int,
        bet: Int,
        winnerName: String,
        moves: Int,
        isNoWinner: Boolean = false,
        isEliminated: Boolean = false
    ) {
        viewModelScope.launch {
            val uid = walletService.currentUserKey()
            // The bet is clamped to 200..5000, so 100 becomes 200 and 10_000 becomes 5000.
            val safeBet = bet.coerceIn(MIN_BET, MAX_BET)
            val safePlayerCount = playerCount
            // A rank below 1 is treated as first place, so 0 or a negative rank counts as a win in
            // the rules below.
            val safeRank = myRank.coerceAtLeast(1)
            val previousLossStreak = economyLocalStore.getMultiplayerLastLossStreak(uid)
            val firstPlaceStreakBefore = economyLocalStore.getMultiplayerFirstWinStreak(uid)
            val currentLossStreak = economyLocalStore.getMultiplayerLossStreak(uid)
            // The softener comes from the stored last loss streak (getMultiplayerLastLossStreak),
            // a separate value from the running currentLossStreak read just above.
            val lossSoftenerMultiplier = EconomyEngine.multiplayerLossSoftenerMultiplier(previousLossStreak)

            // Only an outright first place extends the streak: a streak of 2 with rank 1 becomes
            // 3. No players, elimination or a no-winner result resets it to 0, even at rank 1.
            val firstPlaceStreakNext = when {
                safePlayerCount <= 0 -> 0
                isEliminated -> 0
                isNoWinner -> 0
                safeRank == 1 -> firstPlaceStreakBefore + 1
                else -> 0
            }
            // Eliminated players and empty matches earn 0. In a no-winner match, rank 1 gets
            // exactly the clamped bet back and everyone else gets 0. Otherwise the base amount
            // times the loss softener applies, plus the streak multiplier from a streak of 2
            // upward.
            val earned = when {
                safePlayerCount <= 0 -> 0L
                isEliminated -> 0L
                isNoWinner -> if (safeRank == 1) safeBet.toLong() else 0L
                else -> {
                    val base = EconomyEngine.multiplayerBaseEarned(
                        bet = safeBet,
                        playerCount = safePlayerCount,
                        rank = safeRank
                    ) * lossSoftenerMultiplier
                    // The win streak bonus only starts from the second first place in a row.
                    val withStreak = if (safeRank == 1 && firstPlaceStreakNext >= 2) {
                        base * EconomyEngine.multiplayerWinStreakMultiplier(firstPlaceStreakNext)
                    } else {
                        base
                    }
                    // roundToLong rounds to the nearest whole number, with halves going up, so
                    // 312.5 becomes 313.
                    withStreak.roundToLong()
                }
            }
            // isNoWinner is ignored here, so a no-winner result at rank 2 or lower still adds to
            // the loss streak, while rank 1 resets it to 0.
            val isLoss = isEliminated || safeRank > 1
            val lossStreakNext = if (isLoss) currentLossStreak + 1 else 0
            // The special sound is flagged only when the streak reaches exactly 5, not on later
            // losses.
            val triggerSpecialLossSound = lossStreakNext == 5

            // Local streaks are only written once the match result has been saved.
            val commitLocalEconomy: suspend () -> Unit = {
                LocalEconomyCommitter(
                    playerCount = safePlayerCount,
                    isEliminated = isEliminated,
                    isNoWinner = isNoWinner,
                    clampedRank = safeRank,
                    viewModel = this@OnlineLobbyViewModel,
                    key = uid,
                    firstStreak = firstPlaceStreakNext,
                    isLastRank = safeRank == safePlayerCount,
                    prevLossStreak = previousLossStreak,
                    isLossResult = isLoss,
                    lossStreak = lossStreakNext
                ).run()
            }

            // Elimination is labelled LOSS even at rank 1. A no-winner result is DRAW at rank 1
            // and LOSS at every other rank.
            val outcomeLabel = when {
                isEliminated -> "LOSS"
                isNoWinner && safeRank == 1 -> "DRAW"
                safeRank == 1 -> "WIN"
                else -> "LOSS"
            }
            // The opponent is the room name while a room is held, otherwise winnerName. The board
            // size is the grid side squared, defaulting to 5, which gives 25 cells.
            walletService.saveMatchResult(
                type = "MULTIPLAYER",
                result = outcomeLabel,
                moves = moves,
                coinsChange = earned,
                opponent = _roomState.value?.room?.roomName ?: winnerName,
                botDifficulty = null,
                boardCellCount = (_roomState.value?.room?.gridSize ?: 5).let { it * it }
            ).onFailure {
                // The published state is marked settled with zero earnings and no ad offer, so the
                // UI stops waiting without showing a reward.
                showWalletError(it, "Could not settle multiplayer rewards.")
                _multiplayerEconomy.value = MultiplayerEconomyState(rank = myRank, playerCount = playerCount, economySettled = true)
                return@launch
            }
            // Runs only after the match result has been stored.
            commitLocalEconomy()

            var postGameAdOffer: PostGameAdOffer? = null
            var awardedPreview = 0L
            // No offer is made when there is no winner, and middle ranks get none. First place
            // gets 35% of earned, clamped to 50..200: 400 earned gives 140 with a "+140 Bonus"
            // label, while 100 earned gives 35, raised to 50.
            if (!isNoWinner) {
                // With a single player, rank 1 matches the first branch before the last-place
                // branch, so a solo match gets the winner offer.
                when (safeRank) {
                    1 -> {
                        awardedPreview = (earned * 0.35).roundToLong().coerceIn(50L, 200L)
                        postGameAdOffer = PostGameAdOffer(
                            coins = awardedPreview,
                            label = if (awardedPreview > 100) "Watch Ad to Claim +$awardedPreview Bonus" else "Watch Ad to Double Reward!"
                        )
                    }
                    safePlayerCount -> {
                        // Last place gets 50 when the unrecovered part of the bet is under 100,
                        // and 100 otherwise. A bet of 200 with 0 earned leaves 200, which gives
                        // 100.
                        val remaining = max(0L, safeBet - earned)
                        awardedPreview = if (remaining < 100L) 50L else 100L
                        postGameAdOffer = PostGameAdOffer(
                            coins = awardedPreview,
                            label = if (awardedPreview == 100L) "Watch Ad to Recover +100 Coins" else "Watch Ad to Recover Coins"
                        )
                    }
                }
            }
            delay(350)
            // Published 350 ms after the save and local commit. It carries the raw myRank and
            // playerCount rather than the clamped values.
            _multiplayerEconomy.value = MultiplayerEconomyState(
                earned = earned,
                rank = myRank,
                playerCount = playerCount,
                firstPlaceStreak = firstPlaceStreakNext,
                lossStreak = lossStreakNext,
                playSpecialLossSound = triggerSpecialLossSound,
                postGameAdOffer = postGameAdOffer,
                economySettled = true
            )
        }
    }

    /**
     * Pays an ad reward at most once per offer. The claimed flag is set synchronously before the
     * coroutine starts, so a second call returns early at the guard above.
     */
    fun claimMultiplayerPostGameAd() {
        val offer = _multiplayerEconomy.value.postGameAdOffer ?: return
        if (_multiplayerEconomy.value.postGameAdClaimed) return
        _multiplayerEconomy.value = _multiplayerEconomy.value.copy(postGameAdClaimed = true)
        viewModelScope.launch {
            val uid = walletService.currentUserKey()
            // Allows 10 claims per day under this counter key. At the limit the offer text is
            // replaced, the claim stays marked, and no coins are credited.
            if (!economyLocalStore.canConsumeDailyCount(uid, "multi_post_game_ad", 10)) {
                _multiplayerEconomy.value = _multiplayerEconomy.value.copy(
                    postGameAdOffer = PostGameAdOffer(coins = offer.coins, label = "Daily ad limit reached"),
                    postGameAdClaimed = true
                )
                return@launch
            }
            // The every-third booster is only previewed and added to the reward here. It is
            // consumed after the credit succeeds.
            val booster = economyLocalStore.previewEveryThirdBooster(uid, "multi_post_game_ad_booster")
            val reward = offer.coins + booster
            var failureBody: Throwable? = null
            // The failure is stored and handled after the wallet call.
            walletService.updateBalance(WalletChangeReason.AD_REWARD, reward).fold(
                onSuccess = {}, 
                onFailure = { failureBody = it }
            )

            failureBody?.let { 
                // After a failed credit the claim flag is reset so the user can try again, and the
                // daily count and booster stay unconsumed.
                _multiplayerEconomy.value = _multiplayerEconomy.value.copy(postGameAdClaimed = false)
                showWalletError(it, "Could not apply post-game ad reward.")
                return@launch 
            }
            // The daily count and booster are consumed only once the coins have actually been
            // credited.
            economyLocalStore.consumeDailyCount(uid, "multi_post_game_ad")
            economyLocalStore.consumeEveryThirdBooster(uid, "multi_post_game_ad_booster")
            soundController.playRewardCombo()
            _multiplayerEconomy.value = _multiplayerEconomy.value.copy(
                postGameAdClaimed = true,
                postGameAdAwarded = reward
            )
        }
    }

    /**
     * Runs only on the host device. It converts the room's rows into store types, applies them
     * under the room's key, persists them, and copies them to matching favorites.
     */
    fun syncRoomPerformanceIfHost(
        room: OnlineRoomState,
        players: List<OnlinePlayer>,
        gameState: OnlineGameState?
    ) {
        if (!isHostDevice) return
        // Uses the room's performanceKey when it is not blank, otherwise "online_" plus the
        // roomId.
        val key = onlinePerformanceKey(room)
        val perfRows = room.performanceRows.map { row ->
            RoomPerformanceStore.PlayerPerf(
                playerName = row.playerName,
                winRate = row.winRate,
                totalMatch = row.totalMatch,
                bestStreak = row.bestStreak,
                bestWin = row.bestWin,
                babiCoin = row.babiCoin,
                babiNet = row.babiNet,
                rank = row.rank
            )
        }
        val stateRows = room.performanceStateRows.map { row ->
            RoomPerformanceStore.PlayerPerfStateExport(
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
        // When the room carries no rows at all, the store is not touched.
        if (perfRows.isEmpty() && stateRows.isEmpty()) return
        RoomPerformanceStore.applySyncedPerformance(key, perfRows, key, stateRows)
        persistRoomPerformance(key)
        // Also copy the data to any favorite stored under this room's key or its alias.
        mirrorFavoritePerformanceForOnlineRoom(room, key)
    }

    /**
     * A null argument toggles the player's current ready flag. If the local player is not in the
     * room, nothing happens.
     */
    fun setReady(isReady: Boolean? = null) {
        val self = currentSelf() ?: return
        val nextReady = isReady ?: !self.isReady
        viewModelScope.launch { PlayerReadySetter(self, this@OnlineLobbyViewModel, nextReady).run() }
    }

    /**
     * The bet is passed on to BetTierUpdater unchanged; no clamping happens here.
     */
    fun updateBetTier(bet: Int) {
        viewModelScope.launch { BetTierUpdater(bet, this@OnlineLobbyViewModel).run() }
    }

    fun setManualGridFillingEnabled(enabled: Boolean) {
        viewModelScope.launch {
            socketClientManager.setManualGrid(enabled)
        }
    }

    /**
     * A board is sent only during the FILLING phase and only when the local player has manual grid
     * filling enabled. Otherwise it is dropped without any error.
     */
    fun reportPlayerBoard(numbers: List<Int>) {
        val room = _roomState.value?.room ?: return
        val self = currentSelf() ?: return
        if (room.phase != OnlineGamePhase.FILLING) return
        if (!self.manualGridEnabled) return
        viewModelScope.launch { socketClientManager.submitGrid(numbers) }
    }

    /**
     * No host or phase check is made here; the number goes straight to the socket client.
     */
    fun hostCallNumber(number: Int) {
        viewModelScope.launch {
            socketClientManager.callNumber(number)
        }
    }

    fun confirmOnlineNumber(number: Int) {
        viewModelScope.launch {
            socketClientManager.confirmNumber(number)
        }
    }

    /**
     * Local room state and errors are cleared only after the socket's leaveRoom call returns.
     */
    fun leaveRoom() {
        viewModelScope.launch {
            socketClientManager.leaveRoom()
            _roomState.value = null
            _localPlayerId.value = null
            clearRoomOperationError()
        }
    }

    /**
     * Copies the current room's performance under [aliasKey], e.g. the id of a
     * favorite created for this room, so both keys show the same stats.
     */
    fun mirrorCurrentRoomPerformanceToFavorite(aliasKey: String) {
        // Does nothing when no room is held. The alias gets a copy only if the source key has
        // data.
        val room = _roomState.value?.room ?: return
        mirrorPerformanceToAlias(onlinePerformanceKey(room), aliasKey)
    }

    /**
     * Returns null when there is no local id or the room's player list does not include it.
     */
    private fun currentSelf(): OnlinePlayer? {
        val selfId = _localPlayerId.value ?: return null
        return _roomState.value?.players?.firstOrNull { it.playerId == selfId }
    }

    /**
     * Any failure while reading the profile counts as no profile. The name is taken from the
     * profile, then the Firebase account, then "Player", and only a GOLD account counts as
     * premium.
     */
    private suspend fun resolvePlayerIdentity(uid: String): ResolvedPlayerIdentity {
        val profile = runCatching { userDataRepository.observeUserProfile(uid).first() }.getOrNull()
        val displayName = profile?.displayName?.takeIf { it.isNotBlank() }
            ?: firebaseAuth.currentUser?.displayName?.takeIf { it.isNotBlank() }
            ?: "Player"
        val isPremium = profile?.accountType == AccountType.GOLD
        return ResolvedPlayerIdentity(
            displayName = displayName,
            isPremium = isPremium
        )
    }

    /**
     * Takes the first value the balance flow emits and does not keep observing it.
     */
    internal suspend fun currentBalance(): Long = walletService.observeBalance().first()

    /**
     * Picks the richest stored performance among the variants of the key and returns it as server
     * rows. Any candidate with nothing in memory is loaded from local storage into
     * RoomPerformanceStore first. Candidates with no data are skipped, and the strict comparison
     * lets the earliest candidate win ties.
     */
    private suspend fun resolvePerformanceSeed(performanceKey: String?): Pair<List<OnlinePerformanceRow>, List<OnlinePerformanceStateRow>> {
        if (performanceKey.isNullOrBlank()) return emptyList<OnlinePerformanceRow>() to emptyList()
        val targetKey = performanceKey
        val candidates = candidateOnlinePerformanceKeys(targetKey)
        var bestSourceKey: String? = null
        var bestPerf: List<RoomPerformanceStore.PlayerPerf> = emptyList()
        var bestRows: List<RoomPerformanceStore.PlayerPerfStateExport> = emptyList()
        var bestScore = Int.MIN_VALUE

        for (sourceKey in candidates) {
            var perf = RoomPerformanceStore.getPerformance(sourceKey)
            var rows = RoomPerformanceStore.getStateRows(sourceKey)
            if (perf.isEmpty() && rows.isEmpty()) {
                val loaded = roomPerformanceLocalStore.load(sourceKey)
                if (loaded.first.isNotEmpty() || loaded.second.isNotEmpty()) {
                    RoomPerformanceStore.applySyncedPerformance(sourceKey, loaded.first, sourceKey, loaded.second)
                    perf = RoomPerformanceStore.getPerformance(sourceKey)
                    rows = RoomPerformanceStore.getStateRows(sourceKey)
                }
            }
            // Candidates without any data never become the seed.
            if (perf.isEmpty() && rows.isEmpty()) continue
            val score = performanceSeedScore(perf, rows)
            if (score > bestScore) {
                bestScore = score
                bestSourceKey = sourceKey
                bestPerf = perf
                bestRows = rows
            }
        }

        // Copies the winning data under the target key, so later reads of the target key find it.
        if (bestSourceKey != null && bestSourceKey != targetKey) {
            RoomPerformanceStore.applySyncedPerformance(bestSourceKey, bestPerf, targetKey, bestRows)
        }

        return bestPerf.map { perf ->
            OnlinePerformanceRow(
                playerName = perf.playerName,
                winRate = perf.winRate,
                totalMatch = perf.totalMatch,
                bestStreak = perf.bestStreak,
                bestWin = perf.bestWin,
                babiCoin = perf.babiCoin,
                babiNet = perf.babiNet,
                rank = perf.rank
            )
        } to bestRows.map { row ->
            OnlinePerformanceStateRow(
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
     * The linked set removes duplicates and keeps the order of first appearance.
     * "online_public_abc" gives ["online_public_abc", "abc", "online_abc", "online_private_abc"].
     */
    private fun candidateOnlinePerformanceKeys(performanceKey: String): List<String> {
        val clean = performanceKey.trim()
        if (clean.isBlank()) return emptyList()
        val core = onlineFavoriteCore(clean)
        return linkedSetOf(
            clean,
            core,
            "online_$core",
            "online_public_$core",
            "online_private_$core"
        ).filter { it.isNotBlank() }
    }

    /**
     * Having state rows adds 1,000,000, which outweighs the other terms unless a source has more
     * than about 1,000 games. Two state rows with a maximum of 12 games plus three perf rows score
     * 1,012,023, while perf rows alone with 40 matches and 5 rows score 40,005.
     */
    private fun performanceSeedScore(
        rows: List<RoomPerformanceStore.PlayerPerf>,
        stateRows: List<RoomPerformanceStore.PlayerPerfStateExport>
    ): Int {
        val maxGames = max(
            stateRows.maxOfOrNull { it.games } ?: 0,
            rows.maxOfOrNull { it.totalMatch } ?: 0
        )
        val hasState = if (stateRows.isNotEmpty()) 1_000_000 else 0
        return hasState + maxGames * 1_000 + stateRows.size * 10 + rows.size
    }

    /**
     * Loads from local storage only when memory holds nothing under the key. The load runs
     * asynchronously and is not persisted again.
     */
    internal fun restoreRoomPerformance(room: OnlineRoomState) {
        val key = onlinePerformanceKey(room)
        if (RoomPerformanceStore.getPerformance(key).isEmpty() && RoomPerformanceStore.getStateRows(key).isEmpty()) {
            viewModelScope.launch {
                val loaded = roomPerformanceLocalStore.load(key)
                if (loaded.first.isNotEmpty() || loaded.second.isNotEmpty()) {
                    RoomPerformanceStore.applySyncedPerformance(key, loaded.first, key, loaded.second)
                }
            }
        }
    }

    /**
     * The same conversion and storage as syncRoomPerformanceIfHost, but with no host check. A room
     * without rows is ignored.
     */
    internal fun applyPerformanceFromRoom(room: OnlineRoomState) {
        val key = onlinePerformanceKey(room)
        if (room.performanceRows.isEmpty() && room.performanceStateRows.isEmpty()) return
        val perfRows = room.performanceRows.map { row ->
            RoomPerformanceStore.PlayerPerf(
                playerName = row.playerName,
                winRate = row.winRate,
                totalMatch = row.totalMatch,
                bestStreak = row.bestStreak,
                bestWin = row.bestWin,
                babiCoin = row.babiCoin,
                babiNet = row.babiNet,
                rank = row.rank
            )
        }
        val stateRows = room.performanceStateRows.map { row ->
            RoomPerformanceStore.PlayerPerfStateExport(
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
        RoomPerformanceStore.applySyncedPerformance(key, perfRows, key, stateRows)
        persistRoomPerformance(key)
        mirrorFavoritePerformanceForOnlineRoom(room, key)
    }

    private fun persistRoomPerformance(roomKey: String) {
        // Each call launches its own write through RoomPerformancePersister.
        viewModelScope.launch { RoomPerformancePersister(roomKey, this@OnlineLobbyViewModel).run() }
    }

    /**
     * Skips when the alias equals the source or when the source has no rows. Otherwise it copies
     * the rows under the alias and persists them there.
     */
    private fun mirrorPerformanceToAlias(sourceKey: String, aliasKey: String) {
        if (aliasKey == sourceKey) return
        val rows = RoomPerformanceStore.getPerformance(sourceKey)
        val context = RoomPerformanceStore.getStateRows(sourceKey)
        if (rows.isEmpty() && context.isEmpty()) return
        RoomPerformanceStore.applySyncedPerformance(sourceKey, rows, aliasKey, context)
        persistRoomPerformance(aliasKey)
    }

    private fun mirrorFavoritePerformanceForOnlineRoom(
        room: OnlineRoomState,
        sourceKey: String
    ) {
        // Favorites match when their id equals the source key or its normalized private/public
        // alias.
        val acceptedAliasKeys = setOf(
            sourceKey,
            normalizeOnlineFavoriteAlias(sourceKey, room.isPublic)
        )
        FavoriteGroupsManager.favorites.value
            .asSequence()
            .map { it.id }
            .filter { it in acceptedAliasKeys }
            .distinct()
            .forEach { favoriteAliasId -> mirrorPerformanceToAlias(sourceKey, favoriteAliasId) }
    }

    private fun onlinePerformanceKey(room: OnlineRoomState): String {
        return room.performanceKey?.takeIf { it.isNotBlank() } ?: "online_${room.roomId}"
    }

    /**
     * Keys with a public or private prefix, and any key of a public room, are returned unchanged.
     * A private room's "online_abc" or "abc" becomes "online_private_abc".
     */
    private fun normalizeOnlineFavoriteAlias(sourceKey: String, fallbackPublic: Boolean): String {
        return when {
            sourceKey.startsWith("online_private_") -> sourceKey
            sourceKey.startsWith("online_public_") -> sourceKey
            fallbackPublic -> sourceKey
            sourceKey.startsWith("online_") -> "online_private_${sourceKey.removePrefix("online_")}"
            else -> "online_private_$sourceKey"
        }
    }

    /**
     * Every online prefix is reduced to plain "online_": "online_public_abc" becomes "online_abc".
     */
    private fun canonicalOnlineFavoriteId(favoriteId: String): String {
        return "online_${onlineFavoriteCore(favoriteId)}"
    }

    /**
     * Longer prefixes are checked first, because "online_private_" also starts with "online_". The
     * result is trimmed, so "online_ abc" gives "abc".
     */
    private fun onlineFavoriteCore(favoriteId: String): String {
        return when {
            favoriteId.startsWith("online_private_") -> favoriteId.removePrefix("online_private_")
            favoriteId.startsWith("online_public_") -> favoriteId.removePrefix("online_public_")
            favoriteId.startsWith("online_") -> favoriteId.removePrefix("online_")
            else -> favoriteId
        }.trim()
    }

    /**
     * Copies the snapshot's fields into the UI state without changing them.
     */
    internal fun OnlineRoomSnapshot.toLobbyState(): OnlineLobbyState {
        return OnlineLobbyState(
            room = room,
            players = players,
            gameState = gameState,
            roomHasPendingWrites = roomHasPendingWrites
        )
    }

    /**
     * Snapshot of the held room that the lobby UI renders. roomHasPendingWrites is copied
     * unchanged from the server snapshot.
     */
    data class OnlineLobbyState(
        val room: OnlineRoomState? = null,
        val players: List<OnlinePlayer> = emptyList(),
        val gameState: OnlineGameState? = null,
        val roomHasPendingWrites: Boolean = false
    )

    /**
     * Defaults mean not settled, with no reward and no offer. postGameAdAwarded holds the credited
     * amount, including any booster, after a successful claim.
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
     * Server details of a room someone else already recreated for the favorite, with fallbacks for
     * blank fields.
     */
    data class FavoriteRoomRecreatedInfo(
        val roomId: String,
        val roomName: String,
        val creatorName: String,
        val isPublic: Boolean
    )

    /**
     * Bounds used to clamp the bet when settling a match.
     */
    companion object {
        private const val MIN_BET = 200
        private const val MAX_BET = 5_000
    }

    /**
     * Name and premium flag sent with create and join requests.
     */
    private data class ResolvedPlayerIdentity(
        val displayName: String,
        val isPremium: Boolean
    )

}
