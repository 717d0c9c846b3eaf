/*
 * Sets the match tuning values: the per-turn timer, free and premium AI hint caps per match, how
 * long a hint highlight lasts, how many time extensions a match allows, and the coin cost of each
 * bot difficulty.
 */
package com.welrario.gangugu.ui.screens.game.components

import com.welrario.gangugu.game.ai.GanguBotDifficulty

// ── Timers ────────────────────────────────────────────────────────────────────

internal const val BaseTurnSeconds = 10

// ── AI Hint limits ────────────────────────────────────────────────────────────

internal const val FreeAiHintsPerMatch = 3
internal const val PremiumAiHintsPerMatch = 6

// ── Highlight ─────────────────────────────────────────────────────────────────

internal const val HintHighlightDurationMs = 1_500L

// ── Extend time ───────────────────────────────────────────────────────────────

internal const val MaxExtendUsesPerMatch = 3

// ── Bot difficulty cost ───────────────────────────────────────────────────────

internal fun requiredBotCoins(difficulty: GanguBotDifficulty): Long = when (difficulty) {
    GanguBotDifficulty.EASY   -> 30L
    GanguBotDifficulty.NORMAL -> 80L
    GanguBotDifficulty.HARD   -> 220L
}
