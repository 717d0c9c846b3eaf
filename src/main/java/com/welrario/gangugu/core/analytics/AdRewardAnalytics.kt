/*
 * Logs the ad_reward_granted Firebase Analytics event with the slot string as its only parameter,
 * through one app-wide instance that Hilt injects.
 */
package com.welrario.gangugu.core.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AdRewardAnalytics @Inject constructor(@ApplicationContext context: Context) {

    /**
     * Built from the application context, so this singleton holds no activity reference.
     */
    private val analytics = FirebaseAnalytics.getInstance(context)

    fun logAdRewardGranted(slot: String) {
        val builder = ParametersBuilder()
        builder.param("slot", slot)
        analytics.logEvent("ad_reward_granted", builder.bundle)
    }
}
