/*
 * Defines a closed set of ten visual themes, each a singleton that bundles a color palette with
 * typography, shape and asset settings under an id and a display name. Every theme builds its
 * colors from ARGB literals, some made translucent with copy(alpha = …). Typography, shapes and
 * assets are built with no arguments in every theme, so themes differ only in their colors. Neon
 * is the one palette derived from another: it starts from Default and replaces two fields. Because
 * the class is sealed, an exhaustive when over GameTheme must list all ten objects, so adding a
 * theme means updating every such when.
 */
package com.welrario.gangugu.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * GameTheme's constructor reads none of the abstract properties, and this matters: each object's
 * override initializers run only after the base constructor, so an init block here that read them
 * would see them unset.
 */
sealed class GameTheme {
    abstract val colors: GameColors
    abstract val typography: GameTypography
    abstract val shapes: GameShapes
    abstract val assets: GameAssets
    /**
     * Display label only. Neon and Theme2 both return "Neon City", so a lookup by name can match
     * two objects.
     */
    abstract val name: String
    /**
     * Key for telling themes apart in code. All ten values are distinct ("default", "neon",
     * "theme1" through "theme8"), so a lookup by id finds at most one object.
     */
    abstract val id: String

    /**
     * data object gives a toString of the object name and equals/hashCode consistent with a single
     * instance. Default's palette is also the base that Neon copies.
     */
    data object Default : GameTheme() {
        override val id: String = "default"
        override val name: String = "Cosmic"
        /**
         * Literals are 0xAARRGGBB, so the FF prefix makes each color opaque. For example,
         * copy(alpha = 0.6f) on 0xFF1E1B4B keeps its red, green and blue and sets opacity to 60%;
         * that is how cardBorder and divider end up translucent here.
         */
        override val colors: GameColors = GameColors(
            background = Color(0xFFD946EF),
            backgroundLight = Color(0xFF6366F1),
            primary = Color(0xFF06B6D4),
            surface = Color(0xFF050314),
            tile = Color(0xFF120B2E),
            yellowAccent = Color.White,
            orangeAccent = Color.White,
            purpleAccent = Color.White,
            textPrimary = Color.White,
            textSecondary = Color.White,
            scoreBackground = Color(0xFF475569),
            cardBorder = Color(0xFF1E1B4B).copy(alpha = 0.6f),
            textOnTile = Color.White,
            textOnPrimary = Color(0xFF94A3B8),
            divider = Color(0xFF1E1B4B).copy(alpha = 0.6f),
            overlay = Color.White.copy(alpha = 0.1f)
        )
        /**
         * No arguments, so this theme gets whatever defaults GameTypography's constructor
         * supplies; the same holds for shapes and assets in every object in this file.
         */
        override val typography: GameTypography = GameTypography()
        override val shapes: GameShapes = GameShapes()
        override val assets: GameAssets = GameAssets()
    }

    data object Neon : GameTheme() {
        override val id: String = "neon"
        override val name: String = "Neon City"
        /**
         * Reading Default.colors initializes the Default object first if it has not been
         * initialized yet. Default's colors do not refer back to Neon, so this one-way reference
         * has no initialization cycle. Only background and surface are passed, so the other fields
         * come from Default; for example, primary stays 0xFF06B6D4.
         */
        override val colors: GameColors = Default.colors.copy(
            background = Color(0xFF00FF99),
            surface = Color.Black
        )
        override val typography: GameTypography = GameTypography()
        override val shapes: GameShapes = GameShapes()
        override val assets: GameAssets = GameAssets()
    }

    /**
     * tile and cardBorder reuse primary's RGB (0xFF24243E) at 70% and 50% opacity, so tiles and
     * borders are translucent over whatever is drawn behind them.
     */
    data object Theme1 : GameTheme() {
        override val id: String = "theme1"
        override val name: String = "Cosmic Pro"
        override val colors: GameColors = GameColors(
            background = Color(0xFF302B63),
            backgroundLight = Color(0xFFE2E8F0),
            primary = Color(0xFF24243E),
            surface = Color(0xFF0F0C29),
            tile = Color(0xFF24243E).copy(alpha = 0.7f),
            yellowAccent = Color.White,
            orangeAccent = Color(0xFF0F0C29),
            purpleAccent = Color.White,
            textPrimary = Color(0xFFE2E8F0),
            textSecondary = Color.White,
            scoreBackground = Color(0xFF475569),
            cardBorder = Color(0xFF24243E).copy(alpha = 0.5f),
            textOnTile = Color.White,
            textOnPrimary = Color(0xFF94A3B8),
            divider = Color(0xFF302B63).copy(alpha = 0.2f),
            overlay = Color.White.copy(alpha = 0.1f)
        )
        override val typography: GameTypography = GameTypography()
        override val shapes: GameShapes = GameShapes()
        override val assets: GameAssets = GameAssets()
    }

