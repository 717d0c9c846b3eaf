/*
 * Plays guest bot matches through LocalBotGameViewModel on the Robolectric main looper and checks
 * the result, the coins and the streaks. The fields wire the view model with a WalletServiceImpl
 * that, for a signed-out user, keeps coins in GuestAccountManager. They also build a bot engine
 * over an in-memory move table and an EconomyLocalStore holding win and loss streaks per user key
 * and difficulty. Before each test the user is signed out and the guest wallet is set to 1,000
 * coins. Tests then advance the looper with runUntil until the state they wait for appears.
 */
package com.welrario.gangugu.feature.game

import android.os.Looper
import androidx.room.Room
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.core.sound.SoundServiceLocator
import com.welrario.gangugu.data.database.GanguDatabase
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.data.repository.UserDataRepositoryImpl
import com.welrario.gangugu.data.service.WalletServiceImpl
import com.welrario.gangugu.domain.logic.WinEvaluator
import com.welrario.gangugu.domain.streak.HardBotStreakManager
import com.welrario.gangugu.game.ai.GameHistoryTracker
import com.welrario.gangugu.game.ai.GanguBotDifficulty
import com.welrario.gangugu.game.ai.GanguBotEngine
import com.welrario.gangugu.game.ai.GanguBotGridGenerator
import com.welrario.gangugu.game.ai.PlayerBehaviorAnalyzer
import com.welrario.gangugu.monetization.data.MonetizationApiClient
import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.data.PaymentCountryHintsProvider
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Bot matches played by a guest, whose coins stay on the device. */
@RunWith(RobolectricTestRunner::class)
class LocalBotGameViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, GanguDatabase::class.java).allowMainThreadQueries().build()
    private val auth = FirebaseAuth.getInstance()
    private val store = EconomyLocalStore(app)
    /**
     * run keeps the health check, repository and monetization objects local, since only the wallet
     * is used afterwards.
     */
    private val wallet = run {
        val health = ApiHealthRepository(app)
        val userData = UserDataRepositoryImpl(
            db.userProfileDao(), db.userWalletDao(), db.userSettingsDao(), db.userStoreDao(),
            db.userPerformanceDao(), db.matchHistoryDao(), db.favoriteGroupDao(), FirebaseFirestore.getInstance(),
        )
        val monetization = MonetizationRepository(
            MonetizationApiClient(OkHttpClient(), auth, health), auth, userData, PaymentCountryHintsProvider(app),
        )
        WalletServiceImpl(app, auth, userData, monetization, db.pendingServerOpDao())
    }
    /**
     * The test keeps its own reference to the engine so it can read the bot's board.
     */
    private val engine = GanguBotEngine(GanguBotGridGenerator(PlayerBehaviorAnalyzer(db.userMoveDao())))
    private val vm = LocalBotGameViewModel(
        app, engine, GameHistoryTracker(db.userMoveDao()), wallet, store,
        SoundServiceLocator.controller(), HardBotStreakManager(app, db.userPerformanceDao()),
    )
    /**
     * This is the key the wallet uses for the signed-out user; the streak store is keyed by it.
     */
    private lateinit var userKey: String

    @Before
    fun guestWithCoins() = runBlocking {
        auth.signOut()
        // The key is read after signOut, so it belongs to the guest.
        userKey = wallet.currentUserKey()
        GuestAccountManager.setGuestWalletBalance(app, 1_000L)
    }

    @After
    fun close() = db.close()

    /** Runs the main looper (view-model coroutines, bot delays) until [done] or 20 s. */
    private fun runUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000L
        while (!done() && System.currentTimeMillis() < deadline) {
            // idleFor moves the paused main looper's clock on by 50 ms, running posted tasks and
            // any delays that come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L))
            Thread.sleep(5L)
        }
        // Turns a loop that ran out of time into a failure named "timed out".
        assertTrue("timed out", done())
    }

    @Test
    fun botMatchEndsWithTheRightWinnerAndCoins() = runBlocking {
        // A third straight win pays 70 x (1 + 3 x 0.15) = 101.5, rounded to 102.
        store.setQuickWinStreak(userKey, "easy", 2)
        // A loss streak of 0 leaves the win streak of 2 as the only streak going into the match.
        store.setQuickLossStreak(userKey, "easy", 0)
        vm.startGame(5, GanguBotDifficulty.EASY)
        // Both boards must be dealt before the test reads the bot's board or picks numbers.
        runUntil { vm.state.value.userBoard != null && engine.getBotBoard() != null }
        val botBoard = engine.getBotBoard()!!

        while (!vm.state.value.isGameOver) {
            val state = vm.state.value
            // The user calls the first number on its own board that nobody has called yet.
            val next = state.userBoard!!.cells.first { it.number !in state.calledNumbers }.number
            vm.onUserCallNumber(next)
            // After each call, the test waits for the bot's reply to finish, when the turn comes
            // back or the game ends.
            runUntil { vm.state.value.isUserTurn || vm.state.value.isGameOver }
        }
        runUntil { vm.state.value.economySettled }

        val state = vm.state.value
        val called = state.calledNumbers.toSet()
        // The expected winner is worked out independently from the called numbers and both boards,
        // not taken from the view model.
        val userLines = WinEvaluator.countLines(state.userBoard!!, called)
        val botLines = WinEvaluator.countLines(botBoard, called)
        // Five lines win, the user first on a tie; an empty pool is a draw.
        val userWon = when {
            userLines >= 5 -> true
            botLines >= 5 -> false
            else -> null
        }
        val coins = when (userWon) {
            // A win pays 102, an easy loss costs 30 and a draw changes nothing.
            true -> 102L
            false -> -30L
            null -> 0L
        }
        assertEquals(userWon, state.didUserWin)
        assertEquals(coins, state.economyDelta)
        // The guest wallet ends at 1,000 plus the delta.
        assertEquals(1_000L + coins, GuestAccountManager.getGuestWalletBalance(app))
    }

    @Test
    fun aTapWhileTheBotWaitsToMoveLeavesItsTurnToRun() = runBlocking {
        vm.startGame(5, GanguBotDifficulty.HARD)
        runUntil { vm.state.value.userBoard != null }
        val cells = vm.state.value.userBoard!!.cells.map { it.number }

        // The first tap hands the turn to the bot.
        vm.onUserCallNumber(cells[0])
        // The bot's 450 ms pause has not run yet; the second tap is not the user's turn.
        vm.onUserCallNumber(cells[1])
        runUntil { vm.state.value.isUserTurn }

        // Two numbers were called, the user's first and the bot's reply; the second tap was
        // dropped.
        assertEquals(2, vm.state.value.calledNumbers.size)
    }

    @Test
    fun forfeitCostsTheDifficultysLossAndCountsTheFifthLossInARow() = runBlocking {
        // Win streak 3 and loss streak 4 at normal difficulty before the forfeit.
        store.setQuickWinStreak(userKey, "normal", 3)
        store.setQuickLossStreak(userKey, "normal", 4)
        vm.startGame(5, GanguBotDifficulty.NORMAL)
        runUntil { vm.state.value.userBoard != null }

        // The match is forfeited as soon as the boards are dealt.
        vm.forfeitMatch()
        runUntil { vm.state.value.economySettled }

        val state = vm.state.value
        // A normal loss costs 80, so 1,000 - 80 = 920 below. The loss streak goes from 4 to 5,
        // which triggers the special sound and resets the win streak to 0.
        assertEquals(-80L, state.economyDelta)
        assertEquals(5, state.lossStreak)
        assertTrue(state.playSpecialLossSound)
        assertEquals(0, store.getQuickWinStreak(userKey, "normal"))
        assertEquals(920L, GuestAccountManager.getGuestWalletBalance(app))
    }
}
