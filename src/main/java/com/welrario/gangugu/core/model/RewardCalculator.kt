/*
 * Declares a contract that turns a pot size and streak bonus into a win reward, as a Long.
 */
package com.welrario.gangugu.core.model

interface RewardCalculator {
    fun calculateWinReward(potSize: Int, streakBonus: Float): Long
}
