package com.welrario.gangugu.core.design

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Board theme presets. Arguments left out use the BoardStyleConfig defaults.

// ===== 기본 =====
val DefaultBoardStyleConfig = BoardStyleConfig(
    id = "default", label = "Default",
    boardBackground = Color(0x1A1E293B),
    boardPadding = 24.dp, boardCorner = 12.dp,
    cellBorderColor = null,
    disk9 = RoundedCornerShape(12.dp),
    diskPadding = 8.dp, diskRim = 1.dp,
    diskBlack0 = Color(0x991E293B), diskBlack1 = Color(0x4D6366F1),
    diskWhite0 = Color(0xFFC7D2FE), diskWhite1 = Color(0xFF6366F1),
    diskRim2 = Color(0x4DD946EF),
    stoneShadow = Color.White, stoneHighlight = 2.dp,
    liveBest0 = Color(0xFFFBBF24), liveBest1 = Color(0x66271A0A),
    liveRecommend0 = Color(0xFFFCD34D), liveRecommend1 = Color.Transparent,
    liveArrow = Color(0xFF06B6D4),
    arrowOutline = Color(0xFFF59E0B), badge = Color(0xFFF43F5E),
    moveMarkerWidth = 4.dp, moveMarkerInset = 4.dp,
)

// ===== 테마 1 — 인디고 골드 =====
val Theme1BoardStyleConfig = BoardStyleConfig(
    id = "theme1", label = "Indigo Gold",
    boardBackground = Color(0x661E1B4B),
    boardPadding = 12.dp, boardCorner = 12.dp,
    cellBorderColor = Color(0x4D6366F1), cellBorderWidth = 1.dp, cellCorner = 4.dp,
    disk9 = RoundedCornerShape(8.dp),
    diskPadding = 12.dp, diskRim = 1.dp,
    diskBlack0 = Color(0x801E1B4B), diskBlack1 = Color(0x806366F1),
    diskWhite0 = Color(0xFFC7D2FE), diskWhite1 = Color(0xFFFBBF24),
    diskRim2 = Color(0xFFD97706),
    stoneShadow = Color(0xFF1E1B4B), stoneHighlight = 2.dp,
    liveBest0 = Color(0xFF22D3EE),
    liveRecommend1 = Color(0xFF1E293B),
    liveArrow = Color(0xFF10B981),
    arrowOutline = Color(0xFFEAB308), badge = Color(0xFFE11D48),
)

// ===== 테마 2 — 시안 테크 =====
val Theme2BoardStyleConfig = BoardStyleConfig(
    id = "theme2", label = "Cyan Tech",
    boardBackground = Color(0x33000000),
    boardPadding = 16.dp, boardCorner = 16.dp,
    cellBorderColor = Color(0x3306B6D4), cellBorderWidth = 1.dp,
    alt = true,
    disk9 = RoundedCornerShape(12.dp),
    diskPadding = 12.dp, diskRim = 1.dp,
    diskBlack0 = Color(0x66000000), diskBlack1 = Color(0x800691A2),
    diskWhite0 = Color(0xCC06B6D4), diskWhite1 = Color(0xFF06B6D4),
    diskRim2 = Color(0xFF0284C7),
    stoneShadow = Color.White, stoneHighlight = 4.dp,
    liveBest0 = Color(0xFFFACC15),
    liveRecommend1 = Color(0xFF1E293B),
    liveArrow = Color(0xFF10B981),
    arrowOutline = Color(0xFFEAB308), badge = Color(0xFFE11D48),
)

// ===== 테마 3 — 슬레이트 시안 =====
val Theme3BoardStyleConfig = BoardStyleConfig(
    id = "theme3", label = "Slate Cyan",
    boardBackground = Color(0x801E293B),
    boardPadding = 12.dp, boardCorner = 8.dp,
    cellBorderColor = Color(0x8064748B), cellBorderWidth = 1.dp,
    hasJamo = true,
    disk9 = RoundedCornerShape(6.dp),
    diskPadding = 8.dp, diskRim = 1.dp,
    diskBlack0 = Color(0xCC1E293B), diskBlack1 = Color(0x80475569),
    diskWhite0 = Color(0xFF94A3B8), diskWhite1 = Color(0xFF0891B2),
    diskRim2 = Color.Transparent,
    stoneShadow = Color.White, stoneHighlight = 2.dp,
    liveBest0 = Color(0xFFFBBF24),
    liveRecommend1 = Color(0xFF1E293B),
    liveArrow = Color(0xFF10B981),
    arrowOutline = Color(0xFFEAB308), badge = Color(0xFFE11D48),
)

