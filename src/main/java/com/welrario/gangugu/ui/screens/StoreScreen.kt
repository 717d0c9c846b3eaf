/*
 * Draws the store screen from a Hilt-provided StoreViewModel: store contents, premium flag, BABI
 * balance and error message, plus the live theme and board style from ThemeManager and
 * BoardStyleManager. The selected tab is local state. THEMES and GRIDS turn every theme or board
 * style into a StoreItem and show them in a grid of StoreItemCard, whose clicks go back to the
 * view model's purchaseOrApply calls. FEATURES builds fixed lists of features and consumables and
 * hands them, with the State objects themselves, to per-row content builders. ThemePreviewBox
 * draws a small mockup from a ThemeConfig, and the two internal builders return composable lambdas
 * that draw one feature or consumable row and send purchases to purchaseFeature or buyConsumable.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.GridOn
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.core.design.BoardStyleManager
import com.welrario.gangugu.core.design.ThemeConfig
import com.welrario.gangugu.core.design.ThemeManager
import com.welrario.gangugu.core.design.LocalWindowSizeClass
import com.welrario.gangugu.monetization.ads.BannerAdSlot
import com.welrario.gangugu.monetization.ads.BannerPlacement
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.ui.components.BabiAmount
import com.welrario.gangugu.ui.components.BabiAmountStyle
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.components.GanguErrorDialog
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

/**
 * Entry point of the store screen. onApply runs after each theme or grid card click, once the view
 * model call is made. onPurchaseClick is passed to every premium upsell button on this screen.
 */
