package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welrario.gangugu.core.model.FavoriteGroup
import com.welrario.gangugu.domain.model.UserProfile
import com.welrario.gangugu.domain.repository.StoreData
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel

/**
 * Each helper only reads or assigns value. A read made during composition is tracked by Compose
 * snapshots, so the calling composable recomposes when that state changes.
 */
private fun readPlayerFlag(state: MutableState<Boolean>) = state.value
private fun writePlayerFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFavoriteGroups(state: State<List<FavoriteGroup>>) = state.value
private fun readUserProfile(state: State<UserProfile>) = state.value
private fun readLanRoomState(state: State<LanRoomState>) = state.value
private fun readOnlineLobbyState(state: State<OnlineLobbyViewModel.OnlineLobbyState>) = state.value
private fun readRoomString(state: State<String>) = state.value
internal fun readRoomStringInternal(state: State<String>) = state.value
private fun readFlag(state: State<Boolean>) = state.value
private fun readStoreData(state: State<StoreData>) = state.value
internal fun readLong(state: State<Long>) = state.value
private fun readOtherFlag(state: State<Boolean>) = state.value
private fun readInt(state: State<Int>) = state.value
private fun writeString(state: MutableState<String>, value: String) { state.value = value }
private fun writeOtherString(state: MutableState<String>, value: String) { state.value = value }
private fun writePlayers(state: MutableState<List<Player>>, value: List<Player>) { state.value = value }
/**
 * Forwards every argument unchanged and in the same order; a null resultRank is passed through as
 * is.
 */
fun roomScreenLambdaCall(list: List<Player>, resultRank: Int?, favoriteGroups: State<List<FavoriteGroup>>, searchQuery: MutableState<String>, selectedGroup: MutableState<String?>, selectedPlayers: MutableState<List<Player>>, movingToMyGroup: MutableState<Boolean>, topUpViewModel: TopUpViewModel, showTopUp: Boolean, lanLobbyViewModel: LanLobbyViewModel, isLanHost: Boolean, onlineViewModel: OnlineLobbyViewModel, estimatedMinutes: State<Long>, scope: LazyListScope) = roomScreenLambda102(list, resultRank, favoriteGroups, searchQuery, selectedGroup, selectedPlayers, movingToMyGroup, topUpViewModel, showTopUp, lanLobbyViewModel, isLanHost, onlineViewModel, estimatedMinutes, scope)

// Coins gained or lost for a finishing rank in the performance rows.
private fun coinForRank(rank: Int) = when (rank) {
    // Only ranks 1 and 2 gain coins, and rank 3 is neutral. Any rank outside 1..4, including 0 or
    // a negative value, costs 20. For example, finishing 1st and then 5th nets 30 - 20 = 10.
    1 -> 30
    2 -> 10
    3 -> 0
    4 -> -10
    else -> -20
}
