/*
 * Draws the lobby, where a player either creates a room for a chosen player count or types a room
 * ID to join one, and reports each choice upward through callbacks. The screen holds no lobby
 * logic. It only reads the LobbyUiState it is given and leaves producing that state to the caller.
 * When the state becomes RoomCreated or RoomJoined, an effect passes that room's ID to
 * onNavigateToGame. The only value kept locally is the typed room ID.
 */
package com.welrario.gangugu.presentation.lobby

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LobbyScreen(
    state: LobbyUiState,
    onCreateRoom: (Int) -> Unit,
    onJoinRoom: (String) -> Unit,
    onNavigateToGame: (String) -> Unit
) {
    // Held with remember, so the typed text survives recomposition but is lost once LobbyScreen
    // leaves the composition.
    var joinRoomId by remember { mutableStateOf("") }

    // Keyed on state, so the effect reruns only when a state unequal to the previous one arrives.
    // Recomposing with the same RoomCreated value therefore does not navigate a second time.
    LaunchedEffect(state) {
        if (state is LobbyUiState.RoomCreated) {
            onNavigateToGame(state.roomId)
        } else if (state is LobbyUiState.RoomJoined) {
            onNavigateToGame(state.roomId)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text("Lobby", style = MaterialTheme.typography.headlineMedium)

        Spacer(Modifier.height(32.dp))

        Text("Create New Room", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        // Only 5, 6 or 7 can be passed to onCreateRoom from this screen.
        // The create buttons are disabled while loading, so repeated taps do not reach onCreateRoom.
        val canCreate = state !is LobbyUiState.Loading
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { onCreateRoom(5) }, enabled = canCreate) { Text("5 Players") }
            Button(onClick = { onCreateRoom(6) }, enabled = canCreate) { Text("6 Players") }
            Button(onClick = { onCreateRoom(7) }, enabled = canCreate) { Text("7 Players") }
        }

        Spacer(Modifier.height(48.dp))

        Text("Join Existing Room", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = joinRoomId,
            onValueChange = { joinRoomId = it },
            label = { Text("Room ID") },
            singleLine = true
        )
        Spacer(Modifier.height(8.dp))
        // Enabled for any non-blank text, such as " ab ", and that text reaches onJoinRoom exactly
        // as typed, spaces included.
        Button(onClick = { onJoinRoom(joinRoomId) }, enabled = joinRoomId.isNotBlank()) {
            Text("Join Room")
        }

        // Loading and Error each add a 16 dp gap and then their indicator or message. Every other
        // state adds nothing below the join button.
        if (state is LobbyUiState.Loading) {
            Spacer(Modifier.height(16.dp))
            CircularProgressIndicator()
        }

        if (state is LobbyUiState.Error) {
            Spacer(Modifier.height(16.dp))
            Text(state.message, color = MaterialTheme.colorScheme.error)
        }
    }
}
