package com.welrario.gangugu.core.design

import androidx.compose.ui.graphics.Color

// --- Theme Configs ---

internal val NeonConfig = ThemeConfig(
    primary = Color(0xFF6366F1),
    secondary = Color(0xFFD946EF),
    background = Color(0xFF0F172A),
    surface = Color(0xFF1E293B),
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color.White,
    onSurface = Color(0xFFE2E8F0),
    accent = Color(0xFF06B6D4),
    glowColor = Color(0xFF818CF8),
    textPrimary = Color.White,
    textSecondary = Color(0xFF94A3B8),
    glassBorder = Color(0x1FFFFFFF)
)

internal val CyberpunkConfig = ThemeConfig(
    primary = Color(0xFFFACC15),
    secondary = Color(0xFF0EA5E9),
    background = Color(0xFF18181B),
    surface = Color(0xFF27272A),
    onPrimary = Color.Black,
    onSecondary = Color.Black,
    onBackground = Color.White,
    onSurface = Color.White,
    accent = Color(0xFFF43F5E),
    glowColor = Color(0xFFFACC15),
    textPrimary = Color.White,
    textSecondary = Color(0xFFA1A1AA),
    glassBorder = Color(0x1FFFFFFF)
)

/**
 * Gold alone uses glassBorder alpha 0x33, 51 of 255 or about 20% opacity; the others use 0x1F, 31
 * of 255 or about 12%. Its onBackground and textPrimary repeat the primary gold.
 */
internal val GoldConfig = ThemeConfig(
    primary = Color(0xFFFFD700),
    secondary = Color(0xFFB8860B),
    background = Color(0xFF1C1C1C),
    surface = Color(0xFF2C2C2C),
    onPrimary = Color.Black,
    onSecondary = Color.White,
    onBackground = Color(0xFFFFD700),
    onSurface = Color.White,
    accent = Color(0xFFDAA520),
    glowColor = Color(0xFFFFD700),
    textPrimary = Color(0xFFFFD700),
    textSecondary = Color(0xFFB8860B),
    glassBorder = Color(0x33FFD700)
)

/**
 * From here on, glassBorder reuses the config's primary RGB at 0x1F alpha, for example
 * 0x1F4ADE80 from 0xFF4ADE80. Gold does the same at 0x33, while Neon and Cyberpunk use white and
 * Minimal uses black.
 */
internal val RetroConfig = ThemeConfig(
    primary = Color(0xFF4ADE80),
    secondary = Color(0xFFFBBF24),
    background = Color(0xFF1A2E1A),
    surface = Color(0xFF2D4A2D),
    onPrimary = Color.Black,
    onSecondary = Color.Black,
    onBackground = Color(0xFFD1FAE5),
    onSurface = Color(0xFFA7F3D0),
    accent = Color(0xFF34D399),
    glowColor = Color(0xFF4ADE80),
    textPrimary = Color(0xFFD1FAE5),
    textSecondary = Color(0xFF6EE7B7),
    glassBorder = Color(0x1F4ADE80)
)

/**
 * Minimal keeps Neon's primary, secondary, accent and glow colors but uses a light background, a
 * white surface and a black onBackground and textPrimary. It sets isDark to false, as do Royal
 * Cream and Daylight; configs that omit the flag take ThemeConfig's default.
 */
internal val MinimalConfig = ThemeConfig(
    primary = Color(0xFF6366F1),
    secondary = Color(0xFFD946EF),
    background = Color(0xFFF8FAFC),
    surface = Color.White,
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color.Black,
    onSurface = Color(0xFF475569),
    accent = Color(0xFF06B6D4),
    glowColor = Color(0xFF818CF8),
    isDark = false,
    textPrimary = Color.Black,
    textSecondary = Color(0xFF64748B),
    glassBorder = Color(0x1F000000)
)