    /**
     * Shares its display name with Neon but has its own id and a palette built from scratch. Its
     * primary equals Neon's background value, 0xFF00FF99.
     */
    data object Theme2 : GameTheme() {
        override val id: String = "theme2"
        override val name: String = "Neon City"
        override val colors: GameColors = GameColors(
            background = Color(0xFF06B2D2),
            backgroundLight = Color(0xFFEC4899),
            primary = Color(0xFF00FF99),
            surface = Color(0xFF050505),
            tile = Color(0xFF1A1A1A),
            yellowAccent = Color.Black,
            orangeAccent = Color.White,
            purpleAccent = Color.Black,
            textPrimary = Color(0xFFE2E8F0),
            textSecondary = Color.White,
            scoreBackground = Color(0xFF06B2D2).copy(alpha = 0.3f),
            cardBorder = Color(0xFF121212).copy(alpha = 0.8f),
            textOnTile = Color.White,
            textOnPrimary = Color(0xFF6B7280),
            divider = Color(0xFF06B2D2).copy(alpha = 0.1f),
            overlay = Color(0xFF06B2D2).copy(alpha = 0.3f)
        )
        override val typography: GameTypography = GameTypography()
        override val shapes: GameShapes = GameShapes()
        override val assets: GameAssets = GameAssets()
    }

    /**
     * scoreBackground reuses background's RGB (0xFF06B6D4) at 30% opacity, while overlay is white
     * at 10%.
     */
    data object Theme3 : GameTheme() {
        override val id: String = "theme3"
        override val name: String = "Cyan Cyber"
        override val colors: GameColors = GameColors(
            background = Color(0xFF06B6D4),
            backgroundLight = Color(0xFF6366F1),
            primary = Color(0xFFF59E0B),
            surface = Color(0xFF050505),
            tile = Color(0xFF0F172A),
            yellowAccent = Color.Black,
            orangeAccent = Color.White,
            purpleAccent = Color.Black,
            textPrimary = Color(0xFFF1F5F9),
            textSecondary = Color.White,
            scoreBackground = Color(0xFF06B6D4).copy(alpha = 0.3f),
            cardBorder = Color(0xFF1E293B).copy(alpha = 0.6f),
            textOnTile = Color.White,
            textOnPrimary = Color(0xFF94A3B8),
            divider = Color(0xFF0F172A).copy(alpha = 0.6f),
            overlay = Color.White.copy(alpha = 0.1f)
        )
        override val typography: GameTypography = GameTypography()
        override val shapes: GameShapes = GameShapes()
        override val assets: GameAssets = GameAssets()
    }

    /**
     * cardBorder is fully opaque here (no copy call), unlike the translucent borders of Default,
     * Neon and Theme1 through Theme3.
     */
    data object Theme4 : GameTheme() {
        override val id: String = "theme4"
        override val name: String = "Royal Gold"
        override val colors: GameColors = GameColors(
            background = Color(0xFFF59E0B),
            backgroundLight = Color(0xFFFCD34D),
            primary = Color(0xFF10B981),
            surface = Color(0xFF000000),
            tile = Color(0xFF09090B),
            yellowAccent = Color.Black,
            orangeAccent = Color.Black,
            purpleAccent = Color.White,
            textPrimary = Color(0xFFFCE7F3),
            textSecondary = Color.White,
            scoreBackground = Color(0xFFD97706).copy(alpha = 0.3f),
            cardBorder = Color(0xFF141414),
            textOnTile = Color.White,
            textOnPrimary = Color(0xFFD97706),
            divider = Color(0xFF451A03).copy(alpha = 0.3f),
            overlay = Color(0xFFD97706).copy(alpha = 0.3f)
        )
        override val typography: GameTypography = GameTypography()
        override val shapes: GameShapes = GameShapes()
        override val assets: GameAssets = GameAssets()
    }

