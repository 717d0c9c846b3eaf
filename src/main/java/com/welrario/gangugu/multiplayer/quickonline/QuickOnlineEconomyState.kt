/*
 * Holds a quick online match's economy result, streak counts and post-game ad state in read-only
 * fields, so any update makes a new instance through copy.
 */
package com.welrario.gangugu.multiplayer.quickonline

import com.welrario.gangugu.feature.game.PostGameAdOffer

/**
 * Every field defaults to zero, false or null, so a no-argument instance means an unsettled result
 * with no ad offer.
 */
data class QuickOnlineEconomyState(
    val economyDelta: Long = 0L,
    val economySettled: Boolean = false,
    val winStreak: Int = 0,
    val lossStreak: Int = 0,
    val playSpecialLossSound: Boolean = false,
    val postGameAdOffer: PostGameAdOffer? = null,
    val postGameAdClaimed: Boolean = false,
    val postGameAdAwarded: Long = 0L,
    val settledRoundToken: String? = null
)
