/*
 * Holds the active theme id in a StateFlow and serves fixed lists of available and unlocked
 * themes. setActiveTheme publishes any id to observers at once, without checking it against either
 * list.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.domain.repository.ThemeRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class MockThemeRepository @Inject constructor() : ThemeRepository {
    /**
     * Starts on the only unlocked theme, so observers get a value before any call.
     */
    private val _activeTheme = MutableStateFlow("default_neon")

    override suspend fun getAvailableThemes(): Result<List<String>> = Result.success(listOf("default_neon", "cyberpunk", "royal_gold"))
    override suspend fun getUnlockedThemes(): Result<List<String>> = Result.success(listOf("default_neon"))
    override suspend fun setActiveTheme(themeId: String): Result<Unit> {
        _activeTheme.value = themeId
        return Result.success(Unit)
    }
    override fun observeActiveTheme(): Flow<String> = _activeTheme.asStateFlow()
}
