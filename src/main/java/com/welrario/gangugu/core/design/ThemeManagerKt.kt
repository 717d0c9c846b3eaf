package com.welrario.gangugu.core.design

import androidx.compose.ui.graphics.Color

// --- Theme Configs ---

private val NeonConfig = ThemeConfig(
    topBarBackground = Color(0xFF6366F1),
    topBarIcon = Color(0xFFD946EF),
    topBarText = Color(0xFF0F172A),
    cardBorder = Color(0xFF1E293B),
    cardText = Color.White,
    cardShadow = Color.White,
    cardCostBorder = Color.White,
    cardCost = Color(0xFFE2E8F0),
    bottomBarBackground = Color(0xFF06B6D4),
    bottomBarWood = Color(0xFF818CF8),
    devChipBorder = Color.White,
    debugBadgeCustom = Color(0xFF94A3B8),
    announceText = Color(0x1FFFFFFF)
)

private val CyberpunkConfig = ThemeConfig(
    topBarBackground = Color(0xFFFACC15),
    topBarIcon = Color(0xFF0EA5E9),
    topBarText = Color(0xFF18181B),
    cardBorder = Color(0xFF27272A),
    cardText = Color.Black,
    cardShadow = Color.Black,
    cardCostBorder = Color.White,
    cardCost = Color.White,
    bottomBarBackground = Color(0xFFF43F5E),
    bottomBarWood = Color(0xFFFACC15),
    devChipBorder = Color.White,
    debugBadgeCustom = Color(0xFFA1A1AA),
    announceText = Color(0x1FFFFFFF)
)

/**
 * Gold alone uses announceText alpha 0x33, 51 of 255 or about 20% opacity; the others use 0x1F, 31
 * of 255 or about 12%. Its cost border and dev chip border repeat the top bar gold.
 */
private val GoldConfig = ThemeConfig(
    topBarBackground = Color(0xFFFFD700),
    topBarIcon = Color(0xFFB8860B),
    topBarText = Color(0xFF1C1C1C),
    cardBorder = Color(0xFF2C2C2C),
    cardText = Color.Black,
    cardShadow = Color.White,
    cardCostBorder = Color(0xFFFFD700),
    cardCost = Color.White,
    bottomBarBackground = Color(0xFFDAA520),
    bottomBarWood = Color(0xFFFFD700),
    devChipBorder = Color(0xFFFFD700),
    debugBadgeCustom = Color(0xFFB8860B),
    announceText = Color(0x33FFD700)
)

/**
 * From here on, announceText reuses the config's topBarBackground RGB at 0x1F alpha, for example
 * 0x1F4ADE80 from 0xFF4ADE80. Gold does the same at 0x33, while Neon and Cyberpunk use white and
 * Minimal uses black.
 */
private val RetroConfig = ThemeConfig(
    topBarBackground = Color(0xFF4ADE80),
    topBarIcon = Color(0xFFFBBF24),
    topBarText = Color(0xFF1A2E1A),
    cardBorder = Color(0xFF2D4A2D),
    cardText = Color.Black,
    cardShadow = Color.Black,
    cardCostBorder = Color(0xFFD1FAE5),
    cardCost = Color(0xFFA7F3D0),
    bottomBarBackground = Color(0xFF34D399),
    bottomBarWood = Color(0xFF4ADE80),
    devChipBorder = Color(0xFFD1FAE5),
    debugBadgeCustom = Color(0xFF6EE7B7),
    announceText = Color(0x1F4ADE80)
)

/**
 * Minimal keeps Neon's top and bottom bar colors but uses light top bar text, a white card border
 * and black cost and dev chip borders. It sets cardUnifiedLightBlueRim to false, as do Royal Cream
 * and Daylight; configs that omit the flag take ThemeConfig's default.
 */
private val MinimalConfig = ThemeConfig(
    topBarBackground = Color(0xFF6366F1),
    topBarIcon = Color(0xFFD946EF),
    topBarText = Color(0xFFF8FAFC),
    cardBorder = Color.White,
    cardText = Color.White,
    cardShadow = Color.White,
    cardCostBorder = Color.Black,
    cardCost = Color(0xFF475569),
    bottomBarBackground = Color(0xFF06B6D4),
    bottomBarWood = Color(0xFF818CF8),
    cardUnifiedLightBlueRim = false,
    devChipBorder = Color.Black,
    debugBadgeCustom = Color(0xFF64748B),
    announceText = Color(0x1F000000)
)

