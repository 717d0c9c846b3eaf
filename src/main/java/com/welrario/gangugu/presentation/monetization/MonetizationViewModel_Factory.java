/*
 * Builds a MonetizationViewModel for Dagger from four providers: a payment manager, an ad manager,
 * a monetization repository and payment country hints. get() resolves every provider and forwards
 * the four values to newInstance, which calls the constructor with them in the same order.
 * create() only wraps the constructor, so callers can obtain the factory statically.
 */
package com.welrario.gangugu.presentation.monetization;

import com.welrario.gangugu.monetization.PaymentManager;
import com.welrario.gangugu.monetization.ads.AdManager;
import com.welrario.gangugu.monetization.data.MonetizationRepository;
import com.welrario.gangugu.monetization.data.PaymentCountryHintsProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MonetizationViewModel_Factory implements Factory<MonetizationViewModel> {
  private final Provider<PaymentManager> paymentManagerProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<MonetizationRepository> monetizationRepositoryProvider;

  private final Provider<PaymentCountryHintsProvider> paymentCountryHintsProvider;

  public MonetizationViewModel_Factory(Provider<PaymentManager> paymentManagerProvider,
      Provider<AdManager> adManagerProvider,
      Provider<MonetizationRepository> monetizationRepositoryProvider,
      Provider<PaymentCountryHintsProvider> paymentCountryHintsProvider) {
    this.paymentManagerProvider = paymentManagerProvider;
    this.adManagerProvider = adManagerProvider;
    this.monetizationRepositoryProvider = monetizationRepositoryProvider;
    this.paymentCountryHintsProvider = paymentCountryHintsProvider;
  }

  /**
   * Returns a fresh view model on each call. The providers are queried in field order, so any side
   * effects of their get() calls run in that order too.
   */
  @Override
  public MonetizationViewModel get() {
    return newInstance(paymentManagerProvider.get(), adManagerProvider.get(), monetizationRepositoryProvider.get(), paymentCountryHintsProvider.get());
  }

  public static MonetizationViewModel_Factory create(
      Provider<PaymentManager> paymentManagerProvider, Provider<AdManager> adManagerProvider,
      Provider<MonetizationRepository> monetizationRepositoryProvider,
      Provider<PaymentCountryHintsProvider> paymentCountryHintsProvider) {
    return new MonetizationViewModel_Factory(paymentManagerProvider, adManagerProvider, monetizationRepositoryProvider, paymentCountryHintsProvider);
  }

  /**
   * Lets code that already holds the four dependencies build the view model without providers. The
   * argument order must match the view model constructor.
   */
  public static MonetizationViewModel newInstance(PaymentManager paymentManager,
      AdManager adManager, MonetizationRepository monetizationRepository,
      PaymentCountryHintsProvider paymentCountryHintsProvider) {
    return new MonetizationViewModel(paymentManager, adManager, monetizationRepository, paymentCountryHintsProvider);
  }
}
