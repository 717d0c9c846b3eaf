/*
 * Renders a Material 3 card whose shape, border and container color fall back to theme values when
 * the caller passes null, and wraps the caller's content in uniform inner padding. When a click
 * handler is given, the card becomes clickable with a ripple, a haptic tick and a click sound, all
 * played before the handler runs; otherwise it is a plain card.
 */
package com.welrario.gangugu.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

/**
 * Egységes kártyakomponens - az egész appban ugyanez a megjelenés.
 *
 * Tartalmaz: lekerekítés, háttér, keret, árnyék, kattintás (ripple + haptika + hang),
 * belső padding. Az alapértelmezett lekerekítés a téma tokenjeiből jön.
 *
 * Ha [onClick] meg van adva, a kártya kattintható gomb lesz.
 */
@Composable
fun GanguCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    // Some callers name the container color backgroundColor.
    backgroundColor: Color? = null,
    containerColor: Color? = backgroundColor,
    contentPadding: Dp = 16.dp,
    elevation: Dp = 0.dp,
    border: BorderStroke? = null,
    shape: Shape? = null,
    content: @Composable () -> Unit
) {
    val scheme = MaterialTheme.colorScheme
    val radii = GanguTheme.shapes
    val haptic = LocalHapticFeedback.current

    // The same shape is used for clipping and for the Card itself, so the ripple and the card
    // outline follow identical corners.
    val cardShape = shape ?: RoundedCornerShape(radii.cardCorner)
    // A null border does not mean no border: it falls back to a 1 dp outline-variant stroke, so
    // every card draws one.
    val cardBorder = border ?: BorderStroke(1.dp, scheme.outlineVariant)

    // Remembered so the same source survives recomposition and press state is kept across it.
    val interactionSource = remember { MutableInteractionSource() }

    // Egységes kattintási modifier - a ripple mindenütt ugyanúgy
    val clickModifier = if (onClick != null) {
        // Feedback order is haptic, then sound, then the caller's handler.
        Modifier.clickable(
            interactionSource = interactionSource,
            indication = ripple(),
            onClick = {
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                SoundManager.play(SoundEffect.CLICK)
                onClick()
            }
        )
    } else {
        // Without a handler nothing is added, so the card gets no click semantics or ripple.
        Modifier
    }

    // The clip comes before the click modifier so the ripple is drawn inside the rounded shape. An
    // explicit containerColor is used over backgroundColor, and if both are null the theme surface
    // color is used.
    Card(
        modifier = modifier
            .clip(cardShape)
            .then(clickModifier),
        shape = cardShape,
        colors = CardDefaults.cardColors(
            containerColor = containerColor ?: scheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = elevation),
        border = cardBorder
    ) {
        // The padding sits inside the card, so contentPadding shrinks the content area, not the
        // card's outer size.
        Box(modifier = Modifier.padding(contentPadding)) {
            content()
        }
    }
}
