/*
 * Renders one row of a room's player list by taking the player at the given lazy-list index and
 * passing it to PlayerItem with the room size, premium flag, a local-player flag and whether no
 * countdown is running. It also builds a PlayerActionHandler that survives recomposition and is
 * rebuilt only when one of its inputs changes. Every row's handler gets the same balance, top-up
 * view model and four insufficient-coins state holders.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel

// Item content of the room's player list: renders the player at the given index.
internal class RoomPlayerItem(
    @JvmField val items: List<Player>,
    @JvmField val players: List<Player>,
    @JvmField val countdown: Int?,
    @JvmField val balance: State<Long>,
    @JvmField val insufficientCoinsRequired: MutableState<Long?>,
    @JvmField val insufficientCoinsMessage: MutableState<String?>,
    @JvmField val insufficientDismissText: MutableState<String?>,
    @JvmField val navigateBackAfterInsufficientDismiss: MutableState<Boolean>,
    @JvmField val topUpViewModel: TopUpViewModel,
    @JvmField val isLanRoom: Boolean,
    @JvmField val lanLobbyViewModel: LanLobbyViewModel,
    @JvmField val isOnlineRoom: Boolean,
    @JvmField val onlineLobbyViewModel: OnlineLobbyViewModel,
    @JvmField val localPlayerId: State<String?>
) {
    /**
     * Called once per visible item; index must lie within items, and scope is passed in but never
     * read here.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The row comes from items, while the count passed below comes from the separate players
        // list.
        val player = items[index]
        // A null local id marks no row as local; any non-null countdown, such as 5, passes false
        // as the fifth argument.
        PlayerItem(
            player,
            players.size,
            player.isPremium,
            localPlayerId.value != null && localPlayerId.value == player.id,
            countdown == null,
            remember(
                balance,
                insufficientCoinsRequired,
                insufficientCoinsMessage,
                insufficientDismissText,
                navigateBackAfterInsufficientDismiss,
                topUpViewModel,
                isLanRoom,
                lanLobbyViewModel,
                isOnlineRoom,
                onlineLobbyViewModel
            ) {
                // The remember keys are the State objects themselves, not their values, so a
                // balance change reuses this handler, which reads the current value through the
                // State.
                PlayerActionHandler(
                    isLanRoom = isLanRoom,
                    lanLobbyViewModel = lanLobbyViewModel,
                    isOnlineRoom = isOnlineRoom,
                    onlineLobbyViewModel = onlineLobbyViewModel,
                    balance = balance,
                    topUpViewModel = topUpViewModel,
                    insufficientCoinsRequired = insufficientCoinsRequired,
                    insufficientCoinsMessage = insufficientCoinsMessage,
                    insufficientDismissText = insufficientDismissText,
                    navigateBackAfterInsufficientDismiss = navigateBackAfterInsufficientDismiss
                )
            }
        )
    }
}
