/*
 * Builds QuickOnlineViewModel instances for Dagger from six dependencies: the socket client
 * manager, the user data repository, FirebaseAuth, the wallet service, the economy local store and
 * the sound controller. The constructor, or the static create, stores one Provider for each. Each
 * get call asks every provider for a value and hands the six results to newInstance, which calls
 * the view model constructor in the same order. Because providers are read only inside get, no
 * dependency is created until a view model is requested.
 */
package com.welrario.gangugu.presentation.quickonline;

import com.welrario.gangugu.core.model.EconomyLocalStore;
import com.welrario.gangugu.core.sound.SoundController;
import com.welrario.gangugu.data.quickonline.QuickOnlineSocketClientManager;
import com.welrario.gangugu.domain.economy.WalletService;
import com.welrario.gangugu.domain.repository.UserDataRepository;
import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QuickOnlineViewModel_Factory implements Factory<QuickOnlineViewModel> {
  private final Provider<QuickOnlineSocketClientManager> socketClientManagerProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<WalletService> walletServiceProvider;

  private final Provider<EconomyLocalStore> economyLocalStoreProvider;

  private final Provider<SoundController> soundControllerProvider;

  /**
   * Stores the providers without calling any of them, so building the factory does not trigger
   * dependency creation.
   */
  public QuickOnlineViewModel_Factory(
      Provider<QuickOnlineSocketClientManager> socketClientManagerProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider,
      Provider<SoundController> soundControllerProvider) {
    this.socketClientManagerProvider = socketClientManagerProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.walletServiceProvider = walletServiceProvider;
    this.economyLocalStoreProvider = economyLocalStoreProvider;
    this.soundControllerProvider = soundControllerProvider;
  }

  @Override
  public QuickOnlineViewModel get() {
    // Reads each provider once per call, left to right in parameter order. Whether the objects are
    // fresh or shared across view models is decided by the providers, not here.
    return newInstance(socketClientManagerProvider.get(), userDataRepositoryProvider.get(), firebaseAuthProvider.get(), walletServiceProvider.get(), economyLocalStoreProvider.get(), soundControllerProvider.get());
  }

  /**
   * Static counterpart to the constructor, with the same six providers in the same order.
   */
  public static QuickOnlineViewModel_Factory create(
      Provider<QuickOnlineSocketClientManager> socketClientManagerProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider,
      Provider<SoundController> soundControllerProvider) {
    return new QuickOnlineViewModel_Factory(socketClientManagerProvider, userDataRepositoryProvider, firebaseAuthProvider, walletServiceProvider, economyLocalStoreProvider, soundControllerProvider);
  }

  /**
   * Creates the view model from dependencies that are already resolved. get uses it, and a caller
   * that holds the objects can call it directly.
   */
  public static QuickOnlineViewModel newInstance(
      QuickOnlineSocketClientManager socketClientManager,
      UserDataRepository userDataRepository, FirebaseAuth firebaseAuth,
      WalletService walletService, EconomyLocalStore economyLocalStore,
      SoundController soundController) {
    return new QuickOnlineViewModel(socketClientManager, userDataRepository, firebaseAuth, walletService, economyLocalStore, soundController);
  }
}
