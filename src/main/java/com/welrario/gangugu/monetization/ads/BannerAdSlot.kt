/*
 * Shows a LevelPlay banner ad inside a card unless the user is premium or the ad unit id is blank.
 * A launched effect waits for the SDK to report initialization and then for the placement's
 * initial delay before letting the banner view be built. The view is created once per placement
 * and starts loading at once. Its listener updates Compose state, so a loaded ad grows the card
 * and adds a "Sponsored" label, while a failed load removes the whole slot. The view is detached
 * and destroyed when it leaves composition.
 */
package com.welrario.gangugu.monetization.ads

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.welrario.gangugu.ui.components.GanguCard
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import kotlinx.coroutines.delay

private const val BANNER_AD_UNIT_ID = "YOUR_LEVELPLAY_BANNER_AD_UNIT_ID"

@Composable
fun BannerAdSlot(
    placement: BannerPlacement,
    isPremiumUser: Boolean = false,
    modifier: Modifier = Modifier,
    // Some callers name the premium flag isGold.
    isGold: Boolean = false,
) {

    // Returning here, before any remember, means no view is ever created for premium users.
    if (isPremiumUser || isGold) return
    if (BANNER_AD_UNIT_ID.isBlank()) return

    // Collected as state, so a change in the initializer's flow recomposes this slot and restarts
    // the effect below.
    val isSdkInitialized by LevelPlayInitializer.initialized.collectAsState()

    // All three flags are keyed to placement, so switching placement starts from fresh state.
    var shouldLoadBanner by remember(placement) {
        mutableStateOf(false)
    }

    var bannerAlreadyFailed by remember(placement) {
        mutableStateOf(false)
    }

    var bannerAlreadyLoaded by remember(placement) {
        mutableStateOf(false)
    }

    // Each rerun first clears the flags, which hides the banner again until the delay has elapsed
    // once more.
    LaunchedEffect(
        placement,
        isPremiumUser,
        isSdkInitialized
    ) {
        shouldLoadBanner = false
        bannerAlreadyFailed = false
        bannerAlreadyLoaded = false

        if (isPremiumUser || !isSdkInitialized) {
            return@LaunchedEffect
        }

        // For example, with an initialDelayMs of 1500, the banner is composed about 1.5 s after
        // the SDK reports it is initialized. If a key changes during the wait, the effect is
        // cancelled and shouldLoadBanner stays false.
        delay(placement.initialDelayMs)

        shouldLoadBanner = true
    }

    // After a failed load the card is no longer composed, so the DisposableEffect below destroys
    // the view.
    if (!isSdkInitialized || !shouldLoadBanner || bannerAlreadyFailed) {
        return
    }

    val context = LocalContext.current

    // The SDK view is built from an Activity; if neither the context nor the holder supplies one,
    // nothing is shown.
    val activity = context as? Activity
        ?: CurrentActivityHolder.currentActivity
        ?: return

    // Read outside the remember block because that block cannot make composable calls.
    val colorScheme = MaterialTheme.colorScheme

    // Because the view is remembered per placement and loads on creation, recomposition does not
    // request a new ad.
    val bannerAdView = remember(placement) {
        val config = LevelPlayBannerAdView.Config.Builder()
            .setAdSize(LevelPlayAdSize.BANNER)
            .build()

        LevelPlayBannerAdView(
            activity,
            BANNER_AD_UNIT_ID,
            config
        ).apply {
            setBannerListener(
                object : LevelPlayBannerAdViewListener {
                    override fun onAdLoaded(
                        adInfo: LevelPlayAdInfo
                    ) {
                        // Writing Compose state from the SDK callback recomposes the slot with the
                        // label and full height.
                        bannerAlreadyLoaded = true
                    }

                    override fun onAdLoadFailed(
                        error: LevelPlayAdError
                    ) {
                        // This makes the early return above drop the slot entirely.
                        bannerAlreadyFailed = true
                    }

                    override fun onAdClicked(
                        adInfo: LevelPlayAdInfo
                    ) {
                    }

                    override fun onAdCollapsed(
                        adInfo: LevelPlayAdInfo
                    ) {
                    }

                    override fun onAdDisplayFailed(
                        adInfo: LevelPlayAdInfo,
                        error: LevelPlayAdError
                    ) {
                    }

                    override fun onAdDisplayed(
                        adInfo: LevelPlayAdInfo
                    ) {
                    }

                    override fun onAdExpanded(
                        adInfo: LevelPlayAdInfo
                    ) {
                    }

                    override fun onAdLeftApplication(
                        adInfo: LevelPlayAdInfo
                    ) {
                    }
                }
            )

            setBackgroundColor(
                colorScheme.surface.toArgb()
            )

            loadAd()
        }
    }

    DisposableEffect(bannerAdView) {
        // The view is removed from its parent before destroy so it is not left attached to the
        // AndroidView host.
        onDispose {
            (bannerAdView.parent as? ViewGroup)
                ?.removeView(bannerAdView)

            bannerAdView.destroy()
        }
    }

    GanguCard(
        modifier = modifier.fillMaxWidth()
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (bannerAlreadyLoaded) {
                Text(
                    text = "Sponsored",
                    style = MaterialTheme.typography.labelSmall,
                    color = colorScheme.onSurface.copy(
                        alpha = 0.60f
                    )
                )
            }

            // The view stays attached at minimal height until an ad has loaded.
            AndroidView(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (bannerAlreadyLoaded) {
                            // Gives the loaded banner a minimum height of 52 dp inside the card.
                            Modifier.heightIn(min = 52.dp)
                        } else {
                            Modifier.height(1.dp)
                        }
                    ),
                factory = {
                    bannerAdView
                }
            )
        }
    }
}
