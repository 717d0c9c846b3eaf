/*
 * Shows a coin icon followed by a digit-grouped amount, with icon size, text style and color
 * picked per BabiAmountStyle. For Reward only, a scale flag is reset on each new amount and set
 * again shortly after, so the row scales toward full size over 300 ms.
 */
package com.welrario.gangugu.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welrario.gangugu.R
import kotlinx.coroutines.delay

/**
 * 바비코인 수량 표시 (바비 아이콘 기반 수량 표시).
 *
 * 화면별 3가지 크기:
 *  - [BabiAmountStyle.Inline] (기본) — 일반 행 내 계산 결과
 *  - [BabiAmountStyle.Hero] — 결과 영역 단독 강조
 *  - [BabiAmountStyle.Reward] — 획득 보상 강조 + 등장 애니메이션 (+N)
 *
 * Reward 모드는 amount 가 변경될 때마다 짧은 pop-in 애니메이션을 발생시킴.
 */
@Composable
fun BabiAmount(
    amount: Long,
    style: BabiAmountStyle = BabiAmountStyle.Inline,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    // Hero gets the largest icon at 24 dp, and Reward sits between Inline and Hero.
    val iconSize = when (style) {
        BabiAmountStyle.Inline -> 16.dp
        BabiAmountStyle.Hero -> 24.dp
        BabiAmountStyle.Reward -> 18.dp
    }
    val textStyle = when (style) {
        BabiAmountStyle.Inline -> MaterialTheme.typography.titleSmall
        BabiAmountStyle.Hero -> MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        BabiAmountStyle.Reward -> MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold)
    }
    val textColor = when (style) {
        BabiAmountStyle.Inline -> cs.secondary
        BabiAmountStyle.Hero -> cs.onBackground
        BabiAmountStyle.Reward -> cs.secondary
    }
    // "%,d" groups digits by the default locale, so 12345 as Reward shows "+12,345" in an English
    // locale.
    val text = when (style) {
        BabiAmountStyle.Reward -> "+%,d".format(amount)
        else -> "%,d".format(amount)
    }

    // Kept across recompositions, so only the effect below changes it.
    var triggered by remember { mutableStateOf(false) }
    // The first target is 0.85, so the first frame starts shrunk. Other styles never apply the
    // scale, so its value is ignored for them.
    val scale by animateFloatAsState(
        targetValue = if (triggered) 1f else 0.85f,
        animationSpec = tween(durationMillis = 300),
        label = "reward_scale",
    )
    // Keyed on amount only, so a change of style alone does not restart it. Setting false and then
    // true after 16 ms turns the target toward 0.85 briefly before returning to 1.
    LaunchedEffect(amount) {
        if (style == BabiAmountStyle.Reward) {
            triggered = false
            delay(16)
            triggered = true
        }
    }

    // graphicsLayer scaling affects drawing only, so the row's measured size and its neighbours'
    // layout stay fixed during the pop.
    Row(
        modifier = modifier.then(
            if (style == BabiAmountStyle.Reward) Modifier.graphicsLayer { scaleX = scale; scaleY = scale }
            else Modifier,
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_babi_coin),
            contentDescription = "babi coin",
            modifier = Modifier.size(iconSize),
        )
        Spacer(Modifier.width(4.dp))
        Text(text = text, color = textColor, style = textStyle)
    }
}
