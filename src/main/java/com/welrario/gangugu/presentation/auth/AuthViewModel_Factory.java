/*
 * Builds AuthViewModel instances for Dagger from an AuthRepository provider and a SoundController
 * provider. create wraps the two providers in a new factory. Each get call then pulls one value
 * from each provider, in that order, and passes them to newInstance, which is the only caller of
 * the constructor.
 */
package com.welrario.gangugu.presentation.auth;

import com.welrario.gangugu.core.sound.SoundController;
import com.welrario.gangugu.domain.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SoundController> soundControllerProvider;

  public AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<SoundController> soundControllerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.soundControllerProvider = soundControllerProvider;
  }

  /**
   * A new view model results from every call; any sharing of the repository or sound controller is
   * decided by the providers.
   */
  @Override
  public AuthViewModel get() {
    return newInstance(authRepositoryProvider.get(), soundControllerProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<SoundController> soundControllerProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider, soundControllerProvider);
  }

  public static AuthViewModel newInstance(AuthRepository authRepository,
      SoundController soundController) {
    return new AuthViewModel(authRepository, soundController);
  }
}
