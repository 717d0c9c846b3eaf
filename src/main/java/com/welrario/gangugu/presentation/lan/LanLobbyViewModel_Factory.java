/*
 * Builds LanLobbyViewModel instances for dependency injection from seven providers: application
 * Context, user data repository, FirebaseAuth, wallet service, economy local store, room
 * performance local store and sound controller. The constructor and create() only keep the
 * providers. get() resolves all seven at call time and passes them to newInstance, which calls the
 * ViewModel constructor directly, so each get() returns a new ViewModel.
 */
package com.welrario.gangugu.presentation.lan;

import android.content.Context;

import com.welrario.gangugu.core.model.EconomyLocalStore;
import com.welrario.gangugu.core.model.RoomPerformanceLocalStore;
import com.welrario.gangugu.core.sound.SoundController;
import com.welrario.gangugu.domain.economy.WalletService;
import com.welrario.gangugu.domain.repository.UserDataRepository;
import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanLobbyViewModel_Factory implements Factory<LanLobbyViewModel> {
  /**
   * Supplies the value passed as appContext. Which Context this is depends on how the provider is
   * bound.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<WalletService> walletServiceProvider;

  private final Provider<EconomyLocalStore> economyLocalStoreProvider;

  private final Provider<RoomPerformanceLocalStore> roomPerformanceLocalStoreProvider;

  private final Provider<SoundController> soundControllerProvider;

  /**
   * Keeps references only, so no dependency, including the FirebaseAuth instance, is created when
   * the factory is built.
   */
  public LanLobbyViewModel_Factory(Provider<Context> appContextProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider,
      Provider<RoomPerformanceLocalStore> roomPerformanceLocalStoreProvider,
      Provider<SoundController> soundControllerProvider) {
    this.appContextProvider = appContextProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.walletServiceProvider = walletServiceProvider;
    this.economyLocalStoreProvider = economyLocalStoreProvider;
    this.roomPerformanceLocalStoreProvider = roomPerformanceLocalStoreProvider;
    this.soundControllerProvider = soundControllerProvider;
  }

  @Override
  public LanLobbyViewModel get() {
    // Providers are resolved in declared order from context to sound controller. If any one
    // throws, the remaining ones are not called and no ViewModel is built.
    return newInstance(appContextProvider.get(), userDataRepositoryProvider.get(), firebaseAuthProvider.get(), walletServiceProvider.get(), economyLocalStoreProvider.get(), roomPerformanceLocalStoreProvider.get(), soundControllerProvider.get());
  }

  public static LanLobbyViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<WalletService> walletServiceProvider,
      Provider<EconomyLocalStore> economyLocalStoreProvider,
      Provider<RoomPerformanceLocalStore> roomPerformanceLocalStoreProvider,
      Provider<SoundController> soundControllerProvider) {
    // Returns a new factory on each call, and nothing is cached between calls.
    return new LanLobbyViewModel_Factory(appContextProvider, userDataRepositoryProvider, firebaseAuthProvider, walletServiceProvider, economyLocalStoreProvider, roomPerformanceLocalStoreProvider, soundControllerProvider);
  }

  /**
   * Parameters match the LanLobbyViewModel constructor one to one. All seven types are distinct,
   * so a changed constructor order breaks compilation here instead of mixing up arguments, but
   * get() and this method must then change together.
   */
  public static LanLobbyViewModel newInstance(Context appContext,
      UserDataRepository userDataRepository, FirebaseAuth firebaseAuth,
      WalletService walletService, EconomyLocalStore economyLocalStore,
      RoomPerformanceLocalStore roomPerformanceLocalStore, SoundController soundController) {
    return new LanLobbyViewModel(appContext, userDataRepository, firebaseAuth, walletService, economyLocalStore, roomPerformanceLocalStore, soundController);
  }
}