// ===== 테마 4 — 로얄 골드 =====
val Theme4BoardStyleConfig = BoardStyleConfig(
    id = "theme4", label = "Royal Gold",
    boardBackground = Color(0xFF0A0A0A),
    boardPadding = 12.dp, boardCorner = 12.dp,
    cellBorderColor = Color(0x33B45309), cellBorderWidth = 1.dp,
    disk9 = RoundedCornerShape(6.dp),
    diskPadding = 8.dp, diskRim = 1.dp,
    diskBlack0 = Color(0xFF1A1A1A), diskBlack1 = Color(0x33EAB308),
    diskWhite0 = Color(0x99EAB308), diskWhite1 = Color(0xFFEAB308),
    diskRim2 = Color(0xFFFDE047),
    stoneShadow = Color.Black, stoneHighlight = 4.dp,
    liveBest0 = Color(0xFF10B981), liveBest1 = Color(0x3310B981),
    liveRecommend0 = Color(0xFF34D399), liveRecommend1 = Color(0xFF1E293B),
    liveArrow = Color(0xFF10B981),
    arrowOutline = Color(0xFFEAB308), badge = Color(0xFFE11D48),
)

// ===== 테마 5 — 신비 (mystery) =====
val Theme5BoardStyleConfig = BoardStyleConfig(
    id = "theme5", label = "Mystery",
    boardBackground = Color.Transparent,
    boardPadding = 0.dp, boardCorner = 16.dp,
    disk9 = CircleShape,
    diskPadding = 12.dp, diskRim = 1.dp,
    diskBlack0 = Color.Transparent, diskBlack1 = Color(0x0DFFFFFF),
    diskWhite0 = Color(0xFF64748B), diskWhite1 = Color(0x661F0F24),
    diskRim2 = Color(0x33D946EF),
    stoneShadow = Color(0xFFE879F9), stoneHighlight = 0.dp,
    liveBest0 = Color(0xFF2DD4BF),
    liveRecommend1 = Color(0xFF1E293B),
    liveArrow = Color(0xFF10B981),
    arrowOutline = Color(0xFFEAB308), badge = Color(0xFFE11D48),
)

// ===== 테마 6 — 시크로즈 =====
val Theme6BoardStyleConfig = BoardStyleConfig(
    id = "theme6", label = "Chic Rose",
    boardBackground = Color(0x66FFFFFF),
    boardPadding = 48.dp, boardCorner = 20.dp,
    cellBorderColor = Color.White, cellBorderWidth = 1.dp, cellCorner = 8.dp,
    disk9 = CircleShape,
    diskPadding = 12.dp, diskRim = 0.dp,
    diskBlack0 = Color.White, diskBlack1 = Color.Transparent,
    diskWhite0 = Color(0x99BE185D), diskWhite1 = Color(0xFFF472B6),
    diskRim2 = Color.Transparent,
    stoneShadow = Color.White, stoneHighlight = 4.dp,
    liveBest0 = Color(0xFFFB7185), liveBest1 = Color(0x1AFB7185),
    liveRecommend1 = Color(0xFF1E293B),
    liveArrow = Color(0xFF10B981),
    arrowOutline = Color(0xFFEAB308), badge = Color(0xFFE11D48),
)

// ===== 테마 7 — 소프트 인디고 =====
val Theme7BoardStyleConfig = BoardStyleConfig(
    id = "theme7", label = "Soft Indigo",
    boardBackground = Color(0x80FFFFFF),
    boardPadding = 24.dp, boardCorner = 16.dp,
    cellBorderColor = Color(0x99FFFFFF), cellBorderWidth = 1.dp, cellCorner = 8.dp,
    disk9 = RoundedCornerShape(16.dp),
    diskPadding = 12.dp, diskRim = 0.dp,
    diskBlack0 = Color.White, diskBlack1 = Color.Transparent,
    diskWhite0 = Color(0xFF475569), diskWhite1 = Color(0xFF6366F1),
    diskRim2 = Color.Transparent,
    stoneShadow = Color.White, stoneHighlight = 6.dp,
    liveBest0 = Color(0xFFFDA4AF), liveBest1 = Color(0x33FECDD3),
    liveRecommend0 = Color(0xFFFB7185), liveRecommend1 = Color.Transparent,
    liveArrow = Color(0xFF6366F1),
    arrowOutline = Color(0xFFF59E0B), badge = Color(0xFFF43F5E),
)

// ===== 테마 8 — 다크 슬레이트 =====
val Theme8BoardStyleConfig = BoardStyleConfig(
    id = "theme8", label = "Dark Slate",
    boardBackground = Color(0x801E293B),
    boardPadding = 24.dp, boardCorner = 16.dp,
    cellBorderColor = Color(0x0DFFFFFF), cellBorderWidth = 1.dp,
    disk9 = RoundedCornerShape(12.dp),
    diskPadding = 12.dp, diskRim = 1.dp,
    diskBlack0 = Color(0xFF1E293B), diskBlack1 = Color(0x80475569),
    diskWhite0 = Color(0xFF64748B), diskWhite1 = Color(0xFF06B6D4),
    diskRim2 = Color(0x4D22D3EE),
    stoneShadow = Color.White, stoneHighlight = 4.dp,
    liveBest0 = Color(0xFFFBBF24), liveBest1 = Color(0x4D1E293B),
    liveRecommend0 = Color(0xFFFCD34D), liveRecommend1 = Color.Transparent,
    liveArrow = Color(0xFF06B6D4),
    arrowOutline = Color(0xFFF59E0B), badge = Color(0xFFF43F5E),
)
