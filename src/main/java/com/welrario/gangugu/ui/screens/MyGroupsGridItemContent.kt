/*
 * Renders one favorite group as a cell in a lazy grid and connects its play and remove actions.
 * Pressing play looks at the group id prefix. Ids starting with "online_" ask OnlineLobbyViewModel
 * to create an online room, and all other ids ask LanLobbyViewModel for a LAN room. Either success
 * hands the new room id to onNavigateToRoom. Results are written into the four MutableState
 * holders, which the caller passes in and owns. Remove passes the group id to FavoritesViewModel.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welrario.gangugu.core.model.FavoriteGroup
import com.welrario.gangugu.presentation.favorites.FavoritesViewModel
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

/** Grid item content: shows the favorite group at the given index with play and remove actions. */
internal class MyGroupsGridItemContent(
    val items: List<FavoriteGroup>,
    val onlineLobbyViewModel: OnlineLobbyViewModel,
    val onNavigateToRoom: (String) -> Unit,
    val lanLobbyViewModel: LanLobbyViewModel,
    val favoritesViewModel: FavoritesViewModel,
    val recreateConflict: MutableState<OnlineLobbyViewModel.FavoriteRoomRecreatedInfo?>,
    val recreateConflictBusy: MutableState<Boolean>,
    val recreateConflictError: MutableState<String?>,
    val playErrorMessage: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
        // index must lie in 0 until items.size, or this lookup throws.
        val group = items[index]
        // Remembered so recomposition keeps the same lambda, and rebuilt only when one of these
        // four keys changes.
        val onClick: () -> Unit = remember(group, onlineLobbyViewModel, onNavigateToRoom, lanLobbyViewModel) {
            {
                SoundManager.play(SoundEffect.CLICK)
                if (group.id.startsWith("online_")) {
                    // The private prefix is a narrower case of the online prefix. For example,
                    // "online_private_a" gives false and "online_a" gives true.
                    val isPublic = !group.id.startsWith("online_private_")
                    // Seats per grid size, e.g. size 6 has 14; unlisted sizes fall back to
                    // 9.
                    val totalCells = when (group.gridSize) {
                        5 -> 9
                        6 -> 14
                        7 -> 21
                        else -> 9
                    }
                    // The group id is also passed as performanceKeyOverride. onAlreadyRecreated
                    // stores the conflict info and resets busy and error. onError clears all three
                    // conflict states and then sets playErrorMessage.
                    onlineLobbyViewModel.createOnlineRoom(
                        roomName = group.name,
                        gridSize = group.gridSize,
                        maxPlayers = totalCells,
                        isPublic = isPublic,
                        performanceKeyOverride = group.id,
                        onRoomCreated = { roomId -> onNavigateToRoom(roomId) },
                        onAlreadyRecreated = { info ->
                            recreateConflict.value = info
                            recreateConflictBusy.value = false
                            recreateConflictError.value = null
                        },
                        onError = { msg ->
                            recreateConflict.value = null
                            recreateConflictBusy.value = false
                            recreateConflictError.value = null
                            playErrorMessage.value = msg
                        },
                    )
                } else {
                    // A LAN failure sets only playErrorMessage and leaves the recreate-conflict
                    // states as they were.
                    lanLobbyViewModel.createLanRoom(
                        displayName = group.name,
                        gridSize = group.gridSize,
                        groupId = group.id,
                        onSuccess = { roomId -> onNavigateToRoom(roomId) },
                        onError = { msg -> playErrorMessage.value = msg },
                    )
                }
            }
        }
        // Keyed on group, so a new group at this index gets a fresh lambda that removes that
        // group's id.
        val onRemove: () -> Unit = remember(favoritesViewModel, group) {
            { favoritesViewModel.removeFavorite(group.id) }
        }
        GroupItem(
            group = group,
            onPlay = onClick,
            onRemoveFavorite = onRemove,
        )
    }
}
