/*
 * Builds the player's statistics screen in Jetpack Compose. StatisticsScreen collects the
 * statistics ViewModel's ui state and the signed-in profile, turns the raw performance numbers
 * into display strings, and passes those strings to smaller cards such as StatBox,
 * GanguBotStatsBox and WorldRankingCard. Match history is first collapsed by dedupeMatchHistory,
 * and that reduced list feeds both the history rows and bestSimilarWinStreak. Every statistic
 * without data is carried as the literal "No data yet", and StatBox and GanguBotStatsBox test for
 * that exact string to draw a placeholder bar. A local flag set by the ranking card shows
 * WorldRankingDialog until it is dismissed.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.core.design.ThemeConfig
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.domain.repository.MatchHistoryItem
import com.welrario.gangugu.monetization.ads.BannerAdSlot
import com.welrario.gangugu.monetization.ads.BannerPlacement
import com.welrario.gangugu.monetization.model.WorldRankingEntry
import com.welrario.gangugu.monetization.model.WorldRankingSnapshot
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.presentation.stats.StatisticsUiState
import com.welrario.gangugu.presentation.stats.StatisticsViewModel
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.components.GanguDialog
import com.welrario.gangugu.ui.components.LoadingPlaceholder
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Derives every label from the current ui state on each recomposition, then lays out a fixed
 * header row, a scrolling list and a banner slot. The ranking dialog is emitted after the Column,
 * so it is drawn above the screen content.
 */
