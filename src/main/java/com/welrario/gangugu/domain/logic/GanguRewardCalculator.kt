package com.welrario.gangugu.domain.logic

import com.welrario.gangugu.core.model.RewardCalculator

import javax.inject.Inject

import kotlin.math.roundToLong

/**
 * Gangu Specific Reward: the pot multiplied by the streak bonus (at least 1x).
 */
class GanguRewardCalculator @Inject constructor() : RewardCalculator {
    override fun calculateWinReward(potSize: Int, streakBonus: Float): Long {
        // A pot of 100 with bonus 1.25 gives 125. A bonus of 0.5 is raised to 1.0, giving 100.
        return (potSize * streakBonus.coerceAtLeast(1.0f)).roundToLong()
    }
}
