package com.welrario.gangugu.core.design

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Global manager for the board style.
 *
 * The selected [BoardStyle] is persisted through [ThemePreferencesStore]
 * and restored synchronously on [init].
 *
 * [currentBoardStyle] is a StateFlow so observers see every change.
 */
object BoardStyleManager {

    private val _currentBoardStyle = MutableStateFlow(BoardStyle.DEFAULT)
    val currentBoardStyle: StateFlow<BoardStyle> = _currentBoardStyle.asStateFlow()

    val allBoardStyles: List<BoardStyle> get() = BoardStyle.allBoardStyles

    private var store: ThemePreferencesStore? = null
    private var scope: CoroutineScope? = null

    fun init(store: ThemePreferencesStore, scope: CoroutineScope) {
        this.store = store
        this.scope = scope

        // Blocking read of the persisted style id before init returns.
        val persistedId = runBlocking {
            // Blocks the calling thread until the store emits its first value, so
            // currentBoardStyle already holds the persisted style when init returns.
            store.selectedBoardStyleId.first()
        }

        // A missing id or an id matching no known style leaves DEFAULT in place.
        if (persistedId != null) {
            val style = allBoardStyles.find { it.id == persistedId }
            if (style != null) {
                _currentBoardStyle.value = style
            }
        }
    }

    /** Apply [style]. Updates the StateFlow and persists asynchronously. */
    fun applyBoardStyle(style: BoardStyle) {
        // Observers see the new style at once, before the write finishes. Before init the scope is
        // null, so the change stays in memory only.
        _currentBoardStyle.value = style
        scope?.launch {
            store?.setBoardStyleId(style.id)
        }
    }

    /**
     * Apply [style], persist it and mark the manual override.
     */
    fun applyBoardStyleManual(style: BoardStyle) {
        _currentBoardStyle.value = style
        scope?.launch {
            store?.setBoardStyleId(style.id)
            // Runs in the same coroutine as the id write, so the id is stored before the override
            // flag.
            store?.setManualBoardOverride(true)
        }
    }

    /**
     * Alias for [applyBoardStyleManual].
     */
    fun setBoardStyle(style: BoardStyle) = applyBoardStyleManual(style)

    /**
     * Clear the manual board style override.
     * Auto-applies the default board style associated with the currently selected theme.
     */
    fun clearManualOverride() {
        // The flag is cleared even if the theme has no default style or its id matches none. In
        // that case the current style stays.
        scope?.launch { store?.setManualBoardOverride(false) }
        val themeId = ThemeManager.currentTheme.value.id
        val defaultStyleId = ThemeManager.getDefaultBoardStyleForTheme(themeId)
        if (defaultStyleId != null) {
            val style = allBoardStyles.find { it.id == defaultStyleId }
            if (style != null) {
                _currentBoardStyle.value = style
                scope?.launch { store?.setBoardStyleId(defaultStyleId) }
            }
        }
    }
}
