/*
 * Runs a single-device match between the user and a bot engine, then settles coins, streaks and a
 * post-game ad reward for the result. startGame or startGameWithBoard must run first: they build
 * the shared number pool, start the engine and the history tracker, and publish a fresh state.
 * Each onUserCallNumber consumes a number from that pool, recounts both sides' lines and, unless
 * the match ended, launches a delayed bot turn that does the same and hands the turn back. A side
 * wins on reaching 5 lines, and an empty pool ends the match as a draw. Either ending finalizes
 * history and runs settleEconomyIfNeeded once per match, and the UI reads everything through the
 * state and streakTierUnlocked flows.
 */
package com.welrario.gangugu.feature.game

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.core.sound.SoundController
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.domain.logic.NumberPoolManager
import com.welrario.gangugu.domain.logic.WinEvaluator
import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.domain.model.Cell
import com.welrario.gangugu.domain.streak.HardBotStreakManager
import com.welrario.gangugu.domain.streak.StreakTier
import com.welrario.gangugu.game.ai.GameHistoryTracker
import com.welrario.gangugu.game.ai.GanguBotDifficulty
import com.welrario.gangugu.game.ai.GanguBotEngine
import com.welrario.gangugu.monetization.model.toWalletUserMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds per-match mutable fields (pool, bot job, settlement flag, match id) next to the state
 * flow, so a new match must go through startGameWithBoard to reset them together.
 */
