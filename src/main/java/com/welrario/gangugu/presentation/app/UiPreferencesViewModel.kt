package com.welrario.gangugu.presentation.app

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.design.BoardStyle
import com.welrario.gangugu.core.design.BoardStyleManager
import com.welrario.gangugu.core.design.GameTheme
import com.welrario.gangugu.core.design.ThemeManager
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.domain.repository.AuthRepository
import com.welrario.gangugu.domain.repository.UserDataRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * Keeps the applied theme and board style in sync with the stored UI preferences of the
 * current user, or of the local guest account when nobody is signed in.
 *
 * The synchronization runs as an [init] side effect bound to [viewModelScope].
 */
@HiltViewModel
class UiPreferencesViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val authRepository: AuthRepository,
    private val userDataRepository: UserDataRepository,
) : ViewModel() {

    init {
        // This runs until the view model is cleared. Because of flatMapLatest, a new identity
        // cancels the previous store observation, so records of an earlier user are not applied
        // after a switch. The guest id is resolved only when currentUser emits null.
        viewModelScope.launch {
            // Re-observe the store whenever the effective store identity (user uid or guest id)
            // changes. `distinctUntilChanged` avoids resubscribing for an unchanged id.
            authRepository.getCurrentUser()
                .flatMapLatest { user ->
                    if (user != null) flowOf(user.uid)
                    else flow { emit("guest_${GuestAccountManager.ensureGuestId(appContext)}") }
                }
                .distinctUntilChanged()
                .flatMapLatest { uid -> userDataRepository.observeStore(uid) }
                .collect { record ->
                    if (record == null) return@collect
                    // The stored "applied" name is authoritative: apply it verbatim, falling back
                    // to the default when no match is found.
                    val theme = ThemeManager.allThemes.find { it.name == record.themeApplied }
                        ?: GameTheme.Neon
                    // Applying only on a real change skips store emissions that leave the theme as
                    // it is. A null record is skipped above, so the current theme and style stay
                    // unchanged rather than reverting to defaults.
                    if (ThemeManager.currentTheme.value != theme) {
                        ThemeManager.applyTheme(theme)
                    }
                    // Board styles are matched on displayName, whereas themes are matched on name.
                    val boardStyle = BoardStyleManager.allBoardStyles
                        .find { it.displayName == record.gridApplied }
                        ?: BoardStyle.DEFAULT
                    if (BoardStyleManager.currentBoardStyle.value != boardStyle) {
                        BoardStyleManager.applyBoardStyle(boardStyle)
                    }
                }
        }
    }
}
