package com.welrario.gangugu.core.design

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Központi állapotkezelő a téma számára (Singleton).
 * Menti az állapotot és a ThemePreferencesStore-ba perzisztálja a választást.
 */
object ThemeManager {
    /**
     * Neon stays current until init finds a saved theme id that matches one in allThemes; an
     * absent or unknown id keeps Neon.
     */
    private val _currentTheme = MutableStateFlow<GameTheme>(GameTheme.Neon)
    val currentTheme: StateFlow<GameTheme> = _currentTheme.asStateFlow()

    // Automatic mapping from visual theme to board style ID
    private val defaultBoardPairings = mapOf(
        "neon" to "default",
        "cyberpunk" to "theme2",
        "gold" to "theme4",
        "retro" to "theme1",
        "minimal" to "theme7",
        "ocean" to "theme8",
        "lava" to "theme3",
        "forest" to "theme5",
        "royal_cream" to "theme6",
        "daylight" to "theme7",      // same board style as Minimal
        "visibility" to "theme8"     // same board style as Ocean
    )

    /**
     * Both stay null until init runs; before that, applyTheme only updates the in-memory theme,
     * persisting nothing and leaving the board style alone.
     */
    private var store: ThemePreferencesStore? = null
    private var scope: CoroutineScope? = null

    val allThemes: List<GameTheme>
        get() = GameTheme.allThemes

    /**
     * Initialize ThemeManager with the persisted preferences.
     */
    fun init(store: ThemePreferencesStore, scope: CoroutineScope) {
        // Store and scope are set before the blocking reads, which hold the calling thread until
        // each store flow emits its first value.
        this.store = store
        this.scope = scope

        // Load persisted values (blocking)
        // Load theme
        val savedThemeId = runBlocking { store.selectedThemeId.first() }
        if (savedThemeId != null) {
            allThemes.find { it.id == savedThemeId }?.let { theme ->
                _currentTheme.value = theme
            }
        }

        // Load board style
        val savedBoardStyleId = runBlocking { store.selectedBoardStyleId.first() }
        if (savedBoardStyleId != null) {
            BoardStyle.allBoardStyles.find { it.id == savedBoardStyleId }?.let { style ->
                BoardStyleManager.applyBoardStyle(style)
            }
        }
    }

    /**
     * Get default board style ID for a given theme.
     */
    fun getDefaultBoardStyleForTheme(themeId: String): String? {
        return defaultBoardPairings[themeId]
    }

    /**
     * Apply theme and auto-select matching board style.
     * Also persists the selection to the preferences store.
     */
    fun applyTheme(theme: GameTheme) {
        // Set synchronously so collectors see the new theme at once; saving and board style
        // switching follow later in the coroutine.
        _currentTheme.value = theme

        scope?.launch {
            // Persist theme
            store?.setThemeId(theme.id)

            // Auto-apply matching board style if user is NOT in manual mode
            val isManualOverride = store?.manualBoardStyleOverride?.first() ?: false
            // An absent store reads as no manual override.
            if (!isManualOverride) {
                val defaultStyleId = defaultBoardPairings[theme.id]
                // Themes without a pairing, or paired with an id not in allBoardStyles, keep the
                // current board style.
                if (defaultStyleId != null) {
                    val defaultStyle = BoardStyle.allBoardStyles.find { it.id == defaultStyleId }
                    if (defaultStyle != null) {
                        BoardStyleManager.applyBoardStyle(defaultStyle)
                        // Persist auto-applied board style
                        store?.setBoardStyleId(defaultStyle.id)
                    }
                }
            }
        }
    }

    /**
     * Redirects to applyTheme.
     */
    fun setTheme(theme: GameTheme) {
        applyTheme(theme)
    }
}