@Composable
fun StoreScreen(
    onBack: () -> Unit,
    onApply: () -> Unit = {},
    onPurchaseClick: () -> Unit = {}
) {
    // hiltViewModel returns the instance scoped to the current ViewModelStoreOwner, so
    // recompositions reuse one view model and its flows.
    val viewModel = hiltViewModel<StoreViewModel>()
    // Also kept as State objects: the feature and consumable items read them when they draw.
    val storeState = viewModel.store.collectAsState()
    // store is null until the view model emits a value; the fallbacks below cover that first
    // frame.
    val store by storeState
    val isPremiumState = viewModel.isPremium.collectAsState()
    val isPremium by isPremiumState
    val balance by viewModel.balance.collectAsState()
    val error by viewModel.error.collectAsState()
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    // Direct StateFlow observation
    val currentTheme by ThemeManager.currentTheme.collectAsState()
    // The board style is only read as a fallback for which grid counts as applied while store is
    // null.
    val currentBoardStyle by BoardStyleManager.currentBoardStyle.collectAsState()

    // Plain remember, not rememberSaveable, so the tab goes back to THEMES whenever the screen is
    // recreated.
    var selectedTab by remember { mutableStateOf(StoreTab.THEMES) }

    val windowSizeClass = LocalWindowSizeClass.current
    // Only the theme and grid tabs use this count, with 3 columns on Medium or Expanded width and
    // 2 on Compact; the features tab always uses one column.
    val columns = when (windowSizeClass.widthSizeClass) {
        WindowWidthSizeClass.Expanded, WindowWidthSizeClass.Medium -> 3
        else -> 2
    }

    // While store is null nothing is owned, but the theme and board style in use still count as
    // applied. Their cards show "Applied" even though they are not owned.
    val themesOwned = store?.themesOwned ?: emptyList()
    val themeApplied = store?.themeApplied ?: currentTheme.name
    val gridOwned = store?.gridOwned ?: emptyList()
    val gridApplied = store?.gridApplied ?: currentBoardStyle.displayName

    // Build store items with preview configs
    val themeItems = ThemeManager.allThemes.map { theme ->
        StoreItem(
            id = theme.id,
            name = theme.name,
            price = viewModel.themePriceByName(theme.name),
            isOwned = theme.name in themesOwned,
            isApplied = theme.name == themeApplied,
            colorPreview = theme.config.primary,
            themeConfig = theme.config
        )
    }

    // Grid ownership and applied state are matched by displayName, while price and purchase go by
    // id; theme items likewise match by name. Grid items carry no themeConfig, so their cards
    // always get the flat icon preview.
    val gridItems = BoardStyleManager.allBoardStyles.map { style ->
        StoreItem(
            id = style.id,
            name = style.displayName,
            price = viewModel.gridPriceById(style.id),
            isOwned = style.displayName in gridOwned,
            isApplied = style.displayName == gridApplied,
            colorPreview = style.config.cellMarkedBackground
        )
    }

    // FEATURES gives an empty list because that tab draws its own feature and consumable lists
    // instead of StoreItems.
    val shownItems = when (selectedTab) {
        StoreTab.THEMES -> themeItems
        StoreTab.GRIDS -> gridItems
        StoreTab.FEATURES -> emptyList()
    }

    // Top to bottom: header with tabs, banner slot, auto-match row on the grids tab only, then the
    // tab content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background)
    ) {
        // Header
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorScheme.surface)
                .padding(spacing.large)
        ) {
            // The weighted spacer takes all width left after the back button and title, which
            // pushes the balance pill to the far end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The click sound is played before the navigation callback runs.
                IconButton(onClick = {
                    SoundManager.play(SoundEffect.CLICK)
                    onBack()
                }) {
                    Icon(
                        Icons.AutoMirrored.Rounded.ArrowBack,
                        contentDescription = "Back",
                        tint = colorScheme.onBackground
                    )
                }
                Spacer(Modifier.width(spacing.medium))
                Text(
                    text = "Supply Store",
                    color = colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall
                )
                Spacer(Modifier.weight(1f))
                // A 999.dp corner radius is larger than half the pill's height, so the ends come
                // out fully round at any text size.
                BabiAmount(
                    amount = balance,
                    style = BabiAmountStyle.Inline,
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(colorScheme.secondary.copy(alpha = 0.12f))
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                )
            }

            Spacer(Modifier.height(spacing.large))

            // Tab selector
            Row(
                horizontalArrangement = Arrangement.spacedBy(spacing.small),
                verticalAlignment = Alignment.Top,
            ) {
                // Tabs appear in StoreTab declaration order and show the enum name as it is. A tap
                // only changes selectedTab, which recomputes shownItems and the branch below.
                StoreTab.entries.forEach { tab ->
                    val selected = selectedTab == tab
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(if (selected) colorScheme.primary else colorScheme.surface)
                            .clickable { selectedTab = tab }
                            .padding(
                                horizontal = spacing.medium,
                                vertical = spacing.small,
                            ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            text = tab.name,
                            color = if (selected) colorScheme.onPrimary else colorScheme.onSurface.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }

        // Store banner ad
        BannerAdSlot(
            placement = BannerPlacement.STORE,
            isPremiumUser = isPremium,
            modifier = Modifier.padding(horizontal = spacing.large, vertical = 0.dp)
        )

        // Auto-match toggle (only shown on Grids tab)
        if (selectedTab == StoreTab.GRIDS) {
            // Only shown on the GRIDS tab, aligned to the right edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = spacing.large, vertical = spacing.small),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = "Auto-match with theme",
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .clickable {
                            SoundManager.play(SoundEffect.CLICK)
                            // This goes straight to BoardStyleManager, not through the view model.
                            BoardStyleManager.clearManualOverride()
                        }
                        .padding(horizontal = spacing.medium, vertical = spacing.small),
                    color = colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

        // Store grid
        if (selectedTab != StoreTab.FEATURES) {
            // Fixed column count from the window width class computed above.
            LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                contentPadding = PaddingValues(spacing.large),
                verticalArrangement = Arrangement.spacedBy(spacing.medium),
                horizontalArrangement = Arrangement.spacedBy(spacing.medium)
            ) {
                // Items are counted by index without keys, so after a tab switch the slots are
                // matched by position in the new list.
                items(shownItems.size) { index ->
                    val item = shownItems[index]
                    // isGridItem picks the preview style in the card; the click handler below
                    // picks the purchase call from the tab.
                    StoreItemCard(
                        item = item,
                        isGridItem = selectedTab == StoreTab.GRIDS,
                        isPremiumUser = isPremium,
                        onApply = {
                            // Buys the item when it is not owned yet, then applies it.
                            if (selectedTab == StoreTab.GRIDS) {
                                // selectedTab is read when the card is clicked, so a click sends
                                // the item id to the grid or theme call of the tab showing at that
                                // moment.
                                viewModel.purchaseOrApplyGrid(item.id)
                            } else {
                                viewModel.purchaseOrApplyTheme(item.id)
                            }
                            onApply()
                        },
                        onPremiumClick = onPurchaseClick
                    )
                }
            }
        } else {
            // Feature purchases tab
            val features = listOf(
                Triple("see_bot_grid", "See GanguBot Grid", 4000),
                Triple("increase_grid", "Increase Grid Size", 6000),
                Triple("quick_online", "Quick Online", 5000),
                Triple("manual_grid", "Manual Grid Fill", 7500),
                Triple("multiplayer_online", "Multiplayer Online", 8000),
                Triple("anti_spy", "Anti-Spy", 0)
            )
            // Each triple is a type code, a title and a price. The builder receives the codes, and
            // they are not shown to the user.
            val consumables = listOf(
                Triple("ai", "AI Move", 250),
                Triple("et", "Extend Time", 250),
                Triple("spy", "Spy", 400),
            )
            // Both builders get the State objects and the view model, not the current values. What
            // they return is called once per index with the grid item scope.
            val featureContent = StoreFeatureItemContent(features, storeState, isPremiumState, onPurchaseClick, viewModel, colorScheme)
            val consumableContent = StoreConsumableItemContent(consumables, storeState, isPremiumState, viewModel, colorScheme)
            // Features come first, then consumables, in one single-column grid; each items block
            // counts its indices from 0 again.
            LazyVerticalGrid(
                columns = GridCells.Fixed(1),
                contentPadding = PaddingValues(spacing.large),
                verticalArrangement = Arrangement.spacedBy(spacing.medium)
            ) {
                // index is a position inside features only, and the next line's index is a
                // position inside consumables only.
                items(features.size) { index -> featureContent(this, index) }
                items(consumables.size) { index -> consumableContent(this, index) }
            }
        }
    }

    // Error dialog
    error?.let { msg ->
        GanguErrorDialog(
            title = "Store",
            message = msg,
            onDismiss = { viewModel.dismissError() }
        )
    }
}