@Composable
fun StatisticsScreen(
    onBack: () -> Unit,
    model: StatisticsViewModel = hiltViewModel()
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    val colors = GanguTheme.colors
    // A second ViewModel is obtained here only to read the current profile, which decides the
    // isGold flag passed to the banner slot.
    val authModel: AuthViewModel = hiltViewModel()
    val profile by authModel.currentProfile.collectAsState()
    // A null profile compares unequal to GOLD, so it is treated as not gold.
    val isGold = profile?.accountType == AccountType.GOLD
    val uiState by model.uiState.collectAsState()
    val isLoading = uiState.isLoading
    val performance = uiState.performance
    val matchHistory = uiState.matchHistory
    val ranking = uiState.ranking
    // Keyed on matchHistory, so the dedupe pass reruns only when a new history list arrives, not
    // on every recomposition.
    val visibleMatchHistory = remember(matchHistory) { dedupeMatchHistory(matchHistory) }
    // Plain remember, not rememberSaveable, so an open dialog is closed again when the activity is
    // recreated.
    var showWorldRanking by remember { mutableStateOf(false) }
    // The larger of the stored best streak and the streak recomputed from history wins. For
    // example, stored 2 with a history of three consecutive wins of one type gives 3.
    val maxStreak = max(
        performance?.bestStreak ?: 0,
        bestSimilarWinStreak(visibleMatchHistory)
    )
    val matches = performance?.totalMatches?.toString() ?: "No data yet"
    // A record with zero total matches shows the placeholder instead of a 0% rate. The percentage
    // itself is taken from performance.winRate as given.
    val winRate = if (performance != null && performance.totalMatches > 0) "${performance.winRate}%" else "No data yet"
    val bestWinStreak = if (maxStreak > 0) maxStreak.toString() else "No data yet"
    // Zero or negative remaining moves count as no fastest win, while 4 becomes "4 Moves Left".
    val fastestWin = performance?.bestWinRemainingMoves
        ?.takeIf { it > 0 }
        ?.let { "$it Moves Left" }
        ?: "No data yet"
    // Sums wins across all three bot difficulties. A null performance gives 0, which the next line
    // turns into the placeholder text.
    val botWins = performance?.let { it.botEasyWins + it.botNormalWins + it.botHardWins } ?: 0
    val botWinsLabel = if (performance != null && botWins > 0) botWins.toString() else "No data yet"
    // Integer division truncates the rate, so 2 wins in 3 matches shows "66%". The takeIf guard
    // keeps a zero match count away from the division.
    val easyRate = performance?.takeIf { it.botEasyMatches > 0 }
        ?.let { "${it.botEasyWins * 100 / it.botEasyMatches}%" }
        ?: "No data yet"
    val normalRate = performance?.takeIf { it.botNormalMatches > 0 }
        ?.let { "${it.botNormalWins * 100 / it.botNormalMatches}%" }
        ?: "No data yet"
    val hardRate = performance?.takeIf { it.botHardMatches > 0 }
        ?.let { "${it.botHardWins * 100 / it.botHardMatches}%" }
        ?: "No data yet"
    // Prefers the rank inside the currentUser entry, then the snapshot's userRank. With neither
    // present, the value is 0, meaning no rank.
    val approximateRank = ranking?.currentUser?.rank ?: ranking?.userRank ?: 0
    // Branch order matters: a known rank is shown even while a refresh is loading or after an
    // error, and the loading text takes priority over the error text.
    val rankLabel = when {
        approximateRank > 0 -> "World ranking #$approximateRank"
        uiState.isRankingLoading -> "World ranking updating..."
        uiState.rankingError != null -> "World ranking unavailable"
        else -> "World ranking not available yet"
    }
    val rankButtonLabel = if (uiState.isRankingLoading) {
        "Loading top three ranking"
    } else {
        "Show top three ranking"
    }
    // Keyed on onBack so the click lambda keeps its identity across recompositions. The click
    // sound plays before navigation runs.
    val onBackClick = remember(onBack) {
        {
            SoundManager.play(SoundEffect.CLICK)
            onBack()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(spacing.large),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            IconButton(onClick = onBackClick) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "Back",
                    tint = colorScheme.onBackground
                )
            }
            Spacer(Modifier.width(spacing.medium))
            Text(
                text = "My Performance",
                style = MaterialTheme.typography.headlineSmall,
                color = colorScheme.onBackground
            )
        }

        // weight(1f) lets the list take the remaining height, which keeps the banner below it
        // pinned to the bottom of the Column.
        LazyColumn(
            modifier = Modifier
                .weight(1f),
            contentPadding = PaddingValues(spacing.large),
            verticalArrangement = Arrangement.spacedBy(spacing.medium)
        ) {
            item {
                ProfileHeader(
                    spacing = spacing,
                    winRate = winRate,
                    colors = colors,
                    isLoading = isLoading,
                    matchesLabel = matches
                )
            }
            item {
                PerformanceStats(
                    spacing = spacing,
                    botWinsText = botWinsLabel,
                    easyRate = easyRate,
                    normalRate = normalRate,
                    hardRate = hardRate,
                    isLoading = isLoading,
                    rankLabel = rankLabel,
                    rankButtonLabel = rankButtonLabel,
                    ranking = ranking,
                    bestWinStreak = bestWinStreak,
                    fastestWin = fastestWin,
                    colors = colors,
                    uiState = uiState,
                    onWorldRankingClick = { showWorldRanking = true }
                )
            }
            item {
                BotStatsSection(spacing = spacing, colorScheme = colorScheme)
            }
            
            // Yüklenirken geçmiş yerine yer tutucular gösterilir
            if (isLoading) {
                // Three fixed skeleton rows stand in for the history, whatever its eventual
                // length.
                items(3) {
                    GoldLeaderboardPlaceholder(colorScheme = colorScheme, spacing = spacing)
                }
            } else {
                // Emptiness is checked after deduplication, so the empty message shows only when
                // no items at all arrived.
                if (visibleMatchHistory.isEmpty()) {
                    item {
                        EmptyLeaderboard(colorScheme = colorScheme, spacing = spacing)
                    }
                } else {
                    // Items are added without keys, so rows are identified by their index in the
                    // deduplicated list.
                    items(visibleMatchHistory.size) { idx ->
                        val item = visibleMatchHistory[idx]
                        HistoryRow(item = item)
                    }
                }
            }
        }
        // Placed outside the LazyColumn, so the banner does not scroll with the statistics.
        BannerAdSlot(BannerPlacement.STATISTICS, isGold)
    }

    // The dialog receives the same snapshot, loading flag and error as the card, so both always
    // show the same ranking state.
    if (showWorldRanking) {
        WorldRankingDialog(
            ranking = ranking,
            isLoading = uiState.isRankingLoading,
            error = uiState.rankingError,
            onDismiss = { showWorldRanking = false }
        )
    }
}

/**
 * Shows a label over a value. A value equal to "No data yet" is drawn as the 72dp placeholder bar,
 * the same as while loading, so callers mark missing data only through that exact string.
 */
