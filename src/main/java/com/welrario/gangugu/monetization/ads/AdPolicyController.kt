/*
 * Decides whether an ad may be shown, allowing at most five per session and at least two minutes
 * after the last ad of either kind; interstitials also wait for three eligible finished games.
 * Callers ask canShowRewarded or shouldShowInterstitialAfterGame, then report each display through
 * a record method, which updates the shared count and timestamp.
 */
package com.welrario.gangugu.monetization.ads

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AdPolicyController @Inject constructor() {

    companion object {
        const val MAX_ADS_PER_SESSION = 5
        const val MIN_INTERVAL_BETWEEN_ADS_MS = 2 * 60 * 1000L
        const val INTERSTITIAL_ELIGIBLE_GAME_INTERVAL = 3
    }

    private var adsShownThisSession = 0
    private var lastAdShownAtMs = 0L
    private var eligibleGamesSinceInterstitial = 0

    /** Növeli a session számlálót és rögzíti az utolsó hirdetés időpontját. */
    fun recordRewardedShown(nowMs: Long = System.currentTimeMillis()) {
        adsShownThisSession += 1
        lastAdShownAtMs = nowMs
    }

    /**
     * Interstitial: sikeres gameplay vége után egyszer mutatható, ha a session limit
     * nem fogyott el és az utolsó hirdetés óta eltelt az idő.
     */
    fun shouldShowInterstitialAfterGame(
        isPremiumUser: Boolean,
        lostBadly: Boolean,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean {
        if (isPremiumUser) return false
        if (lostBadly) return false
        // Incremented before the cap and gap checks, so a blocked call still counts its game and
        // the next eligible game can pass.
        eligibleGamesSinceInterstitial++
        if (eligibleGamesSinceInterstitial < INTERSTITIAL_ELIGIBLE_GAME_INTERVAL) return false
        if (adsShownThisSession >= MAX_ADS_PER_SESSION) return false
        // Zero means no ad yet; e.g. last at 1,000,000 and now 1,100,000 gives 100,000 < 120,000,
        // so false.
        if (lastAdShownAtMs != 0L && nowMs - lastAdShownAtMs < MIN_INTERVAL_BETWEEN_ADS_MS) return false
        return true
    }

    fun recordInterstitialShown(nowMs: Long = System.currentTimeMillis()) {
        recordRewardedShown(nowMs)
        eligibleGamesSinceInterstitial = 0
    }

    fun recordAdShown(nowMs: Long = System.currentTimeMillis()) = recordRewardedShown(nowMs)

    fun adsShownThisSession(): Int = adsShownThisSession

    fun canShowRewarded(nowMs: Long = System.currentTimeMillis()): Boolean {
        if (adsShownThisSession >= MAX_ADS_PER_SESSION) return false
        if (lastAdShownAtMs != 0L && nowMs - lastAdShownAtMs < MIN_INTERVAL_BETWEEN_ADS_MS) {
            return false
        }
        return true
    }
}
