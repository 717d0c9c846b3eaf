package com.welrario.gangugu.presentation.lan

import android.content.Context
import androidx.lifecycle.ViewModel
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.domain.repository.UserDataRepository
import com.welrario.gangugu.feature.game.PostGameAdOffer
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.first

class LanLobbyViewModel(
    private val appContext: Context,
    private val userDataRepository: UserDataRepository,
    private val firebaseAuth: FirebaseAuth,
    private val walletService: WalletService
) : ViewModel() {
    /**
     * Suspends until the wallet flow emits, then uses only that first balance.
     */
    private suspend fun currentBalance(): Long = walletService.observeBalance().first()

    private data class ResolvedLanIdentity(
        val displayName: String,
        val isPremium: Boolean
    )

    // Signed-in players use their profile name, then their auth name, then the guest name;
    // only a GOLD profile counts as premium.
    private suspend fun resolveLanIdentity(uid: String?): ResolvedLanIdentity {
        if (uid == null) {
            // Guests are never premium. Without a stored guest name, one is built from the last
            // four characters of the guest id, so an id ending "a1b2" gives "Guest_a1b2".
            return GuestAccountManager.getGuestAccount(appContext)?.displayName
                ?.let { ResolvedLanIdentity(it, false) }
                ?: ResolvedLanIdentity("Guest_${GuestAccountManager.ensureGuestId(appContext).takeLast(4)}", false)
        }

        // A failed profile read counts as no profile, so the name falls back to the next source
        // and the player is not premium.
        val profile = runCatching { userDataRepository.observeUserProfile(uid).first() }.getOrNull()
        // Blank profile and auth names are skipped, but a stored guest name is used even if blank.
        val displayName = profile?.displayName?.takeIf { it.isNotBlank() }
            ?: firebaseAuth.currentUser?.displayName?.takeIf { it.isNotBlank() }
            ?: GuestAccountManager.getGuestAccount(appContext)?.displayName
            ?: "Player"
        val isPremium = profile?.accountType == AccountType.GOLD
        return ResolvedLanIdentity(displayName, isPremium)
    }

    fun saveMatchResultIfSignedIn(
        isWinner: Boolean,
        isLocallyEliminated: Boolean,
        linesMade: Int,
        calledNumbersSize: Int,
        winnerName: String
    ) = Unit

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

    private data class PlayerResultStats(
        val linesCount: Int,
        val count5: Int,
        val count4: Int,
        val count3: Int,
        val count2: Int
    )
}