@Composable
fun StatBox(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    valueColor: androidx.compose.ui.graphics.Color? = null,
    isLoading: Boolean = false
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    GanguCard(
        modifier = modifier,
        containerColor = colorScheme.surface
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = colorScheme.onSurface.copy(alpha = 0.8f)
            )
            Spacer(Modifier.height(spacing.extraSmall))
            if (isLoading || value == "No data yet") {
                LoadingPlaceholder(
                    height = 16.dp,
                    width = 72.dp
                )
            } else {
                Text(
                    text = value,
                    style = MaterialTheme.typography.titleMedium,
                    color = valueColor ?: colorScheme.onBackground
                )
            }
        }
    }
}

/**
 * Statistik ekranındaki Dünya Liderliği kartı.
 */
@Composable
private fun WorldRankingCard(
    value: String,
    supportingText: String,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    onClick: () -> Unit
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    GanguCard(
        modifier = modifier,
        containerColor = colorScheme.surface,
        onClick = onClick
    ) {
        // The background is applied before padding, so the gradient covers the padded area,
        // clipped to a 20dp rounded shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            colorScheme.secondary.copy(alpha = 0.16f),
                            colorScheme.primary.copy(alpha = 0.08f),
                            Color.Transparent
                        )
                    ),
                    shape = RoundedCornerShape(20.dp)
                )
                .padding(16.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(spacing.small)) {
                // Only the main value is swapped for a placeholder; the supporting text below
                // stays visible in every state.
                if (isLoading) {
                    LoadingPlaceholder(
                        height = 26.dp,
                        width = 190.dp
                    )
                } else {
                    Text(
                        text = value,
                        style = MaterialTheme.typography.headlineSmall,
                        color = colorScheme.onBackground
                    )
                }
                Text(
                    text = supportingText,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                    color = colorScheme.primary
                )
            }
        }
    }
}

/**
 * Picks one of three bodies: skeleton rows, the snapshot contents, or an error message.
 */
@Composable
private fun WorldRankingDialog(
    ranking: WorldRankingSnapshot?,
    isLoading: Boolean,
    error: String?,
    onDismiss: () -> Unit
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    GanguDialog(
        title = "Top Three Ranking",
        onDismiss = onDismiss,
        message = "Top three players by coin balance."
    ) {
        when {
            // Skeleton rows appear only when nothing has been loaded yet. A refresh with an
            // existing snapshot falls through to the next branch and keeps showing the old data.
            isLoading && ranking == null -> {
                repeat(3) {
                    LoadingPlaceholder(height = 64.dp, width = 240.dp)
                }
            }
            // A snapshot is shown even if an error is also set, so the error text appears only
            // when there is no snapshot at all.
            ranking != null -> {
                if (ranking.topPlayers.isEmpty()) {
                    Text(
                        text = "No ranked players found yet.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = colorScheme.onSurface.copy(alpha = 0.8f)
                    )
                } else {
                    ranking.topPlayers.forEach { player ->
                        LeaderboardRow(player = player)
                    }
                }
                // A 1dp divider separates the listed players from the player's own summary card.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(colorScheme.outlineVariant)
                )
                val currentUser = ranking.currentUser
                GanguCard(
                    modifier = Modifier.fillMaxWidth(),
                    containerColor = colorScheme.primary.copy(alpha = 0.08f)
                ) {
                    RankingSummaryCard(spacing, colorScheme, ranking, currentUser)
                }
            }
            else -> {
                // A null error falls back to a fixed generic sentence.
                val unavailable = error ?: "World ranking is unavailable right now."
                Text(
                    text = unavailable,
                    style = MaterialTheme.typography.bodyMedium,
                    color = colorScheme.onSurface.copy(alpha = 0.84f)
                )
            }
        }
    }
}

/**
 * The rank decides both the circle colour and, at 10% alpha, the card tint. Ranks 1 to 3 show a
 * medal symbol in the circle, and other ranks show their number.
 */
@Composable
private fun LeaderboardRow(player: WorldRankingEntry) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    val medalColor = medalColorFor(player.rank)
    GanguCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = medalColor.copy(alpha = 0.1f)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(spacing.small),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .background(medalColor, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = medalSymbolFor(player.rank),
                        style = MaterialTheme.typography.titleMedium,
                        color = colorScheme.onPrimary
                    )
                }
                Column {
                    Text(
                        text = player.displayName,
                        style = MaterialTheme.typography.titleMedium,
                        color = colorScheme.onBackground
                    )
                }
            }
            // The balance is abbreviated by formatCoin, so 2_340_000 reads "2.3M coins".
            Text(
                text = "${formatCoin(player.coinBalance)} coins",
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                color = colorScheme.onBackground
            )
        }
    }
}

