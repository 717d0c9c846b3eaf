/*
 * Starts a coin purchase through MonetizationViewModel, whose payments manager and gateway client
 * share AppGraph's API client. The test checks that the order stays open: the view model stays in
 * AWAITING_PROVIDER, the server reports AWAITING_USER, and the wallet keeps the 100 coins the
 * account began with.
 */
package com.welrario.gangugu.presentation

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.welrario.gangugu.monetization.NowPaymentsManager
import com.welrario.gangugu.monetization.ads.AdManager
import com.welrario.gangugu.monetization.ads.AdPolicyController
import com.welrario.gangugu.monetization.ads.LevelPlayAdProvider
import com.welrario.gangugu.monetization.data.PaymentCountryHintsProvider
import com.welrario.gangugu.monetization.gateway.NowPaymentsGatewayClient
import com.welrario.gangugu.monetization.model.PaymentCheckoutPhase
import com.welrario.gangugu.monetization.model.PaymentPhase
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonetizationViewModelTest {
    private val g = AppGraph()

    @After
    fun tearDown() = g.stop()

    @Test
    fun aCoinPackPurchaseCreatesAnOrderThatStaysUnpaid() {
        g.signUp(coins = 100L)
        // A browser to open the checkout page in.
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        shadowOf(g.app.packageManager).addActivityIfNotPresent(browser)
        // The filter matches ACTION_VIEW intents with an http scheme in the default category, so
        // an intent opening an http checkout URL resolves to this activity.
        shadowOf(g.app.packageManager).addIntentFilterForActivity(
            browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") },
        )
        val vm = MonetizationViewModel(
            NowPaymentsManager(g.monetization, NowPaymentsGatewayClient(g.app, g.apiClient)),
            AdManager(LevelPlayAdProvider(), AdPolicyController()),
            g.monetization,
            PaymentCountryHintsProvider(g.app),
        )

        vm.purchaseCoins(1000)
        // latestOrderId is read only once the phase has reached AWAITING_PROVIDER; the !! fails
        // the test if no id was stored by then.
        g.awaitMain { vm.paymentState.value.phase == PaymentPhase.AWAITING_PROVIDER }
        val orderId = vm.paymentState.value.latestOrderId!!
        // The app polls while the checkout is open; nothing has been paid.
        Thread.sleep(2_000L)
        g.awaitMain { true }
        assertEquals(PaymentPhase.AWAITING_PROVIDER, vm.paymentState.value.phase)
        // getOrderStatus is a suspend call, so runBlocking waits for the server's answer.
        assertEquals(PaymentCheckoutPhase.AWAITING_USER, runBlocking { g.apiClient.getOrderStatus(orderId) }.state)
        // first() on observeBalance takes the current balance, which must still be the 100 coins
        // given at sign-up.
        assertEquals(100L, runBlocking { g.wallet.observeBalance().first() })
    }
}