/**
 * One grid card: preview, name and a single button. The premium gate is checked before ownership,
 * so it decides the button first.
 */
@Composable
fun StoreItemCard(
    item: StoreItem,
    isGridItem: Boolean = false,
    isPremiumUser: Boolean,
    onApply: () -> Unit,
    onPremiumClick: () -> Unit
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    GanguCard(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        Column {
            // Live theme preview (themes) or flat color preview (grids)
            if (!isGridItem && item.themeConfig != null) {
                // The full mockup is drawn only for theme items that carry a ThemeConfig; any
                // other item gets the flat icon preview.
                ThemePreviewBox(config = item.themeConfig)
            } else {
                // The flat preview uses the same 1.5 aspect ratio and 12.dp corners as
                // ThemePreviewBox, so both kinds of card line up in a row. The background is
                // colorPreview at 20% alpha and the icon uses it at full strength.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.5f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(item.colorPreview.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        if (isGridItem) Icons.Rounded.GridOn else Icons.Rounded.Palette,
                        contentDescription = if (isGridItem) "Grid style preview" else "Theme style preview",
                        modifier = Modifier.size(48.dp),
                        tint = item.colorPreview
                    )
                }
            }

            Spacer(Modifier.height(spacing.small))

            Text(
                text = item.name,
                color = colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(Modifier.height(spacing.small))

            // Premium gating
            val isPremiumName = item.name in listOf(
                "Cyber City", "Royal Gold", "Deep Ocean", "Magma Heat", "Mystic Forest",
                "Indigo Gold", "Slate Cyan", "Chic Rose", "Soft Indigo", "Dark Slate"
            )
            // All three must hold. For a free user, a listed name priced 500 shows "Premium" and
            // calls onPremiumClick, so purchaseOrApply is never reached; the same name priced 0
            // gets the normal button. The gate checks the name alone, so it applies to owned items
            // and to grid styles with a matching name too.
            if (!isPremiumUser && isPremiumName && item.price > 0) {
                GanguButton(
                    text = "Premium",
                    onClick = onPremiumClick,
                    variant = ButtonVariant.SECONDARY,
                    fullWidth = true
                )
            } else {
                // Applied wins over owned, so an item applied but not owned (the null-store
                // fallback) still reads "Applied". An unowned item priced 1200 reads "1200 BABI".
                val btnLabel = when {
                    item.isApplied -> "Applied"
                    item.isOwned -> "Apply"
                    else -> "${item.price} BABI"
                }
                // The variant follows the same order as the label: GHOST when applied, SECONDARY
                // when owned, PRIMARY when it has to be bought. onApply is passed in every case.
                GanguButton(
                    text = btnLabel,
                    onClick = onApply,
                    variant = when {
                        item.isApplied -> ButtonVariant.GHOST
                        item.isOwned -> ButtonVariant.SECONDARY
                        else -> ButtonVariant.PRIMARY
                    },
                    fullWidth = true
                )
            }
        }
    }
}