/**
 * A row counts as a win only when result is exactly "WIN". Every other value, including different
 * casing, gets the error colour for both the dot and the change text.
 */
@Composable
fun HistoryItem(opponent: String, result: String, change: String, timestamp: Long) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    val isWin = result == "WIN"

    // Zamanı hesapla (örn: "Played 2 days ago")
    val timeLabel = formatRelativeTime(timestamp)

    GanguCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = colorScheme.surface
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An 8dp dot whose colour repeats the win or loss state next to the opponent name.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(
                            if (isWin) colorScheme.primary else colorScheme.error,
                            CircleShape
                        )
                )
                Spacer(Modifier.width(spacing.small))
                Column {
                    Text(
                        text = "vs $opponent",
                        style = MaterialTheme.typography.titleMedium,
                        color = colorScheme.onBackground
                    )
                    // Joins the relative time with a fixed mode suffix.
                    Text(
                        text = "$timeLabel • 5x5 Ranked",
                        style = MaterialTheme.typography.labelSmall,
                        color = colorScheme.onSurface.copy(alpha = 0.8f)
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(spacing.small),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = change,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = if (isWin) colorScheme.primary else colorScheme.error
                )
            }
        }
    }
}

/**
 * Ranks other than 1, 2 and 3, including 0 or negative values, all get the same neutral grey-blue.
 */
private fun medalColorFor(rank: Int): Color {
    return when (rank) {
        1 -> Color(0xFFD4AF37) // gold
        2 -> Color(0xFFB8C2CC) // silver
        3 -> Color(0xFFB87333) // bronze
        else -> Color(0xFF5B6B7C)
    }
}

/**
 * Used only for the player's own summary line. Ranks beyond three read "Ranked".
 */
private fun rankLabelFor(rank: Int): String {
    return when (rank) {
        1 -> "Gold Medal"
        2 -> "Silver Medal"
        3 -> "Bronze Medal"
        else -> "Ranked"
    }
}

/**
 * Falls back to the plain number, so rank 12 shows "12" inside the circle.
 */
private fun medalSymbolFor(rank: Int): String {
    return when (rank) {
        1 -> "🥇"
        2 -> "🥈"
        3 -> "🥉"
        else -> rank.toString()
    }
}

/**
 * Drops an item when it matches the last kept item on type, result, moves, coin change and
 * opponent, and the two lie within 15 seconds of each other in either direction. Input order is
 * preserved. Comparison is against the last kept item, not the last input: items at 0s, 10s and
 * 20s keep 0s and 20s, because 20s is 20 seconds from the kept 0s item.
 */
private fun dedupeMatchHistory(history: List<MatchHistoryItem>): List<MatchHistoryItem> {
    val result = mutableListOf<MatchHistoryItem>()
    history.forEach { item ->
        val duplicate = result.lastOrNull()?.let { previous ->
            previous.type == item.type &&
                previous.result == item.result &&
                previous.moves == item.moves &&
                previous.coinsChange == item.coinsChange &&
                previous.opponent == item.opponent &&
                kotlin.math.abs(previous.timestamp - item.timestamp) <= 15_000L
        } ?: false
        // An empty history yields an empty list, and the first item is always kept because
        // lastOrNull returns null.
        if (!duplicate) result += item
    }
    return result
}

/**
 * Splits history by match type, sorts each group by time, and returns the longest run of
 * consecutive "WIN" results in any single group. For example, one type with W, W, L, W gives 2 and
 * another with W, W, W gives 3, so the result is 3. An empty history returns 0.
 */
private fun bestSimilarWinStreak(history: List<MatchHistoryItem>): Int {
    return history
        .groupBy { it.type }
        .maxOfOrNull { (_, items) ->
            var streak = 0
            var best = 0
            // Sorting inside each group makes the streak independent of the order the list arrived
            // in. Any result other than "WIN" resets the run.
            items.sortedBy { it.timestamp }.forEach { item ->
                if (item.result == "WIN") {
                    streak++
                    if (streak > best) best = streak
                } else {
                    streak = 0
                }
            }
            best
        } ?: 0
}

/**
 * Thresholds are checked from the largest down, giving 999 as "999", 1_500 as "1.5K" and 2_340_000
 * as "2.3M". String.format uses the default locale, so the decimal separator follows the device.
 * Negative values fall to the plain toString branch.
 */