internal val OceanConfig = ThemeConfig(
    primary = Color(0xFF0EA5E9),
    secondary = Color(0xFF06B6D4),
    background = Color(0xFF0C1E3E),
    surface = Color(0xFF1A3A5C),
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color(0xFFE0F2FE),
    onSurface = Color(0xFFBAE6FD),
    accent = Color(0xFF22D3EE),
    glowColor = Color(0xFF38BDF8),
    textPrimary = Color(0xFFE0F2FE),
    textSecondary = Color(0xFF7DD3FC),
    glassBorder = Color(0x1F0EA5E9)
)

internal val LavaConfig = ThemeConfig(
    primary = Color(0xFFEF4444),
    secondary = Color(0xFFF97316),
    background = Color(0xFF1A0A0A),
    surface = Color(0xFF2D1515),
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color(0xFFFEE2E2),
    onSurface = Color(0xFFFCA5A5),
    accent = Color(0xFFFB923C),
    glowColor = Color(0xFFEF4444),
    textPrimary = Color(0xFFFEE2E2),
    textSecondary = Color(0xFFFCA5A5),
    glassBorder = Color(0x1FEF4444)
)

internal val ForestConfig = ThemeConfig(
    primary = Color(0xFF22C55E),
    secondary = Color(0xFF10B981),
    background = Color(0xFF0A1F0A),
    surface = Color(0xFF153015),
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color(0xFFDCFCE7),
    onSurface = Color(0xFFBBF7D0),
    accent = Color(0xFF34D399),
    glowColor = Color(0xFF22C55E),
    textPrimary = Color(0xFFDCFCE7),
    textSecondary = Color(0xFF86EFAC),
    glassBorder = Color(0x1F22C55E)
)

/**
 * Royal Cream puts a light background beside dark gold and uses the same dark brown, 0xFF3D2E0A,
 * for both onBackground and textPrimary.
 */
internal val RoyalCreamConfig = ThemeConfig(
    primary = Color(0xFFB8860B),
    secondary = Color(0xFFDAA520),
    background = Color(0xFFFFFBF0),
    surface = Color(0xFFFFF8E7),
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color(0xFF3D2E0A),
    onSurface = Color(0xFF5C4B1F),
    accent = Color(0xFFD4AF37),
    glowColor = Color(0xFFDAA520),
    isDark = false,
    textPrimary = Color(0xFF3D2E0A),
    textSecondary = Color(0xFF8B7355),
    glassBorder = Color(0x1FB8860B)
)

/**
 * Daylight shares Minimal's board style in ThemeManager's pairing and follows its light scheme:
 * white surface and onPrimary, a dark onBackground and isDark off.
 */
internal val DaylightConfig = ThemeConfig(
    primary = Color(0xFF2563EB),
    secondary = Color(0xFF3B82F6),
    background = Color(0xFFF8FAFC),
    surface = Color(0xFFFFFFFF),
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color(0xFF1E293B),
    onSurface = Color(0xFF475569),
    accent = Color(0xFF0EA5E9),
    glowColor = Color(0xFF3B82F6),
    isDark = false,
    textPrimary = Color(0xFF1E293B),
    textSecondary = Color(0xFF64748B),
    glassBorder = Color(0x1F2563EB)
)

/**
 * Visibility is the only config that sets isDark to true explicitly; ThemeManager
 * pairs it with Ocean's board style.
 */
internal val VisibilityConfig = ThemeConfig(
    primary = Color(0xFF0077BB),
    secondary = Color(0xFFEE7733),
    background = Color(0xFF1A1A2E),
    surface = Color(0xFF2D2D44),
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color(0xFFF0F0F0),
    onSurface = Color(0xFFD0D0D0),
    accent = Color(0xFF33BBEE),
    glowColor = Color(0xFF0077BB),
    isDark = true,
    textPrimary = Color(0xFFF0F0F0),
    textSecondary = Color(0xFFB0B0B0),
    glassBorder = Color(0x1F0077BB)
)
