/*
 * Builds QuickOnlineHintViewModel instances for Dagger. Each get call reads the stored Provider
 * for the hint API and passes that value to newInstance, which calls the view model constructor.
 */
package com.welrario.gangugu.presentation.quickonline;

import com.welrario.gangugu.data.online.QuickHintApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QuickOnlineHintViewModel_Factory implements Factory<QuickOnlineHintViewModel> {
  private final Provider<QuickHintApi> quickHintApiProvider;

  public QuickOnlineHintViewModel_Factory(Provider<QuickHintApi> quickHintApiProvider) {
    this.quickHintApiProvider = quickHintApiProvider;
  }

  @Override
  public QuickOnlineHintViewModel get() {
    // The provider is read on every call, so whether repeated calls share one QuickHintApi depends
    // on the provider.
    return newInstance(quickHintApiProvider.get());
  }

  public static QuickOnlineHintViewModel_Factory create(
      Provider<QuickHintApi> quickHintApiProvider) {
    return new QuickOnlineHintViewModel_Factory(quickHintApiProvider);
  }

  /**
   * Builds the view model from an API object the caller already has, without going through any
   * provider.
   */
  public static QuickOnlineHintViewModel newInstance(QuickHintApi quickHintApi) {
    return new QuickOnlineHintViewModel(quickHintApi);
  }
}
