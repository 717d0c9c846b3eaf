package com.welrario.gangugu.domain.repository

import kotlinx.coroutines.flow.Flow

/**
 * Public contract for the theme catalog and active theme management.
 */
interface ThemeRepository {
    suspend fun getAvailableThemes(): Result<List<String>>

    suspend fun getUnlockedThemes(): Result<List<String>>

    /**
     * Emits nullable values, so collectors must handle a null theme id.
     */
    fun observeActiveTheme(): Flow<String?>

    suspend fun setActiveTheme(themeId: String): Result<Unit>
}
