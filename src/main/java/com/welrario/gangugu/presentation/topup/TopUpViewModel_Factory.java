/*
 * Builds TopUpViewModel for Dagger from seven Providers, one per constructor argument, stored at
 * construction and queried again on each get() call. create() is the static entry that wraps the
 * providers. newInstance() takes already-resolved dependencies and calls the constructor, so get()
 * and any direct caller go through the same construction step. The factory keeps no view model of
 * its own; each get() returns a new TopUpViewModel.
 */
package com.welrario.gangugu.presentation.topup;

import com.welrario.gangugu.core.analytics.AdRewardAnalytics;
import com.welrario.gangugu.core.model.EconomyLocalStore;
import com.welrario.gangugu.core.sound.SoundController;
import com.welrario.gangugu.data.remote.RemoteConfigRepository;
import com.welrario.gangugu.data.repository.SignupRewardRepository;
import com.welrario.gangugu.domain.economy.WalletService;
import com.welrario.gangugu.monetization.data.MonetizationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TopUpViewModel_Factory implements Factory<TopUpViewModel> {
  private final Provider<WalletService> walletServiceProvider;

  private final Provider<EconomyLocalStore> economyLocalStoreProvider;

  private final Provider<SoundController> soundControllerProvider;

  private final Provider<AdRewardAnalytics> adRewardAnalyticsProvider;

  private final Provider<RemoteConfigRepository> remoteConfigRepositoryProvider;

  private final Provider<SignupRewardRepository> signupRewardRepositoryProvider;

  private final Provider<MonetizationRepository> monetizationRepositoryProvider;

  /**
   * The argument order must match create() and the fields; all seven Provider types differ, so a
   * swapped pair fails to compile rather than quietly exchanging dependencies.
   */
  public TopUpViewModel_Factory(Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider,
      Provider<SoundController> soundControllerProvider,
      Provider<AdRewardAnalytics> adRewardAnalyticsProvider,
      Provider<RemoteConfigRepository> remoteConfigRepositoryProvider,
      Provider<SignupRewardRepository> signupRewardRepositoryProvider,
      Provider<MonetizationRepository> monetizationRepositoryProvider) {
    this.walletServiceProvider = walletServiceProvider;
    this.economyLocalStoreProvider = economyLocalStoreProvider;
    this.soundControllerProvider = soundControllerProvider;
    this.adRewardAnalyticsProvider = adRewardAnalyticsProvider;
    this.remoteConfigRepositoryProvider = remoteConfigRepositoryProvider;
    this.signupRewardRepositoryProvider = signupRewardRepositoryProvider;
    this.monetizationRepositoryProvider = monetizationRepositoryProvider;
  }

  @Override
  public TopUpViewModel get() {
    // Each provider is queried in declaration order, wallet service first and monetization
    // repository last; if one throws, the later ones are never queried and no view model is built.
    return newInstance(walletServiceProvider.get(), economyLocalStoreProvider.get(), soundControllerProvider.get(), adRewardAnalyticsProvider.get(), remoteConfigRepositoryProvider.get(), signupRewardRepositoryProvider.get(), monetizationRepositoryProvider.get());
  }

  public static TopUpViewModel_Factory create(Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider,
      Provider<SoundController> soundControllerProvider,
      Provider<AdRewardAnalytics> adRewardAnalyticsProvider,
      Provider<RemoteConfigRepository> remoteConfigRepositoryProvider,
      Provider<SignupRewardRepository> signupRewardRepositoryProvider,
      Provider<MonetizationRepository> monetizationRepositoryProvider) {
    return new TopUpViewModel_Factory(walletServiceProvider, economyLocalStoreProvider, soundControllerProvider, adRewardAnalyticsProvider, remoteConfigRepositoryProvider, signupRewardRepositoryProvider, monetizationRepositoryProvider);
  }

  /**
   * Arguments pass unchanged and in the same order to the TopUpViewModel constructor; nothing here
   * checks for null, so nulls reach the constructor as given.
   */
  public static TopUpViewModel newInstance(WalletService walletService,
      EconomyLocalStore economyLocalStore, SoundController soundController,
      AdRewardAnalytics adRewardAnalytics, RemoteConfigRepository remoteConfigRepository,
      SignupRewardRepository signupRewardRepository,
      MonetizationRepository monetizationRepository) {
    return new TopUpViewModel(walletService, economyLocalStore, soundController, adRewardAnalytics, remoteConfigRepository, signupRewardRepository, monetizationRepository);
  }
}