private val OceanConfig = ThemeConfig(
    topBarBackground = Color(0xFF0EA5E9),
    topBarIcon = Color(0xFF06B6D4),
    topBarText = Color(0xFF0C1E3E),
    cardBorder = Color(0xFF1A3A5C),
    cardText = Color.White,
    cardShadow = Color.White,
    cardCostBorder = Color(0xFFE0F2FE),
    cardCost = Color(0xFFBAE6FD),
    bottomBarBackground = Color(0xFF22D3EE),
    bottomBarWood = Color(0xFF38BDF8),
    devChipBorder = Color(0xFFE0F2FE),
    debugBadgeCustom = Color(0xFF7DD3FC),
    announceText = Color(0x1F0EA5E9)
)

private val LavaConfig = ThemeConfig(
    topBarBackground = Color(0xFFEF4444),
    topBarIcon = Color(0xFFF97316),
    topBarText = Color(0xFF1A0A0A),
    cardBorder = Color(0xFF2D1515),
    cardText = Color.White,
    cardShadow = Color.White,
    cardCostBorder = Color(0xFFFEE2E2),
    cardCost = Color(0xFFFCA5A5),
    bottomBarBackground = Color(0xFFFB923C),
    bottomBarWood = Color(0xFFEF4444),
    devChipBorder = Color(0xFFFEE2E2),
    debugBadgeCustom = Color(0xFFFCA5A5),
    announceText = Color(0x1FEF4444)
)

private val ForestConfig = ThemeConfig(
    topBarBackground = Color(0xFF22C55E),
    topBarIcon = Color(0xFF10B981),
    topBarText = Color(0xFF0A1F0A),
    cardBorder = Color(0xFF153015),
    cardText = Color.White,
    cardShadow = Color.White,
    cardCostBorder = Color(0xFFDCFCE7),
    cardCost = Color(0xFFBBF7D0),
    bottomBarBackground = Color(0xFF34D399),
    bottomBarWood = Color(0xFF22C55E),
    devChipBorder = Color(0xFFDCFCE7),
    debugBadgeCustom = Color(0xFF86EFAC),
    announceText = Color(0x1F22C55E)
)

/**
 * Royal Cream puts light top bar text on dark gold and uses the same dark brown, 0xFF3D2E0A, for
 * both the cost border and the dev chip border.
 */
private val RoyalCreamConfig = ThemeConfig(
    topBarBackground = Color(0xFFB8860B),
    topBarIcon = Color(0xFFDAA520),
    topBarText = Color(0xFFFFFBF0),
    cardBorder = Color(0xFFFFF8E7),
    cardText = Color.White,
    cardShadow = Color.White,
    cardCostBorder = Color(0xFF3D2E0A),
    cardCost = Color(0xFF5C4B1F),
    bottomBarBackground = Color(0xFFD4AF37),
    bottomBarWood = Color(0xFFDAA520),
    cardUnifiedLightBlueRim = false,
    devChipBorder = Color(0xFF3D2E0A),
    debugBadgeCustom = Color(0xFF8B7355),
    announceText = Color(0x1FB8860B)
)

/**
 * Daylight shares Minimal's board style in ThemeManager's pairing and follows its card scheme:
 * white border and text, a dark cost border and the rim flag off.
 */
private val DaylightConfig = ThemeConfig(
    topBarBackground = Color(0xFF2563EB),
    topBarIcon = Color(0xFF3B82F6),
    topBarText = Color(0xFFF8FAFC),
    cardBorder = Color(0xFFFFFFFF),
    cardText = Color.White,
    cardShadow = Color.White,
    cardCostBorder = Color(0xFF1E293B),
    cardCost = Color(0xFF475569),
    bottomBarBackground = Color(0xFF0EA5E9),
    bottomBarWood = Color(0xFF3B82F6),
    cardUnifiedLightBlueRim = false,
    devChipBorder = Color(0xFF1E293B),
    debugBadgeCustom = Color(0xFF64748B),
    announceText = Color(0x1F2563EB)
)

/**
 * Visibility is the only config that sets cardUnifiedLightBlueRim to true explicitly; ThemeManager
 * pairs it with Ocean's board style.
 */
private val VisibilityConfig = ThemeConfig(
    topBarBackground = Color(0xFF0077BB),
    topBarIcon = Color(0xFFEE7733),
    topBarText = Color(0xFF1A1A2E),
    cardBorder = Color(0xFF2D2D44),
    cardText = Color.White,
    cardShadow = Color.White,
    cardCostBorder = Color(0xFFF0F0F0),
    cardCost = Color(0xFFD0D0D0),
    bottomBarBackground = Color(0xFF33BBEE),
    bottomBarWood = Color(0xFF0077BB),
    cardUnifiedLightBlueRim = true,
    devChipBorder = Color(0xFFF0F0F0),
    debugBadgeCustom = Color(0xFFB0B0B0),
    announceText = Color(0x1F0077BB)
)
