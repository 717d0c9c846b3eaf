/*
 * Builds an OnlineLobbyViewModel for Dagger from eight providers: a Context, the online socket
 * client manager, a user data repository, FirebaseAuth, a wallet service, the economy and room
 * performance local stores, and a sound controller. The fields only hold the providers, and
 * nothing is resolved until get() asks each provider once. get() then hands the eight values to
 * newInstance, the only place the constructor is called. create() and the public constructor both
 * just store the providers, so either one yields a working factory.
 */
package com.welrario.gangugu.presentation.online;

import android.content.Context;

import com.welrario.gangugu.core.model.EconomyLocalStore;
import com.welrario.gangugu.core.model.RoomPerformanceLocalStore;
import com.welrario.gangugu.core.sound.SoundController;
import com.welrario.gangugu.data.online.OnlineSocketClientManager;
import com.welrario.gangugu.domain.economy.WalletService;
import com.welrario.gangugu.domain.repository.UserDataRepository;
import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnlineLobbyViewModel_Factory implements Factory<OnlineLobbyViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<OnlineSocketClientManager> socketClientManagerProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<WalletService> walletServiceProvider;

  private final Provider<EconomyLocalStore> economyLocalStoreProvider;

  private final Provider<RoomPerformanceLocalStore> roomPerformanceLocalStoreProvider;

  private final Provider<SoundController> soundControllerProvider;

  /**
   * The providers are stored without checks. A null provider fails only later, with a
   * NullPointerException when get() calls it.
   */
  public OnlineLobbyViewModel_Factory(Provider<Context> appContextProvider,
      Provider<OnlineSocketClientManager> socketClientManagerProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider,
      Provider<RoomPerformanceLocalStore> roomPerformanceLocalStoreProvider,
      Provider<SoundController> soundControllerProvider) {
    this.appContextProvider = appContextProvider;
    this.socketClientManagerProvider = socketClientManagerProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.walletServiceProvider = walletServiceProvider;
    this.economyLocalStoreProvider = economyLocalStoreProvider;
    this.roomPerformanceLocalStoreProvider = roomPerformanceLocalStoreProvider;
    this.soundControllerProvider = soundControllerProvider;
  }

  /**
   * Each call resolves all eight providers in field order and builds a new view model. If any
   * provider throws, the exception leaves get() and no view model is created.
   */
  @Override
  public OnlineLobbyViewModel get() {
    return newInstance(appContextProvider.get(), socketClientManagerProvider.get(), userDataRepositoryProvider.get(), firebaseAuthProvider.get(), walletServiceProvider.get(), economyLocalStoreProvider.get(), roomPerformanceLocalStoreProvider.get(), soundControllerProvider.get());
  }

  /**
   * This static entry point does the same as the public constructor and takes the providers in the
   * same order as the fields.
   */
  public static OnlineLobbyViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<OnlineSocketClientManager> socketClientManagerProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider,
      Provider<RoomPerformanceLocalStore> roomPerformanceLocalStoreProvider,
      Provider<SoundController> soundControllerProvider) {
    return new OnlineLobbyViewModel_Factory(appContextProvider, socketClientManagerProvider, userDataRepositoryProvider, firebaseAuthProvider, walletServiceProvider, economyLocalStoreProvider, roomPerformanceLocalStoreProvider, soundControllerProvider);
  }

  /**
   * Passes the eight dependencies straight to the constructor in the same order. Use it when
   * instances already exist and no providers are involved.
   */
  public static OnlineLobbyViewModel newInstance(Context appContext,
      OnlineSocketClientManager socketClientManager, UserDataRepository userDataRepository,
      FirebaseAuth firebaseAuth, WalletService walletService, EconomyLocalStore economyLocalStore,
      RoomPerformanceLocalStore roomPerformanceLocalStore, SoundController soundController) {
    return new OnlineLobbyViewModel(appContext, socketClientManager, userDataRepository, firebaseAuth, walletService, economyLocalStore, roomPerformanceLocalStore, soundController);
  }
}
