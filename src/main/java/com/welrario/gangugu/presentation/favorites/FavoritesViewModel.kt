/*
 * Keeps the list of saved favorite groups in sync with the repository for the current user,
 * whether signed in or a guest. One coroutine turns the auth user stream into a user key: the uid,
 * or "guest_" plus a locally ensured id. A second coroutine re-subscribes to favorites whenever
 * that key changes, maps the items into FavoriteGroup, publishes them and copies them into
 * FavoriteGroupsManager. Add and remove wait for the first non-null key before writing, so calls
 * made before the key resolves are delayed, not dropped.
 */
package com.welrario.gangugu.presentation.favorites

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.model.FavoriteGroup
import com.welrario.gangugu.core.model.FavoriteGroupsManager
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.domain.repository.AuthRepository
import com.welrario.gangugu.domain.repository.FavoriteGroupItem
import com.welrario.gangugu.domain.repository.UserDataRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

@HiltViewModel
class FavoritesViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val authRepository: AuthRepository,
    private val userDataRepository: UserDataRepository,
) : ViewModel() {

    /**
     * Null until the first auth emission is resolved, and every reader filters null out.
     */
    private val _userKey = MutableStateFlow<String?>(null)
    private val userKey: StateFlow<String?> = _userKey.asStateFlow()

    private val _favorites = MutableStateFlow<List<FavoriteGroup>>(emptyList())
    val favorites: StateFlow<List<FavoriteGroup>> = _favorites.asStateFlow()

    /**
     * Starts true and is cleared on the first favorites emission; it is not set back to true when
     * the key changes.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    init {
        viewModelScope.launch {
            // flatMapLatest cancels a pending guest-id lookup if auth emits again, and
            // distinctUntilChanged keeps a repeated key from restarting the favorites
            // subscription.
            authRepository.getCurrentUser()
                .flatMapLatest { player ->
                    // Signed-out users are keyed by a locally stored guest id
                    if (player != null) flowOf(player.uid)
                    else flow { emit("guest_${GuestAccountManager.ensureGuestId(appContext)}") }
                }
                .distinctUntilChanged()
                .collect { _userKey.value = it }
        }

        viewModelScope.launch {
            // flatMapLatest drops the previous key's subscription, so switching from guest to a
            // signed-in user shows only the new user's groups.
            userKey
                .filterNotNull()
                .flatMapLatest { uid -> userDataRepository.observeFavoriteGroups(uid) }
                .collect { items ->
                    val mapped = items.map { FavoriteGroup(it.id, it.roomName, it.players, it.gridSize) }
                    _favorites.value = mapped
                    // After each emission the shared manager holds the same list as favorites.
                    FavoriteGroupsManager.setFavorites(mapped)
                    _isLoading.value = false
                }
        }
    }

    fun addFavorite(group: FavoriteGroup) {
        viewModelScope.launch {
            // Suspends until a key exists, so the timestamp below is taken after that wait, not
            // when the method was called.
            val uid = userKey.filterNotNull().first()
            userDataRepository.addFavoriteGroup(
                uid,
                FavoriteGroupItem(
                    group.id,
                    group.name,
                    group.playerNames,
                    group.gridSize,
                    System.currentTimeMillis(),
                ),
            )
        }
    }

    fun removeFavorite(groupId: String) {
        viewModelScope.launch {
            // Waits for a key in the same way before deleting by group id.
            val uid = userKey.filterNotNull().first()
            userDataRepository.removeFavoriteGroup(uid, groupId)
        }
    }
}