    /**
     * cardBorder is the same opaque value as surface, 0xFF020005.
     */
    data object Theme5 : GameTheme() {
        override val id: String = "theme5"
        override val name: String = "Abstract Void"
        override val colors: GameColors = GameColors(
            background = Color(0xFFD946EF),
            backgroundLight = Color(0xFF4C1D95),
            primary = Color(0xFF2DD4BF),
            surface = Color(0xFF020005),
            tile = Color(0xFF1E1B4B),
            yellowAccent = Color.White,
            orangeAccent = Color.White,
            purpleAccent = Color.Black,
            textPrimary = Color(0xFFE0E7FF),
            textSecondary = Color.White,
            scoreBackground = Color(0xFFD946EF).copy(alpha = 0.2f),
            cardBorder = Color(0xFF020005),
            textOnTile = Color.White,
            textOnPrimary = Color(0xFFA5B4FC),
            divider = Color(0xFF4C1D95).copy(alpha = 0.2f),
            overlay = Color(0xFFD946EF).copy(alpha = 0.2f)
        )
        override val typography: GameTypography = GameTypography()
        override val shapes: GameShapes = GameShapes()
        override val assets: GameAssets = GameAssets()
    }

    /**
     * One of two light palettes, the other being Theme7. Here surface and tile are near-white,
     * while textPrimary, textSecondary and textOnTile are all the dark 0xFF881337. The other
     * themes do the reverse, with dark surfaces and light text. A new light theme therefore has to
     * flip these fields together so text keeps contrast with its tile.
     */
    data object Theme6 : GameTheme() {
        override val id: String = "theme6"
        override val name: String = "Self Love"
        override val colors: GameColors = GameColors(
            background = Color(0xFFFB7185),
            backgroundLight = Color(0xFFD4B08C),
            primary = Color(0xFFFFE4E6),
            surface = Color(0xFFFFF1F2),
            tile = Color(0xFFFEF2F2),
            yellowAccent = Color.White,
            orangeAccent = Color.Black,
            purpleAccent = Color(0xFF881337),
            textPrimary = Color(0xFF881337),
            textSecondary = Color(0xFF881337),
            scoreBackground = Color(0xFFFB7185).copy(alpha = 0.2f),
            cardBorder = Color.White,
            textOnTile = Color(0xFF881337),
            textOnPrimary = Color(0xFFFB7185),
            divider = Color.White.copy(alpha = 0.65f),
            overlay = Color(0xFFFB7185).copy(alpha = 0.2f)
        )
        override val typography: GameTypography = GameTypography()
        override val shapes: GameShapes = GameShapes()
        override val assets: GameAssets = GameAssets()
    }

    /**
     * A light palette like Theme6, with a pure white tile and dark text 0xFF111827. divider and
     * overlay are white at 85% and 50% opacity.
     */
    data object Theme7 : GameTheme() {
        override val id: String = "theme7"
        override val name: String = "Platinum"
        override val colors: GameColors = GameColors(
            background = Color(0xFF4F46E5),
            backgroundLight = Color(0xFFF43F5E),
            primary = Color(0xFF7C3AED),
            surface = Color(0xFFF3F4F6),
            tile = Color.White,
            yellowAccent = Color.White,
            orangeAccent = Color.White,
            purpleAccent = Color.White,
            textPrimary = Color(0xFF111827),
            textSecondary = Color(0xFF111827),
            scoreBackground = Color.LightGray,
            cardBorder = Color.White,
            textOnTile = Color(0xFF111827),
            textOnPrimary = Color(0xFF6B7280),
            divider = Color.White.copy(alpha = 0.85f),
            overlay = Color.White.copy(alpha = 0.5f)
        )
        override val typography: GameTypography = GameTypography()
        override val shapes: GameShapes = GameShapes()
        override val assets: GameAssets = GameAssets()
    }

    /**
     * As in Theme5, cardBorder repeats surface (0xFF0F172A). tile and divider both use 0xFF1E293B
     * at 70% opacity, and scoreBackground and overlay are white at 8%.
     */
    data object Theme8 : GameTheme() {
        override val id: String = "theme8"
        override val name: String = "Pro Noir"
        override val colors: GameColors = GameColors(
            background = Color(0xFF06B6D4),
            backgroundLight = Color(0xFF8B5C96),
            primary = Color(0xFF3B82F6),
            surface = Color(0xFF0F172A),
            tile = Color(0xFF1E293B).copy(alpha = 0.7f),
            yellowAccent = Color.White,
            orangeAccent = Color.White,
            purpleAccent = Color.White,
            textPrimary = Color(0xFFF8FAFC),
            textSecondary = Color.White,
            scoreBackground = Color.White.copy(alpha = 0.08f),
            cardBorder = Color(0xFF0F172A),
            textOnTile = Color.White,
            textOnPrimary = Color(0xFF94A3B8),
            divider = Color(0xFF1E293B).copy(alpha = 0.7f),
            overlay = Color.White.copy(alpha = 0.08f)
        )
        override val typography: GameTypography = GameTypography()
        override val shapes: GameShapes = GameShapes()
        override val assets: GameAssets = GameAssets()
    }
}
