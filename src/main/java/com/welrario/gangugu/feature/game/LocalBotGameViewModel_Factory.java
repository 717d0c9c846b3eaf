/*
 * Builds LocalBotGameViewModel objects for Dagger from seven dependencies: an application Context,
 * the bot engine, the move history tracker, the wallet service, the local economy store, the sound
 * controller and the hard-bot streak manager. Each dependency sits behind its own Provider, kept
 * in a final field. get() reads all seven once per call and hands them to newInstance, which calls
 * the constructor. The argument order in get(), create() and newInstance() must match the
 * constructor's parameter order; because all seven types differ, swapping two arguments fails to
 * compile rather than misrouting values.
 */
package com.welrario.gangugu.feature.game;

import android.content.Context;

import com.welrario.gangugu.core.model.EconomyLocalStore;
import com.welrario.gangugu.core.sound.SoundController;
import com.welrario.gangugu.domain.economy.WalletService;
import com.welrario.gangugu.domain.streak.HardBotStreakManager;
import com.welrario.gangugu.game.ai.GameHistoryTracker;
import com.welrario.gangugu.game.ai.GanguBotEngine;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalBotGameViewModel_Factory implements Factory<LocalBotGameViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<GanguBotEngine> ganguBotEngineProvider;

  private final Provider<GameHistoryTracker> gameHistoryTrackerProvider;

  private final Provider<WalletService> walletServiceProvider;

  private final Provider<EconomyLocalStore> economyLocalStoreProvider;

  private final Provider<SoundController> soundControllerProvider;

  private final Provider<HardBotStreakManager> hardBotStreakManagerProvider;

  public LocalBotGameViewModel_Factory(Provider<Context> appContextProvider,
      Provider<GanguBotEngine> ganguBotEngineProvider,
      Provider<GameHistoryTracker> gameHistoryTrackerProvider,
      Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider,
      Provider<SoundController> soundControllerProvider,
      Provider<HardBotStreakManager> hardBotStreakManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.ganguBotEngineProvider = ganguBotEngineProvider;
    this.gameHistoryTrackerProvider = gameHistoryTrackerProvider;
    this.walletServiceProvider = walletServiceProvider;
    this.economyLocalStoreProvider = economyLocalStoreProvider;
    this.soundControllerProvider = soundControllerProvider;
    this.hardBotStreakManagerProvider = hardBotStreakManagerProvider;
  }

  @Override
  public LocalBotGameViewModel get() {
    // Each call builds a new view model and calls get() on every provider again, so dependencies
    // whose providers are unscoped are rebuilt for each view model.
    return newInstance(appContextProvider.get(), ganguBotEngineProvider.get(), gameHistoryTrackerProvider.get(), walletServiceProvider.get(), economyLocalStoreProvider.get(), soundControllerProvider.get(), hardBotStreakManagerProvider.get());
  }

  public static LocalBotGameViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<GanguBotEngine> ganguBotEngineProvider,
      Provider<GameHistoryTracker> gameHistoryTrackerProvider,
      Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider,
      Provider<SoundController> soundControllerProvider,
      Provider<HardBotStreakManager> hardBotStreakManagerProvider) {
    return new LocalBotGameViewModel_Factory(appContextProvider, ganguBotEngineProvider, gameHistoryTrackerProvider, walletServiceProvider, economyLocalStoreProvider, soundControllerProvider, hardBotStreakManagerProvider);
  }

  /**
   * Takes the same seven arguments as the constructor, in the same order; callers that already
   * hold the objects can use it without providers.
   */
  public static LocalBotGameViewModel newInstance(Context appContext,
      GanguBotEngine ganguBotEngine, GameHistoryTracker gameHistoryTracker,
      WalletService walletService, EconomyLocalStore economyLocalStore,
      SoundController soundController, HardBotStreakManager hardBotStreakManager) {
    return new LocalBotGameViewModel(appContext, ganguBotEngine, gameHistoryTracker, walletService, economyLocalStore, soundController, hardBotStreakManager);
  }
}
