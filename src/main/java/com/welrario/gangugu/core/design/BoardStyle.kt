/*
 * Defines the nine selectable board themes, each enum constant wrapping one BoardStyleConfig
 * preset declared as a top-level value lower in this file. Callers pick a BoardStyle and read its
 * config for board and cell colors, shapes, spacing, elevation and timer-bar settings. The enum
 * does not store id and displayName; it reads both from the wrapped preset. The companion object
 * gives the fallback style and an ordered list of the styles. Everything here is a read-only val,
 * so no state changes after initialization.
 */
package com.welrario.gangugu.core.design

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Each constant is tied to exactly one preset. Ordinals follow declaration order, from DEFAULT at
 * 0 to THEME_8 at 8, so reordering the constants changes ordinal values and the enum's natural
 * sort order.
 */
enum class BoardStyle(
    val config: BoardStyleConfig
) {
    /**
     * DEFAULT's preset is the only one that sets timerHeight and timerCornerRadius, and it passes
     * boardBorderColor = null explicitly. Its colors are ARGB longs, so the leading byte is alpha:
     * 0x1A1E293B draws at 26 of 255, about 10% opacity, while colors starting 0xFF are opaque.
     */
    DEFAULT(DefaultBoardStyleConfig),
    /**
     * The Indigo Gold preset pairs a 1 dp board border with 4 dp board elevation. For the
     * last-called cell it sets only the ring color and leaves tint and text to the defaults.
     */
    THEME_1(Theme1BoardStyleConfig),
    /**
     * The Cyan Tech preset is the only one that sets showGridLineOverlay to true. Its board
     * background is translucent and its marked cells rise 4 dp.
     */
    THEME_2(Theme2BoardStyleConfig),
    /**
     * The Slate Cyan preset is the only one that sets showDecorativeCorners to true. It has the
     * tightest corners, 8 dp on the board and 6 dp on cells, and marked cells get a transparent
     * border.
     */
    THEME_3(Theme3BoardStyleConfig),
    /**
     * The Royal Gold preset has the only fully opaque board background, 0xFF0A0A0A. It sets the
     * last-called ring, tint and text colors, and its marked cells rise 4 dp.
     */
    THEME_4(Theme4BoardStyleConfig),
    /**
     * The Mystery preset has a transparent board with 0 dp padding and circular cells. It passes
     * no boardBorderColor, so the BoardStyleConfig default applies, and marked cells have 0 dp
     * elevation.
     */
    THEME_5(Theme5BoardStyleConfig),
    /**
     * The Chic Rose preset uses circular cells with a 0 dp border, the largest board padding at 48
     * dp, and 8 dp board elevation. It sets a last-called tint but no last-called text color.
     */
    THEME_6(Theme6BoardStyleConfig),
    /**
     * The Soft Indigo preset has 16 dp rounded cells with no cell border and the highest
     * marked-cell elevation, 6 dp. Its timer track is transparent.
     */
    THEME_7(Theme7BoardStyleConfig),
    /**
     * The Dark Slate preset puts opaque unmarked cells on a board with alpha 0x80 (128 of 255). It
     * uses the same last-called ring and text colors and the same timer track and fill colors as
     * DEFAULT.
     */
    THEME_8(Theme8BoardStyleConfig);

    /**
     * Both properties delegate to the preset on every read, so THEME_1.id is theme1 and
     * THEME_1.displayName is Indigo Gold. They expose the preset strings, not the constant names,
     * and every shown preset has a distinct id.
     */
    val id: String
        get() = config.id

    val displayName: String
        get() = config.displayName

    companion object {
        /**
         * A getter rather than a stored field; it always returns DEFAULT.
         */
        val default: BoardStyle
            get() = DEFAULT

        /**
         * Listed by hand in declaration order, so a new constant appears here only if it is added
         * to this list as well.
         */
        val allBoardStyles: List<BoardStyle> =
            listOf(
                DEFAULT,
                THEME_1,
                THEME_2,
                THEME_3,
                THEME_4,
                THEME_5,
                THEME_6,
                THEME_7,
                THEME_8,
            )
    }
}

// Board theme presets. Arguments left out use the BoardStyleConfig defaults.

// ===== 기본 =====
val DefaultBoardStyleConfig = BoardStyleConfig(
    id = "default", displayName = "Default",
    boardBackgroundColor = Color(0x1A1E293B),
    boardPadding = 24.dp, boardCornerRadius = 12.dp,
    boardBorderColor = null,
    cellShape = RoundedCornerShape(12.dp),
    cellSpacing = 8.dp, cellBorderWidth = 1.dp,
    cellUnmarkedBackground = Color(0x991E293B), cellUnmarkedBorder = Color(0x4D6366F1),
    cellUnmarkedText = Color(0xFFC7D2FE), cellMarkedBackground = Color(0xFF6366F1),
    cellMarkedBorder = Color(0x4DD946EF),
    cellMarkedText = Color.White, cellMarkedElevation = 2.dp,
    lastCalledRingColor = Color(0xFFFBBF24), lastCalledBackgroundTint = Color(0x66271A0A),
    lastCalledTextColor = Color(0xFFFCD34D), timerTrackColor = Color.Transparent,
    timerFillNormal = Color(0xFF06B6D4),
    timerFillWarning = Color(0xFFF59E0B), timerFillUrgent = Color(0xFFF43F5E),
    timerHeight = 4.dp, timerCornerRadius = 4.dp,
)

