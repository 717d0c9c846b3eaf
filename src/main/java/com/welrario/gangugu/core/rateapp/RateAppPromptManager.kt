package com.welrario.gangugu.core.rateapp

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.welrario.gangugu.data.remote.RemoteConfigRepository
import com.google.android.play.core.ktx.launchReview
import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewManagerFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException

/**
 * Manages the Google Play in-app rating prompt logic.
 *
 * ### Criteria for prompting
 * 1. The user has won at least the remote-configured minimum number of times.
 * 2. At least [INITIAL_COOLDOWN_MS] has elapsed since the app was first installed.
 * 3. At least [REPEAT_COOLDOWN_MS] has elapsed since the last prompt was shown.
 *
 * ### Usage
 * - Call [recordWin] each time the current player wins.
 * - Call [shouldShowPrompt] to decide whether to trigger the review flow.
 * - Call [launchReviewFlow] to show the Google Play review UI.
 */
@Singleton
class RateAppPromptManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val remoteConfigRepository: RemoteConfigRepository
) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Runs before any public method, so shouldShowPrompt normally finds an install time.
     */
    init {
        // Record the install time the first time this manager is accessed
        ensureInstallTimeRecorded()
    }

    // ─────────────────────────────────────────────
    // Public API
    // ─────────────────────────────────────────────

    /**
     * Returns true if the rating prompt is eligible to be shown.
     * Pure read – does not mutate state.
     */
    fun shouldShowPrompt(): Boolean {
        // A remote minimum of zero or less lets condition 1 always pass.
        val minWins = remoteConfigRepository.getLong("rate_app_min_wins").toInt()
        val totalWins = prefs.getInt(KEY_TOTAL_WINS, 0)
        // A missing install time falls back to now, which makes condition 2 fail rather than pass.
        val installTime = prefs.getLong(KEY_INSTALL_TIME, System.currentTimeMillis())
        // Zero marks never prompted and skips condition 3.
        val lastPromptTime = prefs.getLong(KEY_LAST_PROMPT_TIME, 0L)
        // Example: installed at T, first eligible at T + 259,200,000 ms; after a prompt at P, next
        // eligible at P + 7,776,000,000 ms.
        val now = System.currentTimeMillis()

        // Condition 1: minimum wins
        if (totalWins < minWins) return false

        // Condition 2: minimum time after install
        if (now - installTime < INITIAL_COOLDOWN_MS) return false

        // Condition 3: cooldown since last prompt (only applies if already shown before)
        if (lastPromptTime > 0L && now - lastPromptTime < REPEAT_COOLDOWN_MS) return false

        return true
    }

    /**
     * Call this every time the player wins a game session.
     */
    fun recordWin() {
        val current = prefs.getInt(KEY_TOTAL_WINS, 0)
        // apply() updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putInt(KEY_TOTAL_WINS, current + 1).apply()
    }

    /**
     * Call this immediately after the review flow has been launched
     * so the cooldown timer starts.
     */
    fun recordPromptShown() {
        prefs.edit().putLong(KEY_LAST_PROMPT_TIME, System.currentTimeMillis()).apply()
    }

    /**
     * Launches the Google Play in-app review dialog.
     *
     * Per Google's guidelines the actual "yes / no" result is not returned;
     * once the flow has completed we record that the prompt was shown so that the cooldown applies.
     */
    suspend fun launchReviewFlow(activity: Activity) {
        try {
            val manager = ReviewManagerFactory.create(context)
            val reviewInfo = manager.requestReview()
            manager.launchReview(activity, reviewInfo)
            // Only reached when both review calls return without throwing; on failure no cooldown
            // starts, so the prompt stays eligible.
            recordPromptShown()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Silently fail.
        }
    }

    // ─────────────────────────────────────────────
    // Internal helpers
    // ─────────────────────────────────────────────

    /**
     * Stores the install time only once.  We use the time this class is first
     * instantiated – close enough to the real install timestamp for our purposes.
     */
    fun ensureInstallTimeRecorded() {
        // Later calls never overwrite, so the first recorded time stays the reference.
        if (!prefs.contains(KEY_INSTALL_TIME)) {
            prefs.edit().putLong(KEY_INSTALL_TIME, System.currentTimeMillis()).apply()
        }
    }

    // ─────────────────────────────────────────────
    // Constants / keys
    // ─────────────────────────────────────────────
    companion object {
        private const val PREFS_NAME = "rate_app"

        /**
         * Renaming a key or PREFS_NAME drops stored wins and timestamps for existing installs.
         */
        private const val KEY_TOTAL_WINS = "total_wins"
        private const val KEY_INSTALL_TIME = "install_time"
        private const val KEY_LAST_PROMPT_TIME = "last_prompt_time"

        /** Minimum milliseconds after install before the first prompt is eligible. (3 days). */
        private const val INITIAL_COOLDOWN_MS: Long = 3L * 24 * 60 * 60 * 1000

        /** Minimum milliseconds to wait after the last prompt before showing again. (90 days). */
        private const val REPEAT_COOLDOWN_MS: Long = 90L * 24 * 60 * 60 * 1000
    }
}
