/*
 * Produces GameSetupViewModel instances for Dagger from a WalletService provider and an
 * EconomyLocalStore provider. create wraps the two providers in a new factory. Each get call
 * obtains a wallet service and then an economy store, and passes both to newInstance. newInstance
 * is the single place where the view model constructor runs.
 */
package com.welrario.gangugu.presentation.game;

import com.welrario.gangugu.core.model.EconomyLocalStore;
import com.welrario.gangugu.domain.economy.WalletService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GameSetupViewModel_Factory implements Factory<GameSetupViewModel> {
  private final Provider<WalletService> walletServiceProvider;

  private final Provider<EconomyLocalStore> economyLocalStoreProvider;

  public GameSetupViewModel_Factory(Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider) {
    this.walletServiceProvider = walletServiceProvider;
    this.economyLocalStoreProvider = economyLocalStoreProvider;
  }

  /**
   * A new view model is built on every call, so any state kept inside it is not shared between
   * calls.
   */
  @Override
  public GameSetupViewModel get() {
    return newInstance(walletServiceProvider.get(), economyLocalStoreProvider.get());
  }

  public static GameSetupViewModel_Factory create(Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider) {
    return new GameSetupViewModel_Factory(walletServiceProvider, economyLocalStoreProvider);
  }

  /**
   * Usable without providers when both dependencies are already at hand.
   */
  public static GameSetupViewModel newInstance(WalletService walletService,
      EconomyLocalStore economyLocalStore) {
    return new GameSetupViewModel(walletService, economyLocalStore);
  }
}
