/*
 * Puts the SETTINGS banner placement into a lazy item and passes isPremiumUser through. Whether
 * anything shows is decided inside BannerAdSlot.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.welrario.gangugu.monetization.ads.BannerAdSlot
import com.welrario.gangugu.monetization.ads.BannerPlacement

@Composable
internal fun LazyItemScope.SettingsBannerAdSection(isPremiumUser: Boolean) {
    BannerAdSlot(BannerPlacement.SETTINGS, isPremiumUser)
}