private fun formatCoin(value: Long): String {
    return when {
        value >= 1_000_000 -> String.format("%.1fM", value / 1_000_000.0)
        value >= 1_000 -> String.format("%.1fK", value / 1_000.0)
        else -> value.toString()
    }
}

/**
 * Measures the gap from now to the timestamp in milliseconds and names the largest whole unit.
 * Each unit is truncated, so 59 seconds is "just now" and 90 minutes is "1 hour".
 */
fun formatRelativeTime(timestamp: Long): String {
    val diff = System.currentTimeMillis() - timestamp
    // A timestamp in the future, for example from clock skew, is reported as just now rather than
    // as a negative age.
    if (diff < 0) return "Played just now"
    val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
    val hours = TimeUnit.MILLISECONDS.toHours(diff)
    val days = TimeUnit.MILLISECONDS.toDays(diff)
    // Weeks are whole days divided by 7, so 9 days reads "Played 1 week ago" and 6 days reads
    // "Played 6 days ago".
    val weeks = days / 7

    // Checked from the largest unit down so only one unit is named. A count above 1 gets the
    // plural "s".
    return when {
        weeks > 0 -> "Played $weeks week${if (weeks > 1) "s" else ""} ago"
        days > 0 -> "Played $days day${if (days > 1) "s" else ""} ago"
        hours > 0 -> "Played $hours hour${if (hours > 1) "s" else ""} ago"
        minutes > 0 -> "Played $minutes minute${if (minutes > 1) "s" else ""} ago"
        else -> "Played just now"
    }
}

/**
 * The wins line uses the same "No data yet" check as StatBox. The three difficulty rates are
 * printed as text even when they hold "No data yet", for example "Easy: No data yet".
 */
@Composable
private fun GanguBotStatsBox(
    winsLabel: String,
    easyRate: String,
    normalRate: String,
    hardRate: String,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    GanguCard(
        modifier = modifier,
        containerColor = colorScheme.surface
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "GanguBot Wins",
                style = MaterialTheme.typography.labelSmall,
                color = colorScheme.onSurface.copy(alpha = 0.8f)
            )
            Spacer(Modifier.height(spacing.extraSmall))
            if (isLoading || winsLabel == "No data yet") {
                LoadingPlaceholder(
                    height = 16.dp,
                    width = 56.dp
                )
            } else {
                Text(
                    text = winsLabel,
                    style = MaterialTheme.typography.titleMedium,
                    color = colorScheme.primary
                )
            }
            Spacer(Modifier.height(spacing.extraSmall))
            // While loading, three equal placeholder bars stand in for the three difficulty lines.
            if (isLoading) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    LoadingPlaceholder(
                        height = 12.dp,
                        width = 72.dp
                    )
                    LoadingPlaceholder(
                        height = 12.dp,
                        width = 72.dp
                    )
                    LoadingPlaceholder(
                        height = 12.dp,
                        width = 72.dp
                    )
                }
            } else {
                Text(
                    text = "Easy: $easyRate",
                    style = MaterialTheme.typography.labelSmall,
                    color = colorScheme.onSurface.copy(alpha = 0.8f)
                )
                Text(
                    text = "Normal: $normalRate",
                    style = MaterialTheme.typography.labelSmall,
                    color = colorScheme.onSurface.copy(alpha = 0.8f)
                )
                Text(
                    text = "Hard: $hardRate",
                    style = MaterialTheme.typography.labelSmall,
                    color = colorScheme.onSurface.copy(alpha = 0.8f)
                )
            }
        }
    }
}

/**
 * Two StatBoxes share the row equally through weight(1f). Only the win rate is coloured with the
 * theme primary.
 */
@Composable
private fun ProfileHeader(
    spacing: GanguSpacing,
    winRate: String,
    colors: ThemeConfig,
    isLoading: Boolean,
    matchesLabel: String
) {
    Row(horizontalArrangement = Arrangement.spacedBy(spacing.medium)) {
        StatBox("Matches", matchesLabel, Modifier.weight(1f), isLoading = isLoading)
        StatBox("Win Rate", winRate, Modifier.weight(1f), valueColor = colors.primary, isLoading = isLoading)
    }
}

/**
 * Streak and fastest win, the GanguBot box and the world ranking card. The ranking card shows its
 * placeholder only while the ranking loads with no snapshot yet.
 */
