/*
 * Draws the end-of-match panel for a local bot game as a class whose composable invoke reads the
 * game state on every recomposition and shows the title, message, a win streak, the settlement
 * status, a post-game ad offer and the Play Again and Exit actions. The State and MutableState
 * values belong to the caller, so writes here, such as resetting the manual-fill board or hiding
 * the result dialog, are seen by the enclosing screen. Play Again first checks premium status or
 * balance against requiredCoinsToReplay and only then calls into the view model. Exit calls
 * exitGame and then the setup callback.
 */
package com.welrario.gangugu.ui.screens.game

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.feature.game.LocalBotGameState
import com.welrario.gangugu.feature.game.LocalBotGameViewModel
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.screens.game.components.ordinalSuffix

/**
 * Holds references only. Each read of state, isPremium or balance inside invoke or a click handler
 * gets the current value at that moment, not the value from construction.
 */
internal class LocalBotGameResultContent(
    private val colorScheme: ColorScheme,
    private val spacing: GanguSpacing,
    private val title: String,
    private val message: String,
    private val settlementLine: String?,
    private val monetizationViewModel: MonetizationViewModel,
    private val viewModel: LocalBotGameViewModel,
    private val state: State<LocalBotGameState>,
    private val isPremium: State<Boolean>,
    private val balance: State<Long>,
    private val requiredCoinsToReplay: Long,
    private val insufficientCoinsMessage: MutableState<String>,
    private val topUpViewModel: TopUpViewModel,
    private val manualFill: Boolean,
    private val isFillingPhase: MutableState<Boolean>,
    private val fillBoardNumbers: MutableState<List<Int>>,
    private val gridSize: Int,
    private val nextNumberToPlace: MutableState<Int>,
    private val onExitToSetup: () -> Unit,
    private val showResultDialog: MutableState<Boolean>,
) {
    /**
     * As an operator, the panel is drawn by calling an instance like a function, for example
     * content().
     */
    @Composable
    operator fun invoke() {
        // The outer padding adds a margin outside the rounded surface, and the inner padding after
        // background insets the content inside it.
        Box(
            modifier =
                Modifier
                    .padding(24.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(colorScheme.surface)
                    .padding(spacing.large),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(spacing.medium),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = title,
                    color = colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    text = message,
                    color = colorScheme.onSurface.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // didUserWin is nullable, so only an exact true counts. With winStreak 3 the text
                // is "3", then ordinalSuffix(3), then " streak!". A streak of 1 shows nothing.
                if (state.value.didUserWin == true &&
                    state.value.winStreak >= 2
                ) {
                    val streakMessage =
                        "${state.value.winStreak}${
                            ordinalSuffix(
                                state.value.winStreak,
                            )
                        } streak!"
                    Text(
                        text = streakMessage,
                        color = colorScheme.primary,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
                Spacer(modifier = Modifier.height(spacing.small))
                // A null outcome skips the settlement line and the ad offer entirely, leaving only
                // the title, message and actions.
                if (state.value.didUserWin != null) {
                    // A spinner with processing text stands in until the economy result is
                    // settled.
                    if (!state.value.economySettled) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(spacing.small),
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = colorScheme.primary,
                            )
                            Text(
                                text = "Processing...",
                                color = colorScheme.onSurface.copy(alpha = 0.8f),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    } else {
                        // Even after settlement, a null settlementLine still shows the processing
                        // text, but without a spinner.
                        val subtitle = settlementLine ?: "Processing..."
                        Text(
                            text = subtitle,
                            color =
                                when {
                                    // The first matching branch wins. A loss with economyDelta -50
                                    // is shown in the error colour even for premium players,
                                    // because this branch comes before the premium one. A premium
                                    // loss with delta 0 uses primary. Any positive delta uses
                                    // secondary, and a win with delta 0 falls to the muted colour.
                                    state.value.didUserWin == false &&
                                        state.value.economyDelta < 0L ->
                                        colorScheme.error

                                    state.value.didUserWin == false && isPremium.value ->
                                        colorScheme.primary

                                    state.value.economyDelta > 0L -> colorScheme.secondary
                                    else -> colorScheme.onSurface.copy(alpha = 0.8f)
                                },
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                    // Copying the offer into a local lets the null check below smart-cast it,
                    // since state.value is read afresh on each access.
                    val offer = state.value.postGameAdOffer
                    // The offer appears only after settlement, so it never shows next to the
                    // spinner.
                    if (state.value.economySettled && offer != null) {
                        // There are three cases. While unclaimed, the label is clickable. Once
                        // claimed with a positive award, it shows the bonus. Once claimed with an
                        // award of zero or less, it shows the label muted and not clickable.
                        if (!state.value.postGameAdClaimed) {
                            Text(
                                text = offer.label,
                                modifier =
                                    Modifier
                                        .clip(RoundedCornerShape(999.dp))
                                        .background(colorScheme.primary.copy(alpha = 0.08f))
                                        .clickable {
                                            // claimPostGameAdReward is handed over as the
                                            // callback, so the reward is claimed only if
                                            // showRewarded invokes it.
                                            monetizationViewModel.showRewarded {
                                                viewModel.claimPostGameAdReward()
                                            }
                                        }.padding(horizontal = 14.dp, vertical = 8.dp),
                                color = colorScheme.primary,
                                style = MaterialTheme.typography.labelLarge,
                            )
                        } else if (state.value.postGameAdAwarded > 0L) {
                            Text(
                                text = "Bonus claimed: +${state.value.postGameAdAwarded} coins",
                                color = colorScheme.secondary,
                                style = MaterialTheme.typography.labelLarge,
                            )
                        } else {
                            Text(
                                text = offer.label,
                                color = colorScheme.onSurface.copy(alpha = 0.7f),
                                style = MaterialTheme.typography.labelLarge,
                            )
                        }
                    }
                }

                // SpaceBetween puts Play Again at the start edge and Exit at the end edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = "Play Again",
                        modifier =
                            Modifier.clickable {
                                // Premium players can always replay; others need enough coins.
                                val canStart =
                                    isPremium.value || balance.value >= requiredCoinsToReplay
                                // When the coins are short, the top-up dialog is shown with the
                                // required amount. The early return leaves the game state
                                // untouched and the result dialog open.
                                if (!canStart) {
                                    showInsufficientCoinsDialog(
                                        topUpViewModel = topUpViewModel,
                                        insufficientCoinsMessage = insufficientCoinsMessage,
                                        message =
                                            "You need at least $requiredCoinsToReplay " +
                                                "coins to start this match.",
                                    )
                                    return@clickable
                                }
                                // For manual fill, the game is exited first and the screen then
                                // goes back to the filling phase. The board is cleared to
                                // gridSize² zeros (gridSize 5 gives 25 zeros), and placement
                                // starts again from number 1.
                                if (manualFill) {
                                    viewModel.exitGame()
                                    isFillingPhase.value = true
                                    fillBoardNumbers.value = List(gridSize * gridSize) { 0 }
                                    nextNumberToPlace.value = 1
                                } else {
                                    // Without manual fill, the view model restarts the match
                                    // directly.
                                    viewModel.resetGame()
                                }
                                // Both replay branches close the result dialog, but the
                                // insufficient-coins path above does not.
                                showResultDialog.value = false
                            },
                        color = colorScheme.secondary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    Text(
                        text = "Exit",
                        modifier =
                            Modifier.clickable {
                                // The game is exited before control passes to the setup callback.
                                // showResultDialog is not changed here.
                                viewModel.exitGame()
                                onExitToSetup()
                            },
                        color = colorScheme.onSurface.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}
