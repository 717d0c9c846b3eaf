/*
 * Tells Dagger which implementations back the monetization interfaces: PaymentManager resolves to
 * NowPaymentsManager and MonetizationFlavorInitializer to the no-op initializer, each as a
 * singleton. @Binds generates no factory code; Dagger passes the existing implementation through.
 */
package com.welrario.gangugu.di

import com.welrario.gangugu.monetization.MonetizationFlavorInitializer
import com.welrario.gangugu.monetization.NoopMonetizationFlavorInitializer
import com.welrario.gangugu.monetization.NowPaymentsManager
import com.welrario.gangugu.monetization.PaymentManager
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class FlavorPaymentModule {
    @Binds
    @Singleton
    abstract fun bindMonetizationFlavorInitializer(
        impl: NoopMonetizationFlavorInitializer
    ): MonetizationFlavorInitializer

    @Binds
    @Singleton
    abstract fun bindPaymentManager(impl: NowPaymentsManager): PaymentManager
}
