/*
 * Builds HomeEconomyViewModel instances for dependency injection from five providers: wallet
 * service, economy local store, sound controller, monetization repository and signup reward
 * repository. The constructor and create() only keep the providers, and nothing is resolved until
 * get(). get() asks each provider for a value and hands all five to newInstance, which forwards
 * them to the ViewModel constructor.
 */
package com.welrario.gangugu.presentation.home;

import com.welrario.gangugu.core.model.EconomyLocalStore;
import com.welrario.gangugu.core.sound.SoundController;
import com.welrario.gangugu.data.repository.SignupRewardRepository;
import com.welrario.gangugu.domain.economy.WalletService;
import com.welrario.gangugu.monetization.data.MonetizationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeEconomyViewModel_Factory implements Factory<HomeEconomyViewModel> {
  private final Provider<WalletService> walletServiceProvider;

  private final Provider<EconomyLocalStore> economyLocalStoreProvider;

  private final Provider<SoundController> soundControllerProvider;

  private final Provider<MonetizationRepository> monetizationRepositoryProvider;

  private final Provider<SignupRewardRepository> signupRewardRepositoryProvider;

  /**
   * Stores the providers without calling them, so building the factory creates no dependencies.
   */
  public HomeEconomyViewModel_Factory(Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider,
      Provider<SoundController> soundControllerProvider,
      Provider<MonetizationRepository> monetizationRepositoryProvider,
      Provider<SignupRewardRepository> signupRewardRepositoryProvider) {
    this.walletServiceProvider = walletServiceProvider;
    this.economyLocalStoreProvider = economyLocalStoreProvider;
    this.soundControllerProvider = soundControllerProvider;
    this.monetizationRepositoryProvider = monetizationRepositoryProvider;
    this.signupRewardRepositoryProvider = signupRewardRepositoryProvider;
  }

  @Override
  public HomeEconomyViewModel get() {
    // Providers are called left to right in field order, and each get() builds a new ViewModel.
    // Whether the dependencies themselves are new or shared depends on their providers. An
    // exception from any provider stops construction and propagates out of get().
    return newInstance(walletServiceProvider.get(), economyLocalStoreProvider.get(), soundControllerProvider.get(), monetizationRepositoryProvider.get(), signupRewardRepositoryProvider.get());
  }

  /**
   * Static counterpart of the constructor that caches nothing, so two calls give two independent
   * factories over the same providers.
   */
  public static HomeEconomyViewModel_Factory create(Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider,
      Provider<SoundController> soundControllerProvider,
      Provider<MonetizationRepository> monetizationRepositoryProvider,
      Provider<SignupRewardRepository> signupRewardRepositoryProvider) {
    return new HomeEconomyViewModel_Factory(walletServiceProvider, economyLocalStoreProvider, soundControllerProvider, monetizationRepositoryProvider, signupRewardRepositoryProvider);
  }

  /**
   * Arguments go through to the constructor by position. All five types differ, so a reordered
   * constructor fails to compile here rather than silently swapping values, but this method and
   * get() must then be updated together.
   */
  public static HomeEconomyViewModel newInstance(WalletService walletService,
      EconomyLocalStore economyLocalStore, SoundController soundController,
      MonetizationRepository monetizationRepository,
      SignupRewardRepository signupRewardRepository) {
    return new HomeEconomyViewModel(walletService, economyLocalStore, soundController, monetizationRepository, signupRewardRepository);
  }
}