@HiltViewModel
class LocalBotGameViewModel @Inject constructor(
    @param:ApplicationContext private val appContext: Context,
    private val ganguBotEngine: GanguBotEngine,
    private val gameHistoryTracker: GameHistoryTracker,
    private val walletService: WalletService,
    private val economyLocalStore: EconomyLocalStore,
    private val soundController: SoundController,
    private val hardBotStreakManager: HardBotStreakManager
) : ViewModel() {

    /**
     * Every UI-visible value for the current match lives here, and each turn writes it through
     * update or a whole new LocalBotGameState.
     */
    private val _state = MutableStateFlow(LocalBotGameState())
    val state: StateFlow<LocalBotGameState> = _state.asStateFlow()

    /** Fires a one-shot event when a Hard Bot unlocks a new streak tier. */
    private val _streakTierUnlocked = MutableStateFlow<StreakTier?>(null)
    val streakTierUnlocked: StateFlow<StreakTier?> = _streakTierUnlocked.asStateFlow()

    /**
     * One pool shared by the user's and the bot's calls, so a number consumed by either side is
     * unavailable to the other; null before the first start and after exit.
     */
    private var numberPoolManager: NumberPoolManager? = null
    /**
     * Handle to the pending delayed bot turn, kept so a new match, a user call, exit or clearing
     * can cancel it.
     */
    private var botTurnJob: Job? = null
    /**
     * Makes settlement run at most once per match, since both the game-over path and forfeitMatch
     * call settleEconomyIfNeeded; only startGameWithBoard clears it.
     */
    private var hasSettledEconomy: Boolean = false
    private var currentMatchId: String = ""
    /**
     * Blocks repeat taps from starting a second ad claim while one coroutine is still running;
     * cleared in invokeOnCompletion.
     */
    private var postGameAdClaimInFlight: Boolean = false

    fun startGame(gridSize: Int, difficulty: GanguBotDifficulty) {
        // The user's board holds every number in a gridSize by gridSize pool, in random order, so
        // a 5 grid gives a shuffled list of all 25 pool numbers.
        val userNumbers = NumberPoolManager(gridSize, gridSize).allNumbers().shuffled()
        startGameWithBoard(gridSize = gridSize, difficulty = difficulty, numbers = userNumbers)
    }

    /**
     * Accepts a preset number order for the user's board; the list index becomes each Cell id, so
     * numbers should hold gridSize squared entries.
     */
    fun startGameWithBoard(gridSize: Int, difficulty: GanguBotDifficulty, numbers: List<Int>) {
        // Cancels a bot turn left from the previous match before the pool and flags are replaced
        // under it.
        botTurnJob?.cancel()
        hasSettledEconomy = false
        currentMatchId = UUID.randomUUID().toString()
        val pool = NumberPoolManager(gridSize, gridSize)
        numberPoolManager = pool
        val allNumbers = pool.allNumbers()
        // Captures the id now so the coroutine publishes the id of the match that launched it.
        val matchId = currentMatchId

        // The fresh state is published only after engine setup inside this coroutine, so until it
        // runs the flow still shows the previous match's values.
        viewModelScope.launch {
            ganguBotEngine.initializeMatch(
                gridSize = gridSize,
                numberPool = allNumbers,
                difficulty = difficulty,
                gameMode = "quick_play"
            )

            gameHistoryTracker.startGame()

            val userBoard = Board(
                gridSize = gridSize,
                cells = numbers.mapIndexed { index, number -> Cell(id = index, number = number) }
            )

            _state.value = LocalBotGameState(
                userBoard = userBoard,
                isUserTurn = true,
                gridSize = gridSize,
                difficulty = difficulty,
                turnIndex = 0,
                remainingPoolCount = pool.remainingCount(),
                matchId = matchId,
                economyDelta = 0L,
                winStreak = 0,
                lossStreak = 0,
                playSpecialLossSound = false,
                postGameAdOffer = null,
                postGameAdClaimed = false,
                postGameAdAwarded = 0L,
                walletErrorMessage = null
            )
        }
    }

    fun dismissWalletError() {
        _state.update {
            it.copy(walletErrorMessage = null)
        }
    }

    fun consumeStreakTier() {
        _streakTierUnlocked.value = null
    }

    /**
     * Entry point for a user tap; it ignores taps after game over, off-turn, on an already called
     * number, on a number absent from the user's board, or on a number the pool no longer holds.
     */
    fun onUserCallNumber(number: Int) {
        val currentState = _state.value
        val pool = numberPoolManager
        if (currentState.isGameOver) return
        if (!currentState.isUserTurn) return
        // Cancel any leftover bot turn job once it is the user's turn, so there is no double-fire.
        botTurnJob?.cancel()
        if (number in currentState.calledNumbers) return
        
        // Validate number is on user's board
        val userBoard = currentState.userBoard ?: return
        if (userBoard.cells.none { it.number == number }) return

        // Block if the number is already consumed in the shared pool
        if (pool != null && !pool.isAvailable(number)) return

        // Consume the number from the shared pool
        pool?.consume(number)

        // Called numbers track both sides' picks, while userMarkedNumbers only gains numbers found
        // on the user's board.
        val newCalledNumbers = currentState.calledNumbers + number
        val newUserMarked = if (userBoard.cells.any { it.number == number }) currentState.userMarkedNumbers + number else currentState.userMarkedNumbers

        val userLines = countLines(userBoard, newUserMarked)
        // The bot's board lives in the engine, so its lines are counted from the full set of
        // called numbers rather than from a local board.
        val botLines = getBotLinesFromEngine(newCalledNumbers.toSet())

        // Five completed lines win; if both sides reach 5 on the same call, the when below checks
        // userWonNow first, so the user is credited with the win.
        val userWonNow = userLines >= 5
        val botWonNow = botLines >= 5
        var isGameOver = userWonNow || botWonNow
        var didUserWin: Boolean? = when {
            !isGameOver -> null
            userWonNow -> true
            botWonNow -> false
            else -> null
        }

        // Check if pool is exhausted (draw)
        if (!isGameOver && pool != null && pool.remainingCount() == 0) {
            // A full pool with no winner ends as a draw, which the null didUserWin carries into
            // history and settlement.
            isGameOver = true
            didUserWin = null
        }

        // Record user move in history
        viewModelScope.launch {
            gameHistoryTracker.recordUserMove(
                clickedNumber = number,
                turnIndex = currentState.turnIndex,
                gameMode = "quick_play",
                difficulty = currentState.difficulty.displayName,
                gridSize = currentState.gridSize
            )
        }

        // Hands the turn to the bot by setting isUserTurn false, so further taps are rejected
        // until executeBotTurn sets it back.
        _state.update {
            it.copy(
                calledNumbers = newCalledNumbers,
                userMarkedNumbers = newUserMarked,
                isUserTurn = false,
                userLines = userLines,
                botLines = botLines,
                isGameOver = isGameOver,
                didUserWin = didUserWin,
                turnIndex = currentState.turnIndex + 1,
                remainingPoolCount = pool?.remainingCount() ?: it.remainingPoolCount
            )
        }

        if (isGameOver) {
            // Finalize game history and settle match rewards
            viewModelScope.launch {
                // Maps the outcome to the tracker's code: 1 for a user win, -1 for a loss, 0 for a
                // draw.
                val finalResult = when (didUserWin) {
                    true -> 1    // Won
                    false -> -1  // Lost
                    else -> 0    // Draw
                }
                gameHistoryTracker.finalizeGame(finalResult)

                settleEconomyIfNeeded(
                    moves = newCalledNumbers.size,
                    didUserWin = didUserWin
                )
            }

            // Purge bot match logic memory when match ends
            ganguBotEngine.endMatch()
        } else {
            // Stored so a later user call, restart or exit can cancel this pending bot move.
            botTurnJob = viewModelScope.launch {
                executeBotTurn()
            }
        }
    }

    private suspend fun executeBotTurn() {
        // A difficulty-based pause before the bot moves: 80 ms on EASY, 200 ms on NORMAL, 450 ms
        // on HARD.
        val botDelayMs = when (_state.value.difficulty) {
            GanguBotDifficulty.EASY -> 80L
            GanguBotDifficulty.NORMAL -> 200L
            GanguBotDifficulty.HARD -> 450L
        }
        delay(botDelayMs)
        // Guard: if the coroutine was cancelled while sleeping, bail out immediately.
        if (!currentCoroutineContext().isActive) return

        // State is reread after the delay, because the match may have ended or restarted while
        // this turn slept.
        val currentState = _state.value
        val pool = numberPoolManager
        if (currentState.isGameOver) return

        // Double-check pool before invoking logic
        if (pool != null && pool.remainingCount() == 0) {
            // A pool already emptied before the bot moves ends the match as a draw; this path
            // finalizes history but does not call settleEconomyIfNeeded.
            _state.update {
                it.copy(isUserTurn = false, isGameOver = true, didUserWin = null, remainingPoolCount = 0)
            }
            viewModelScope.launch {
                gameHistoryTracker.finalizeGame(0) // draw
            }
            ganguBotEngine.endMatch()
            return
        }

        // Bot move — off-load to Dispatchers.Default
        val calledSet = currentState.calledNumbers.toSet()
        // The engine's move search runs on the Default dispatcher, off the main thread.
        val botResult = withContext(Dispatchers.Default) {
            ganguBotEngine.getBotMove(calledSet)
        }

        // bypassedPool marks a pick that came from pool.drawRandom, which is then not passed to
        // consume below; an engine pick that is still available keeps it false and is consumed.
        var botPick: Int? = botResult
        var bypassedPool = false

        // Enforce Bot has room in the pool and falls back if they chose stale numbers
        if (pool != null) {
            if (botPick == null) {
                // No move from the engine: draw a random available number instead.
                botPick = pool.drawRandom()
                bypassedPool = (botPick != null)
            } else if (!pool.isAvailable(botPick)) {
                // If the bot's preferred move is stale, try replacing it with available number
                // We fall back to available options from the pool
                botPick = pool.drawRandom()
                bypassedPool = (botPick != null)
            } else {
                bypassedPool = false
            }
        }

        val finalBotPick = botPick
        // With no pick from either the engine or the pool, the turn just returns to the user with
        // nothing called.
        if (finalBotPick == null) {
            _state.update { it.copy(isUserTurn = true) }
            return
        }
        if (!bypassedPool && pool != null) {
            pool.consume(finalBotPick)
        }

        val newCalledNumbers = currentState.calledNumbers + finalBotPick
        val userBoard = currentState.userBoard
        // A bot call also marks the user's board when that number appears on it, which can finish
        // user lines during the bot's turn.
        val newUserMarked = if (userBoard?.cells?.any { it.number == finalBotPick } == true) currentState.userMarkedNumbers + finalBotPick else currentState.userMarkedNumbers

        // Evaluate counts off-loaded
        val (userLines, botLines) = withContext(Dispatchers.Default) {
            countLines(userBoard!!, newUserMarked) to getBotLinesFromEngine(newCalledNumbers.toSet())
        }

        val userWonNow = userLines >= 5
        val botWonNow = botLines >= 5
        var isGameOver = userWonNow || botWonNow
        var didUserWin: Boolean? = when {
            !isGameOver -> null
            userWonNow -> true
            botWonNow -> false
            else -> null
        }

        // Same draw rule as the user's turn: no winner and an empty pool end the match with
        // didUserWin null.
        if (!isGameOver && pool != null && pool.remainingCount() == 0) {
            isGameOver = true
            didUserWin = null
        }

        // Returns the turn to the user and advances turnIndex, so user and bot moves share one
        // index sequence.
        _state.update {
            it.copy(
                calledNumbers = newCalledNumbers,
                userMarkedNumbers = newUserMarked,
                isUserTurn = true,
                userLines = userLines,
                botLines = botLines,
                isGameOver = isGameOver,
                didUserWin = didUserWin,
                turnIndex = currentState.turnIndex + 1,
                remainingPoolCount = pool?.remainingCount() ?: it.remainingPoolCount
            )
        }

        if (isGameOver) {
            viewModelScope.launch {
                val resultCode = when (didUserWin) {
                    true -> 1
                    false -> -1
                    else -> 0
                }
                gameHistoryTracker.finalizeGame(resultCode)
                settleEconomyIfNeeded(
                    moves = newCalledNumbers.size,
                    didUserWin = didUserWin
                )
            }
            ganguBotEngine.endMatch()
        }
    }

    /**
     * Coins paid for a win before any streak bonus: 70, 150 or 600 by difficulty.
     */
    private fun baseWinCoins(difficulty: GanguBotDifficulty): Long {
        return when (difficulty) {
            GanguBotDifficulty.EASY -> 70L
            GanguBotDifficulty.NORMAL -> 150L
            GanguBotDifficulty.HARD -> 600L
        }
    }

    /**
     * Coins removed on a loss for non-premium users; buildQuickPostGameAdOffer also gets this
     * amount to size its recovery offer.
     */
    private fun baseLossCoins(difficulty: GanguBotDifficulty): Long {
        return when (difficulty) {
            GanguBotDifficulty.EASY -> 30L
            GanguBotDifficulty.NORMAL -> 80L
            GanguBotDifficulty.HARD -> 250L
        }
    }

    /**
     * Saves the match result through the wallet service and, on success, updates the local
     * per-difficulty streaks and exposes the coin change and ad offer; on failure it marks the
     * match settled with zero change and an error message.
     */
    private suspend fun settleEconomyIfNeeded(moves: Int, didUserWin: Boolean?) {
        if (hasSettledEconomy) return
        hasSettledEconomy = true

        val resultType = when (didUserWin) {
            true -> "WIN"
            false -> "LOSS"
            null -> "DRAW"
        }

        // Read up front but only used in the loss branch, where premium users lose no coins.
        val isPremium = walletService.isPremium()
        val coinsChange: Long

        // A draw saves a zero-coin result and resets only the loss streak for this difficulty; the
        // win streak is left unchanged.
        if (didUserWin == null) {
            // DRAW
            coinsChange = 0L
            val saveRes = walletService.saveMatchResult(
                type = "BOT",
                result = resultType,
                moves = moves,
                coinsChange = coinsChange,
                opponent = "GanguBot",
                botDifficulty = _state.value.difficulty.displayName,
                boardCellCount = _state.value.gridSize * _state.value.gridSize
            )
            
            // A failed save still marks economySettled true, so the UI stops waiting, and it
            // leaves the local streak counters untouched.
            saveRes.exceptionOrNull()?.let {
                soundController.playError()
                _state.update { state ->
                    state.copy(
                        economyDelta = 0L,
                        economySettled = true,
                        lossStreak = 0,
                        playSpecialLossSound = false,
                        postGameAdOffer = null,
                        walletErrorMessage = it.toWalletUserMessage("Could not settle match rewards.")
                    )
                }
                return
            }
            // Reset quick local streak on draw
            val userEmail = walletService.currentUserKey()
            val diffKey = _state.value.difficulty.name.lowercase()
            economyLocalStore.resetQuickLossStreak(userEmail, diffKey)
            
            _state.update {
                it.copy(
                    economySettled = true,
                    economyDelta = 0L,
                    lossStreak = 0,
                    playSpecialLossSound = false,
                    postGameAdOffer = null,
                    walletErrorMessage = null
                )
            }
            return
        }

        val userEmail = walletService.currentUserKey()
        val difficulty = _state.value.difficulty
        val diffKey = difficulty.name.lowercase()

        // didUserWin is not null past the draw branch, so the elvis fallback is never used here.
        val isWin = didUserWin ?: false
        var nextStreak = 0
        var bonusRate = 1.0
        if (isWin) {
            nextStreak = economyLocalStore.getQuickWinStreak(userEmail, diffKey) + 1
            if (nextStreak >= 2) {
                // Streak bonus of 15% per consecutive win from the second one, capped at 2.5x: a
                // second win gives 1.3, so HARD pays 600 * 1.3 = 780 coins, and 10 or more wins
                // hit the 2.5 cap.
                bonusRate = (1.0 + nextStreak * 0.15).coerceAtMost(2.5)
            }
            coinsChange = (baseWinCoins(difficulty) * bonusRate).roundToLong()
        } else {
            // Non-premium losses remove the base loss coins, for example -250 on HARD, and the
            // loss streak grows by one either way.
            coinsChange = if (isPremium) 0L else -baseLossCoins(difficulty)
            nextStreak = economyLocalStore.getQuickLossStreak(userEmail, diffKey) + 1
        }

        val saveRes = walletService.saveMatchResult(
            type = "BOT",
            result = resultType,
            moves = moves,
            coinsChange = coinsChange,
            opponent = "GanguBot",
            botDifficulty = difficulty.displayName,
            boardCellCount = _state.value.gridSize * _state.value.gridSize
        )

        saveRes.exceptionOrNull()?.let {
            soundController.playError()
            _state.update { state ->
                state.copy(
                    economyDelta = 0L,
                    economySettled = true,
                    winStreak = 0,
                    lossStreak = 0,
                    playSpecialLossSound = false,
                    postGameAdOffer = null,
                    postGameAdClaimed = false,
                    postGameAdAwarded = 0L,
                    walletErrorMessage = it.toWalletUserMessage("Could not settle match rewards.")
                )
            }
            return
        }

        // Local streak counters change only after the wallet save succeeded, so a failed save does
        // not advance them.
        if (isWin) {
            economyLocalStore.setQuickWinStreak(userEmail, diffKey, nextStreak)
            economyLocalStore.resetQuickLossStreak(userEmail, diffKey)
        } else {
            economyLocalStore.resetQuickWinStreak(userEmail, diffKey)
            economyLocalStore.setQuickLossStreak(userEmail, diffKey, nextStreak)
        }

        val postGameOffer = buildQuickPostGameAdOffer(
            coinsChange = coinsChange,
            didUserWin = isWin,
            lossAbs = baseLossCoins(difficulty)
        )

        // ── Hard Bot streak tracking ─────────────────────────────────────
        if (difficulty == GanguBotDifficulty.HARD) {
            // This is tracked apart from the quick streaks and runs only after the match result
            // saved successfully, and before economySettled, which the game route waits for to
            // choose between the victory and special-victory screens.
            val unlockedTier = hardBotStreakManager.recordHardBotResult(isWin)
            if (unlockedTier != null) {
                _streakTierUnlocked.value = unlockedTier
            }
        }

        // Publishes the outcome; the special loss sound flag is set only on exactly the fifth
        // straight loss, not on later ones.
        _state.update {
            it.copy(
                economySettled = true,
                economyDelta = coinsChange,
                winStreak = if (isWin) nextStreak else 0,
                lossStreak = if (!isWin) nextStreak else 0,
                playSpecialLossSound = !isWin && nextStreak == 5,
                postGameAdOffer = postGameOffer,
                postGameAdClaimed = false,
                postGameAdAwarded = 0L,
                walletErrorMessage = null
            )
        }
    }

    /**
     * Sizes the optional rewarded-ad bonus from the match outcome and the coin change.
     */
    private fun buildQuickPostGameAdOffer(
        coinsChange: Long,
        didUserWin: Boolean,
        lossAbs: Long
    ): PostGameAdOffer {
        if (!didUserWin) {
            // Losses offer a flat recovery: 50 when the loss amount is 30 (EASY) and 100
            // otherwise.
            val recovery = if (lossAbs == 30L) 50L else 100L
            return PostGameAdOffer(
                coins = recovery,
                label = if (recovery == 100L) "Watch Ad to Recover +100 Coins" else "Watch Ad to Recover Coins"
            )
        }

        // Wins offer 35% of the coin change, clamped to 50..200: EASY 70 gives 24.5, raised to 50
        // with the double-reward label, while HARD 600 gives 210, capped at 200 with the +200
        // label.
        val scaled = (coinsChange * 0.35).roundToLong().coerceIn(50L, 200L)
        return PostGameAdOffer(
            coins = scaled,
            label = if (scaled > 100L) "Watch Ad to Claim +${scaled} Bonus" else "Watch Ad to Double Reward!"
        )
    }

    /**
     * Pays the post-game offer at most once per match, subject to a daily cap and a booster
     * tracked in the local store.
     */
    fun claimPostGameAdReward() {
        val offer = _state.value.postGameAdOffer ?: return
        if (_state.value.postGameAdClaimed) return
        if (postGameAdClaimInFlight) return
        postGameAdClaimInFlight = true
        
        viewModelScope.launch {
            val userEmail = walletService.currentUserKey()
            // Allows 10 claims per day per user key; when the cap is reached, the offer is marked
            // claimed and relabelled, and no coins are paid.
            if (!economyLocalStore.canConsumeDailyCount(userEmail, "quick_post_game_ad", 10)) {
                _state.update {
                    it.copy(
                        postGameAdClaimed = true,
                        postGameAdOffer = offer.copy(
                            label = "Daily ad limit reached"
                        )
                    )
                }
                return@launch
            }
            // The booster is only previewed here and consumed after the balance update succeeds,
            // so a failed update does not use it up.
            val booster = economyLocalStore.previewEveryThirdBooster(userEmail, "quick_post_game_ad_booster")
            val totalReward = offer.coins + booster
            
            walletService.updateBalance(WalletChangeReason.AD_REWARD, totalReward)
                .onSuccess {
                    // The daily count and booster are consumed only after the wallet update
                    // succeeds.
                    economyLocalStore.consumeDailyCount(userEmail, "quick_post_game_ad")
                    economyLocalStore.consumeEveryThirdBooster(userEmail, "quick_post_game_ad_booster")
                    soundController.playRewardCombo()
                    _state.update {
                        it.copy(
                            postGameAdClaimed = true,
                            postGameAdAwarded = totalReward,
                            walletErrorMessage = null
                        )
                    }
                }
                .onFailure {
                    // A failure leaves postGameAdClaimed false, so the user can tap again once the
                    // in-flight flag clears.
                    soundController.playError()
                    _state.update { state ->
                        state.copy(
                            walletErrorMessage = it.toWalletUserMessage("Could not apply ad reward.")
                        )
                    }
                }
        }.invokeOnCompletion { postGameAdClaimInFlight = false }
    }

    /**
     * Asks the GanguBotEngine how many lines the bot has completed
     * for the given called numbers. The engine owns the bot board.
     */
    private fun getBotLinesFromEngine(calledNumbers: Set<Int>): Int {
        return ganguBotEngine.getBotLineCount(calledNumbers)
    }

    /**
     * Returns the current bot board snapshot from the engine.
     * Exposes it to the UI layer for rendering.
     */
    fun getBotBoard(): Board? = ganguBotEngine.getBotBoard()

    fun resetGame() {
        // Starts a new match with the same grid size and difficulty and a newly shuffled user
        // board.
        startGame(_state.value.gridSize, _state.value.difficulty)
    }

    /**
     * Exits the current game: cancels the pending bot turn, cancels the
     * history record, ends the engine match and drops the number pool.
     */
    fun exitGame() {
        botTurnJob?.cancel()
        gameHistoryTracker.cancelGame()
        ganguBotEngine.endMatch()
        numberPoolManager = null
    }

    /**
     * Handles forfeit rules.
     * - If the game is already concluded, exit immediately.
     * - If the game is active, settle the match as a user loss, then exit.
     */
    fun forfeitMatch() {
        // An already finished match has already been settled through the game-over path, so only
        // cleanup is needed.
        if (_state.value.isGameOver) {
            exitGame()
            return
        }

        // Settlement runs before exitGame, so a forfeit is charged as a loss and updates the loss
        // streak before the engine and pool are released.
        viewModelScope.launch {
            val currentMoves = _state.value.calledNumbers.size
            settleEconomyIfNeeded(
                moves = currentMoves,
                didUserWin = false // Player loses when manually quitting
            )
            exitGame()
        }
    }

    /**
     * A missing board counts as zero lines instead of failing.
     */
    private fun countLines(board: Board?, marked: Set<Int>): Int {
        if (board == null) return 0
        return WinEvaluator.countLines(board, marked)
    }

    /**
     * Same cleanup as exitGame, applied when the ViewModel is cleared so no bot turn or engine
     * match outlives it.
     */
    override fun onCleared() {
        super.onCleared()
        // Release the bot turn, history record and engine match when the ViewModel is destroyed
        botTurnJob?.cancel()
        gameHistoryTracker.cancelGame()
        ganguBotEngine.endMatch()
        numberPoolManager = null
    }
}
