/*
 * Builds StoreViewModel instances for Dagger by holding one Provider per constructor dependency
 * and pulling a value from each every time get() is called. The static create method wraps the
 * four providers in a new factory. newInstance calls the constructor with already-resolved values,
 * so get() and direct callers share one construction step. Whether the providers hand back new or
 * shared objects depends on how they were bound, not on this class.
 */
package com.welrario.gangugu.presentation.store;

import com.welrario.gangugu.core.sound.SoundController;
import com.welrario.gangugu.domain.economy.WalletService;
import com.welrario.gangugu.domain.repository.UserDataRepository;
import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreViewModel_Factory implements Factory<StoreViewModel> {
  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  private final Provider<WalletService> walletServiceProvider;

  private final Provider<SoundController> soundControllerProvider;

  public StoreViewModel_Factory(Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<WalletService> walletServiceProvider,
      Provider<SoundController> soundControllerProvider) {
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.walletServiceProvider = walletServiceProvider;
    this.soundControllerProvider = soundControllerProvider;
  }

  @Override
  public StoreViewModel get() {
    // Providers are queried in constructor order: auth, user data repository, wallet service,
    // sound controller; one that throws stops construction before any view model exists.
    return newInstance(firebaseAuthProvider.get(), userDataRepositoryProvider.get(), walletServiceProvider.get(), soundControllerProvider.get());
  }

  public static StoreViewModel_Factory create(Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<WalletService> walletServiceProvider,
      Provider<SoundController> soundControllerProvider) {
    return new StoreViewModel_Factory(firebaseAuthProvider, userDataRepositoryProvider, walletServiceProvider, soundControllerProvider);
  }

  public static StoreViewModel newInstance(FirebaseAuth firebaseAuth,
      UserDataRepository userDataRepository, WalletService walletService,
      SoundController soundController) {
    return new StoreViewModel(firebaseAuth, userDataRepository, walletService, soundController);
  }
}