/**
 * Mockup of a theme built only from ThemeConfig colours: a dot row, a surface card with two text
 * bars, and a glow strip.
 */
@Composable
private fun ThemePreviewBox(config: ThemeConfig) {
    // The border uses the same 12.dp shape as the clip so it follows the rounded edge. The padding
    // comes after the border, so content sits 8.dp inside it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.5f)
            .clip(RoundedCornerShape(12.dp))
            .background(config.background)
            .border(1.dp, config.glassBorder, RoundedCornerShape(12.dp))
            .padding(8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The middle box has weight(1f), so it takes all the height left over after the 16.dp dot
        // row and the 4.dp strip.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // Top: Logo circle + accent dots
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Dots at 16, 12 and 12 dp show primary, secondary and accent, in that order.
                Box(Modifier.size(16.dp).clip(CircleShape).background(config.primary))
                Box(Modifier.size(12.dp).clip(CircleShape).background(config.secondary))
                Box(Modifier.size(12.dp).clip(CircleShape).background(config.accent))
            }

            // Middle: Card with theme colors
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(vertical = 4.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(config.surface)
                    .border(1.dp, config.glassBorder, RoundedCornerShape(6.dp))
                    .padding(6.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Column {
                    // Bars of 40×4 and 28×3 dp stand for a heading and a body line in textPrimary
                    // and textSecondary.
                    Box(Modifier.size(40.dp, 4.dp).clip(RoundedCornerShape(2.dp)).background(config.textPrimary))
                    Spacer(Modifier.height(3.dp))
                    Box(Modifier.size(28.dp, 3.dp).clip(RoundedCornerShape(2.dp)).background(config.textSecondary))
                }
            }

            // Bottom: Glow strip
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(config.glowColor.copy(alpha = 0.6f))
            )
        }
    }
}

/**
 * A feature's card: its title and the button that buys it. An unlocked feature shows "Unlocked";
 * a disabled one (anti-spy, which comes with premium) can't be bought and offers the upgrade.
 */
internal fun StoreUpgradeCardContent(
    isDisabled: Boolean,
    isUnlocked: Boolean,
    onUpgradeClick: () -> Unit,
    storeViewModel: StoreViewModel,
    featureId: String,
    colorScheme: ColorScheme,
    title: String,
    price: Int,
): @Composable () -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The weighted title takes the width left over after the button, so long titles shrink
        // instead of pushing the button off the row.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium
        )
        // The two flags give three states. Disabled and locked shows the GHOST "See Premium"
        // button, which calls onUpgradeClick. Unlocked shows "Unlocked", even when also disabled.
        // Anything else shows the price and buys the feature.
        if (isDisabled && !isUnlocked) {
            GanguButton(text = "See Premium", onClick = onUpgradeClick, variant = ButtonVariant.GHOST)
        } else {
            // In this branch isDisabled can only be true together with isUnlocked, so enabled
            // works out to !isUnlocked. A locked feature priced 4000 shows "4000 BABI" and is
            // tappable; an unlocked one is greyed out.
            GanguButton(
                text = if (isUnlocked) "Unlocked" else "$price BABI",
                onClick = { storeViewModel.purchaseFeature(featureId) },
                enabled = !isUnlocked && !isDisabled
            )
        }
    }
}

/** A consumable's card: its title, how many are held, and the button that buys one more. */
internal fun StoreCardContent(
    isDisabled: Boolean,
    storeViewModel: StoreViewModel,
    type: String,
    colorScheme: ColorScheme,
    title: String,
    quantity: Int,
    price: Int,
): @Composable () -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The held count follows the title, for example a title "Spy" with quantity 3 reads "Spy
        // ×3".
        Text(
            text = "$title ×$quantity",
            modifier = Modifier.weight(1f),
            color = colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium
        )
        // Each tap makes one buyConsumable call with the type code. The label always shows the
        // price, and isDisabled only turns the button off.
        GanguButton(text = "$price BABI", onClick = { storeViewModel.buyConsumable(type) }, enabled = !isDisabled)
    }
}