@Composable
private fun PerformanceStats(
    spacing: GanguSpacing,
    botWinsText: String,
    easyRate: String,
    normalRate: String,
    hardRate: String,
    isLoading: Boolean,
    rankLabel: String,
    rankButtonLabel: String,
    ranking: WorldRankingSnapshot?,
    bestWinStreak: String,
    fastestWin: String,
    colors: ThemeConfig,
    uiState: StatisticsUiState,
    onWorldRankingClick: () -> Unit
) {
    // The streak box uses the theme accent colour, and the ranking card's loading flag is computed
    // here from the ui state rather than from the isLoading parameter.
    Column(verticalArrangement = Arrangement.spacedBy(spacing.medium)) {
        Row(horizontalArrangement = Arrangement.spacedBy(spacing.medium)) {
            StatBox("Best Win Streak", bestWinStreak, Modifier.weight(1f), valueColor = colors.accent, isLoading = isLoading)
            StatBox("Fastest Win", fastestWin, Modifier.weight(1f), isLoading = isLoading)
        }
        GanguBotStatsBox(botWinsText, easyRate, normalRate, hardRate, Modifier.fillMaxWidth(), isLoading)
        WorldRankingCard(
            value = rankLabel,
            supportingText = rankButtonLabel,
            modifier = Modifier.fillMaxWidth(),
            isLoading = uiState.isRankingLoading && ranking == null,
            onClick = onWorldRankingClick
        )
    }
}

/** Heading of the match history rows that follow it. */
@Composable
private fun BotStatsSection(spacing: GanguSpacing, colorScheme: ColorScheme) {
    Text(
        text = "Match History",
        modifier = Modifier.padding(top = spacing.small),
        style = MaterialTheme.typography.titleMedium,
        color = colorScheme.onBackground
    )
}

/**
 * Skeleton shaped like a history row, with a title bar and a shorter subtitle bar.
 */
@Composable
private fun GoldLeaderboardPlaceholder(colorScheme: ColorScheme, spacing: GanguSpacing) {
    GanguCard(modifier = Modifier.fillMaxWidth(), containerColor = colorScheme.surface) {
        Column(verticalArrangement = Arrangement.spacedBy(spacing.small)) {
            LoadingPlaceholder(height = 18.dp, width = 160.dp)
            LoadingPlaceholder(height = 12.dp, width = 96.dp)
        }
    }
}

/**
 * Shown only when loading has finished and the deduplicated history is empty.
 */
@Composable
private fun EmptyLeaderboard(colorScheme: ColorScheme, spacing: GanguSpacing) {
    Text(
        text = "No matches played yet.",
        modifier = Modifier.padding(vertical = spacing.medium),
        style = MaterialTheme.typography.bodyMedium,
        color = colorScheme.onSurface.copy(alpha = 0.8f)
    )
}

/**
 * Maps a history item onto HistoryItem. A non-negative change gets a "+" prefix, so 0 shows "+0"
 * and 25 shows "+25", while -20 keeps its own minus sign.
 */
@Composable
private fun HistoryRow(item: MatchHistoryItem) {
    HistoryItem(
        opponent = item.opponent,
        result = item.result,
        change = if (item.coinsChange >= 0) "+${item.coinsChange}" else item.coinsChange.toString(),
        timestamp = item.timestamp
    )
}

/** The player's own place below the top three; a player with no entry is not ranked yet. */
@Composable
private fun RankingSummaryCard(
    spacing: GanguSpacing,
    colorScheme: ColorScheme,
    ranking: WorldRankingSnapshot,
    currentUser: WorldRankingEntry?
) {
    Column(verticalArrangement = Arrangement.spacedBy(spacing.extraSmall)) {
        // For example, rank 2 of 120 reads "Your rank: #2 of 120 · Silver Medal", and rank 8 ends
        // in "· Ranked".
        Text(
            text = if (currentUser != null) {
                "Your rank: #${currentUser.rank} of ${ranking.totalUsers} · ${rankLabelFor(currentUser.rank)}"
            } else {
                "You are not ranked yet."
            },
            style = MaterialTheme.typography.titleSmall,
            color = colorScheme.onBackground
        )
        // The coin line appears only when the player has an entry in the snapshot.
        if (currentUser != null) {
            Text(
                text = "${formatCoin(currentUser.coinBalance)} coins",
                style = MaterialTheme.typography.bodySmall,
                color = colorScheme.onSurface.copy(alpha = 0.8f)
            )
        }
    }
}