// ===== 테마 1 — 인디고 골드 =====
val Theme1BoardStyleConfig = BoardStyleConfig(
    id = "theme1", displayName = "Indigo Gold",
    boardBackgroundColor = Color(0x661E1B4B),
    boardPadding = 12.dp, boardCornerRadius = 12.dp,
    boardBorderColor = Color(0x4D6366F1), boardBorderWidth = 1.dp, boardElevation = 4.dp,
    cellShape = RoundedCornerShape(8.dp),
    cellSpacing = 12.dp, cellBorderWidth = 1.dp,
    cellUnmarkedBackground = Color(0x801E1B4B), cellUnmarkedBorder = Color(0x806366F1),
    cellUnmarkedText = Color(0xFFC7D2FE), cellMarkedBackground = Color(0xFFFBBF24),
    cellMarkedBorder = Color(0xFFD97706),
    cellMarkedText = Color(0xFF1E1B4B), cellMarkedElevation = 2.dp,
    lastCalledRingColor = Color(0xFF22D3EE),
    timerTrackColor = Color(0xFF1E293B),
    timerFillNormal = Color(0xFF10B981),
    timerFillWarning = Color(0xFFEAB308), timerFillUrgent = Color(0xFFE11D48),
)

// ===== 테마 2 — 시안 테크 =====
val Theme2BoardStyleConfig = BoardStyleConfig(
    id = "theme2", displayName = "Cyan Tech",
    boardBackgroundColor = Color(0x33000000),
    boardPadding = 16.dp, boardCornerRadius = 16.dp,
    boardBorderColor = Color(0x3306B6D4), boardBorderWidth = 1.dp,
    showGridLineOverlay = true,
    cellShape = RoundedCornerShape(12.dp),
    cellSpacing = 12.dp, cellBorderWidth = 1.dp,
    cellUnmarkedBackground = Color(0x66000000), cellUnmarkedBorder = Color(0x800691A2),
    cellUnmarkedText = Color(0xCC06B6D4), cellMarkedBackground = Color(0xFF06B6D4),
    cellMarkedBorder = Color(0xFF0284C7),
    cellMarkedText = Color.White, cellMarkedElevation = 4.dp,
    lastCalledRingColor = Color(0xFFFACC15),
    timerTrackColor = Color(0xFF1E293B),
    timerFillNormal = Color(0xFF10B981),
    timerFillWarning = Color(0xFFEAB308), timerFillUrgent = Color(0xFFE11D48),
)

// ===== 테마 3 — 슬레이트 시안 =====
val Theme3BoardStyleConfig = BoardStyleConfig(
    id = "theme3", displayName = "Slate Cyan",
    boardBackgroundColor = Color(0x801E293B),
    boardPadding = 12.dp, boardCornerRadius = 8.dp,
    boardBorderColor = Color(0x8064748B), boardBorderWidth = 1.dp,
    showDecorativeCorners = true,
    cellShape = RoundedCornerShape(6.dp),
    cellSpacing = 8.dp, cellBorderWidth = 1.dp,
    cellUnmarkedBackground = Color(0xCC1E293B), cellUnmarkedBorder = Color(0x80475569),
    cellUnmarkedText = Color(0xFF94A3B8), cellMarkedBackground = Color(0xFF0891B2),
    cellMarkedBorder = Color.Transparent,
    cellMarkedText = Color.White, cellMarkedElevation = 2.dp,
    lastCalledRingColor = Color(0xFFFBBF24),
    timerTrackColor = Color(0xFF1E293B),
    timerFillNormal = Color(0xFF10B981),
    timerFillWarning = Color(0xFFEAB308), timerFillUrgent = Color(0xFFE11D48),
)

// ===== 테마 4 — 로얄 골드 =====
val Theme4BoardStyleConfig = BoardStyleConfig(
    id = "theme4", displayName = "Royal Gold",
    boardBackgroundColor = Color(0xFF0A0A0A),
    boardPadding = 12.dp, boardCornerRadius = 12.dp,
    boardBorderColor = Color(0x33B45309), boardBorderWidth = 1.dp,
    cellShape = RoundedCornerShape(6.dp),
    cellSpacing = 8.dp, cellBorderWidth = 1.dp,
    cellUnmarkedBackground = Color(0xFF1A1A1A), cellUnmarkedBorder = Color(0x33EAB308),
    cellUnmarkedText = Color(0x99EAB308), cellMarkedBackground = Color(0xFFEAB308),
    cellMarkedBorder = Color(0xFFFDE047),
    cellMarkedText = Color.Black, cellMarkedElevation = 4.dp,
    lastCalledRingColor = Color(0xFF10B981), lastCalledBackgroundTint = Color(0x3310B981),
    lastCalledTextColor = Color(0xFF34D399), timerTrackColor = Color(0xFF1E293B),
    timerFillNormal = Color(0xFF10B981),
    timerFillWarning = Color(0xFFEAB308), timerFillUrgent = Color(0xFFE11D48),
)

