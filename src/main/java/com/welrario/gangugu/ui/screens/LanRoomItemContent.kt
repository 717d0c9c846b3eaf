/*
 * Renders one row of a lazy list of discovered LAN rooms: a label with the room's name, grid size
 * and optional player count, plus a Join button. The row keeps no state of its own. It reads its
 * room from items and builds a JoinLanRoomClick handler from the view models, balance state, coin
 * minimum and navigation callback. It also hands that handler the shared MutableState holders for
 * the insufficient-coins dialog, the join popup and the join error message.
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

import com.welrario.gangugu.multiplayer.lan.DiscoveredLanRoom
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.GanguButton

/**
 * Used as the per-item content of a lazy list, which calls it with an item scope and an index; the
 * index must lie within items, or the lookup throws.
 */
class LanRoomItemContent(
    private val items: List<DiscoveredLanRoom>,
    private val colorScheme: ColorScheme,
    private val balanceState: State<*>,
    private val multiplayerMinimumCoins: Long,
    private val topUpViewModel: TopUpViewModel,
    private val lanLobbyViewModel: LanLobbyViewModel,
    private val onNavigateToRoom: (String) -> Unit,
    private val showInsufficientDialogState: MutableState<Boolean>,
    private val showJoinPopupState: MutableState<Boolean>,
    private val joinErrorMessageState: MutableState<String?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val room = items[index]
        // The player count is shown only when both numbers are known, so 2 of 4 players gives "
        // (2/4)"; if either number is null, no suffix is added.
        val playersInfo =
            if (room.currentPlayers != null && room.maxPlayers != null) {
                " (${room.currentPlayers}/${room.maxPlayers})"
            } else {
                ""
            }
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 5x5 room named Alpha with 2 of 4 players reads "Alpha • 5x5 (2/4)".
            Text(
                text = "${room.roomName} • ${room.gridSize}x${room.gridSize}$playersInfo",
                color = colorScheme.onBackground,
            )
            // The click handler is remembered and keyed on the balance state, coin minimum, both
            // view models, the room and the navigation callback, so a new JoinLanRoomClick is
            // built only when one of these changes. The three MutableState holders are not keys,
            // so a remembered handler keeps the holders it was built with.
            GanguButton(
                text = "Join",
                onClick =
                    remember(
                        balanceState,
                        multiplayerMinimumCoins,
                        topUpViewModel,
                        lanLobbyViewModel,
                        room,
                        onNavigateToRoom,
                    ) {
                        JoinLanRoomClick(
                            multiplayerMinimumCoins,
                            topUpViewModel,
                            lanLobbyViewModel,
                            room,
                            balanceState,
                            showInsufficientDialogState,
                            showJoinPopupState,
                            joinErrorMessageState,
                            onNavigateToRoom,
                        )
                    },
                modifier = Modifier.height(32.dp),
                variant = ButtonVariant.SECONDARY,
            )
        }
    }
}
