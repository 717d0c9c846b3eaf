/*
 * Renders one row of a lazy list of online rooms: the room's name, grid size, player count and a
 * short code, plus a Join button. The button's label and enabled flag depend on whether the room
 * is full and whether a join from a link is under way. Clicking runs a remembered
 * JoinOnlineRoomClick. It receives the full flag, coin minimum, view models, room, balance state
 * and navigation callback, along with the shared MutableState holders for the joining flag,
 * dialogs and error message.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welrario.gangugu.multiplayer.online.OnlineRoomState
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.GanguButton

/**
 * Used as the per-item content of a lazy list, which calls it with an item scope and an index that
 * must lie within items.
 */
class OnlineRoomItemContent(
    private val items: List<OnlineRoomState>,
    private val colorScheme: ColorScheme,
    private val balanceState: State<*>,
    private val multiplayerMinimumCoins: Long,
    private val topUpViewModel: TopUpViewModel,
    private val onlineLobbyViewModel: OnlineLobbyViewModel,
    private val onNavigateToRoom: (String) -> Unit,
    private val isJoiningFromLinkState: MutableState<Boolean>,
    private val showInsufficientDialogState: MutableState<Boolean>,
    private val joinErrorMessageState: MutableState<String?>,
    private val showJoinPopupState: MutableState<Boolean>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val room = items[index]
        // A room counts as full once currentPlayers reaches maxPlayers, so 4 of 4, or any count
        // above the maximum, disables joining.
        val isFull = room.currentPlayers >= room.maxPlayers
        // Without a usable room code, show the tail of the room id instead
        val displayCode = room.roomCode?.takeIf { it.isNotBlank() } ?: room.roomId.takeLast(5)
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 6x6 room named Beta with 3 of 4 players and code AB12 reads "Beta • 6x6 (3/4) •
            // AB12"; when the code falls back to the room id and the id is shorter than five
            // characters, the whole id is shown.
            Text(
                text = "${room.roomName} • ${room.gridSize}x${room.gridSize} (${room.currentPlayers}/${room.maxPlayers}) • $displayCode",
                color = colorScheme.onBackground,
            )
            // The label is checked in order: a link join in progress shows "Joining..." even for a
            // full room, then "Full", then "Join"; the button is disabled in both of the first two
            // cases. isFull is a remember key, so the handler is rebuilt when the room fills or
            // empties. The joining flag is passed as its holder rather than its value and is not a
            // key, while reading its value here recomposes the row when it changes.
            GanguButton(
                text = if (isJoiningFromLinkState.value) "Joining..." else if (isFull) "Full" else "Join",
                onClick =
                    remember(
                        isFull,
                        balanceState,
                        multiplayerMinimumCoins,
                        topUpViewModel,
                        onlineLobbyViewModel,
                        room,
                        onNavigateToRoom,
                    ) {
                        JoinOnlineRoomClick(
                            isFull,
                            multiplayerMinimumCoins,
                            topUpViewModel,
                            onlineLobbyViewModel,
                            room,
                            isJoiningFromLinkState,
                            balanceState,
                            showInsufficientDialogState,
                            joinErrorMessageState,
                            showJoinPopupState,
                            onNavigateToRoom,
                        )
                    },
                enabled = !isFull && !isJoiningFromLinkState.value,
                modifier = Modifier.height(32.dp),
                variant = ButtonVariant.SECONDARY,
            )
        }
    }
}