// ===== 테마 5 — 신비 (mystery) =====
val Theme5BoardStyleConfig = BoardStyleConfig(
    id = "theme5", displayName = "Mystery",
    boardBackgroundColor = Color.Transparent,
    boardPadding = 0.dp, boardCornerRadius = 16.dp,
    cellShape = CircleShape,
    cellSpacing = 12.dp, cellBorderWidth = 1.dp,
    cellUnmarkedBackground = Color.Transparent, cellUnmarkedBorder = Color(0x0DFFFFFF),
    cellUnmarkedText = Color(0xFF64748B), cellMarkedBackground = Color(0x661F0F24),
    cellMarkedBorder = Color(0x33D946EF),
    cellMarkedText = Color(0xFFE879F9), cellMarkedElevation = 0.dp,
    lastCalledRingColor = Color(0xFF2DD4BF),
    timerTrackColor = Color(0xFF1E293B),
    timerFillNormal = Color(0xFF10B981),
    timerFillWarning = Color(0xFFEAB308), timerFillUrgent = Color(0xFFE11D48),
)

// ===== 테마 6 — 시크로즈 =====
val Theme6BoardStyleConfig = BoardStyleConfig(
    id = "theme6", displayName = "Chic Rose",
    boardBackgroundColor = Color(0x66FFFFFF),
    boardPadding = 48.dp, boardCornerRadius = 20.dp,
    boardBorderColor = Color.White, boardBorderWidth = 1.dp, boardElevation = 8.dp,
    cellShape = CircleShape,
    cellSpacing = 12.dp, cellBorderWidth = 0.dp,
    cellUnmarkedBackground = Color.White, cellUnmarkedBorder = Color.Transparent,
    cellUnmarkedText = Color(0x99BE185D), cellMarkedBackground = Color(0xFFF472B6),
    cellMarkedBorder = Color.Transparent,
    cellMarkedText = Color.White, cellMarkedElevation = 4.dp,
    lastCalledRingColor = Color(0xFFFB7185), lastCalledBackgroundTint = Color(0x1AFB7185),
    timerTrackColor = Color(0xFF1E293B),
    timerFillNormal = Color(0xFF10B981),
    timerFillWarning = Color(0xFFEAB308), timerFillUrgent = Color(0xFFE11D48),
)

// ===== 테마 7 — 소프트 인디고 =====
val Theme7BoardStyleConfig = BoardStyleConfig(
    id = "theme7", displayName = "Soft Indigo",
    boardBackgroundColor = Color(0x80FFFFFF),
    boardPadding = 24.dp, boardCornerRadius = 16.dp,
    boardBorderColor = Color(0x99FFFFFF), boardBorderWidth = 1.dp, boardElevation = 8.dp,
    cellShape = RoundedCornerShape(16.dp),
    cellSpacing = 12.dp, cellBorderWidth = 0.dp,
    cellUnmarkedBackground = Color.White, cellUnmarkedBorder = Color.Transparent,
    cellUnmarkedText = Color(0xFF475569), cellMarkedBackground = Color(0xFF6366F1),
    cellMarkedBorder = Color.Transparent,
    cellMarkedText = Color.White, cellMarkedElevation = 6.dp,
    lastCalledRingColor = Color(0xFFFDA4AF), lastCalledBackgroundTint = Color(0x33FECDD3),
    lastCalledTextColor = Color(0xFFFB7185), timerTrackColor = Color.Transparent,
    timerFillNormal = Color(0xFF6366F1),
    timerFillWarning = Color(0xFFF59E0B), timerFillUrgent = Color(0xFFF43F5E),
)

// ===== 테마 8 — 다크 슬레이트 =====
val Theme8BoardStyleConfig = BoardStyleConfig(
    id = "theme8", displayName = "Dark Slate",
    boardBackgroundColor = Color(0x801E293B),
    boardPadding = 24.dp, boardCornerRadius = 16.dp,
    boardBorderColor = Color(0x0DFFFFFF), boardBorderWidth = 1.dp,
    cellShape = RoundedCornerShape(12.dp),
    cellSpacing = 12.dp, cellBorderWidth = 1.dp,
    cellUnmarkedBackground = Color(0xFF1E293B), cellUnmarkedBorder = Color(0x80475569),
    cellUnmarkedText = Color(0xFF64748B), cellMarkedBackground = Color(0xFF06B6D4),
    cellMarkedBorder = Color(0x4D22D3EE),
    cellMarkedText = Color.White, cellMarkedElevation = 4.dp,
    lastCalledRingColor = Color(0xFFFBBF24), lastCalledBackgroundTint = Color(0x4D1E293B),
    lastCalledTextColor = Color(0xFFFCD34D), timerTrackColor = Color.Transparent,
    timerFillNormal = Color(0xFF06B6D4),
    timerFillWarning = Color(0xFFF59E0B), timerFillUrgent = Color(0xFFF43F5E),
)
