/*
 * Renders the create-room form inside a column and submits it through one local function. All form
 * state (name, error, grid size, flow, visibility, busy and dialog flags) lives in MutableState
 * holders owned by the caller, so this code reads and writes them but keeps no state of its own.
 * On submit, the name and coin balance are checked first. The request then goes to the LAN or
 * online lobby view model, chosen by isLanFlow. Both callbacks clear the busy flag, and success
 * also closes the popup and navigates. Grid sizes above 5 stay locked unless the store data
 * reports the grid upgrade.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.domain.repository.StoreData
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguTextField

/**
 * Create-room form (name, grid, visibility) shown inside the create-room dialog.
 */
@Composable
internal fun ColumnScope.CreatingRoomScreenContent(
    spacing: GanguSpacing,
    colorScheme: ColorScheme,
    balance: State<Long>,
    multiplayerMinimumCoins: Long,
    topUpViewModel: TopUpViewModel,
    lanLobbyViewModel: LanLobbyViewModel,
    onNavigateToRoom: (String) -> Unit,
    onlineLobbyViewModel: OnlineLobbyViewModel,
    roomName: MutableState<String>,
    roomNameError: MutableState<String?>,
    storeData: State<StoreData?>,
    selectedGridSize: MutableState<Int>,
    isLanFlow: MutableState<Boolean>,
    isPublicRoom: MutableState<Boolean>,
    isCreatingRoom: MutableState<Boolean>,
    showInsufficientDialog: MutableState<Boolean>,
    showCreatePopup: MutableState<Boolean>
) {
    // Declared inside the composable, so it is rebuilt on each recomposition and reads every state
    // value at the moment of the click rather than when the form was drawn.
    fun createRoom() {
        // Drops repeat taps while a request is pending. The flag is set just before each
        // view-model call and is cleared only inside that call's success or error callback.
        if (isCreatingRoom.value) return
        // A blank name is reported before the balance is checked, so a user with too few coins
        // still sees the name error first; isBlank also rejects names made only of spaces.
        if (roomName.value.isBlank()) {
            roomNameError.value = "Room name cannot be empty"
            return
        }
        // Example: with multiplayerMinimumCoins 100 and a balance of 99, the insufficient-coins
        // dialog opens, refreshAdRemaining is called and no room request is sent; a balance of
        // exactly 100 passes.
        if (balance.value < multiplayerMinimumCoins) {
            showInsufficientDialog.value = true
            topUpViewModel.refreshAdRemaining()
            return
        }
        // The LAN branch sends only the name and grid size; visibility and the player cap are used
        // only by the online branch.
        if (isLanFlow.value) {
            isCreatingRoom.value = true
            lanLobbyViewModel.createLanRoom(
                roomName = roomName.value,
                gridSize = selectedGridSize.value,
                onSuccess = { navId ->
                    isCreatingRoom.value = false
                    showCreatePopup.value = false
                    navigateToRoomWithSound(onNavigateToRoom, navId)
                },
                onError = { msg ->
                    isCreatingRoom.value = false
                    roomNameError.value = msg
                }
            )
        } else {
            isCreatingRoom.value = true
            // The player cap comes from the grid: a default 5x5 room falls to the else branch and
            // gets 9, 6 gives 14 and 7 gives 21.
            val maxPlayers = when (selectedGridSize.value) {
                6 -> 14
                7 -> 21
                else -> 9
            }
            // The callbacks match the LAN ones: success clears the busy flag, closes the popup and
            // passes the id with onNavigateToRoom to navigateToRoomWithSound; an error message
            // goes into roomNameError so it shows under the name field.
            onlineLobbyViewModel.createOnlineRoom(
                roomName = roomName.value,
                gridSize = selectedGridSize.value,
                maxPlayers = maxPlayers,
                isPublic = isPublicRoom.value,
                onRoomCreated = { navId ->
                    isCreatingRoom.value = false
                    showCreatePopup.value = false
                    navigateToRoomWithSound(onNavigateToRoom, navId)
                },
                onError = { msg ->
                    isCreatingRoom.value = false
                    roomNameError.value = msg
                }
            )
        }
    }

    // Typing clears the error only when the new text is non-blank, so emptying the field keeps an
    // existing error; a message from a failed request is wiped the same way because it shares this
    // state.
    GanguTextField(
        value = roomName.value,
        onValueChange = {
            roomName.value = it
            if (roomNameError.value != null && it.isNotBlank()) roomNameError.value = null
        },
        label = "Room Name"
    )
    // Shows both the local blank-name message and any message passed to the view models' onError
    // callbacks.
    roomNameError.value?.let {
        Spacer(Modifier.height(spacing.small))
        Text(
            text = it,
            color = colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
    }

    Spacer(Modifier.height(spacing.medium))
    Text(
        "Grid Size",
        color = colorScheme.onSurface.copy(alpha = 0.8f)
    )
    // While the store data is still null, isIncreaseGrid is false and the larger sizes stay
    // locked.
    val storeActual = storeData.value
    val sizes = listOf(5, 6, 7)
    val isIncreaseGrid = storeActual?.increaseGrid == true
    Row(
        horizontalArrangement = Arrangement.spacedBy(spacing.small),
        verticalAlignment = Alignment.Top
    ) {
        sizes.forEach { size ->
            val isLocked = size > 5 && !isIncreaseGrid
            Button(
                onClick = { if (!isLocked) selectedGridSize.value = size },
                enabled = !isLocked,
                colors = ButtonDefaults.buttonColors(
                    containerColor = when {
                        // The locked case is checked before selection, so a locked size is drawn
                        // dimmed even if selectedGridSize holds that value.
                        isLocked -> colorScheme.surface.copy(alpha = 0.5f)
                        selectedGridSize.value == size -> colorScheme.primary
                        else -> colorScheme.surface
                    }
                )
            ) {
                GridSizeButtonContent(
                    isLocked = isLocked,
                    colorScheme = colorScheme,
                    size = size
                )
            }
        }
    }

    // ── Visibility (online only) ───
    if (!isLanFlow.value) {
        // The whole section is left out for the LAN flow; isPublicRoom keeps its value but is read
        // only by the online request.
        Spacer(Modifier.height(spacing.medium))
        Text(
            "Room Visibility",
            color = colorScheme.onSurface.copy(alpha = 0.8f)
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(spacing.small),
            verticalAlignment = Alignment.Top
        ) {
            // Both visibility buttons are shown disabled.
            Button(
                onClick = { isPublicRoom.value = true },
                enabled = false,
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isPublicRoom.value) colorScheme.primary else colorScheme.surface,
                    contentColor = if (isPublicRoom.value) colorScheme.onPrimary else colorScheme.onSurface
                )
            ) { PublicRoomLabel() }
            Button(
                onClick = { isPublicRoom.value = false },
                enabled = false,
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (!isPublicRoom.value) colorScheme.primary else colorScheme.surface,
                    contentColor = if (!isPublicRoom.value) colorScheme.onPrimary else colorScheme.onSurface
                )
            ) { PrivateRoomLabel() }
        }
        Spacer(Modifier.height(spacing.small))
        // The hint follows isPublicRoom, so it reflects whatever value the caller set.
        Text(
            text = if (isPublicRoom.value) "Anyone can find this room in Public Rooms."
            else "Only players with the room link can join.",
            color = colorScheme.onSurface.copy(alpha = 0.75f),
            style = MaterialTheme.typography.bodySmall
        )
    }

    Spacer(Modifier.height(spacing.large))
    // The label changes while busy, but clicks still reach createRoom, whose busy guard ignores
    // them.
    GanguButton(
        text = if (isCreatingRoom.value) "Creating..." else "Create",
        onClick = { createRoom() }
    )
    // The spinner row appears only while a request is pending and goes away when either callback
    // resets the flag.
    if (isCreatingRoom.value) {
        Spacer(Modifier.height(spacing.small))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = colorScheme.primary,
                strokeWidth = 2.dp
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "Creating room...",
                color = colorScheme.onSurface.copy(alpha = 0.8f),
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/** A grid size's label; a locked size shows a lock and is dimmed until the grid upgrade is bought. */
@Composable
private fun GridSizeButtonContent(isLocked: Boolean, colorScheme: ColorScheme, size: Int) {
    // The lock icon and the label share one dimmed colour so both fade together; unlocked labels
    // use Color.Unspecified and so take the button's content colour.
    val dimmed = colorScheme.onSurface.copy(alpha = 0.6f)
    if (isLocked) {
        Icon(Icons.Rounded.Lock, contentDescription = null, modifier = Modifier.size(14.dp), tint = dimmed)
        Spacer(Modifier.width(4.dp))
    }
    // Size 6, for example, renders as "6x6".
    Text("${size}x$size", color = if (isLocked) dimmed else Color.Unspecified)
}

/**
 * Fixed labels for the two visibility buttons.
 */
@Composable
private fun PublicRoomLabel() {
    Text("Public")
}

@Composable
private fun PrivateRoomLabel() {
    Text("Private")
}
