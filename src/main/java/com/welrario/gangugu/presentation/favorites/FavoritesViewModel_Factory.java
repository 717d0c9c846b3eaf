/*
 * Makes FavoritesViewModel instances for Dagger from providers of an app Context, an
 * AuthRepository and a UserDataRepository. The constructor and create only store the providers.
 * Each get call asks all three for values in that order and passes them to newInstance. Because
 * the providers are queried on every call, two view models receive the same dependency objects
 * only if the providers return them.
 */
package com.welrario.gangugu.presentation.favorites;

import android.content.Context;

import com.welrario.gangugu.domain.repository.AuthRepository;
import com.welrario.gangugu.domain.repository.UserDataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoritesViewModel_Factory implements Factory<FavoritesViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  public FavoritesViewModel_Factory(Provider<Context> appContextProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<UserDataRepository> userDataRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
  }

  /**
   * If one provider fails, the exception propagates out of get, and the providers earlier in the
   * argument list have already been called.
   */
  @Override
  public FavoritesViewModel get() {
    return newInstance(appContextProvider.get(), authRepositoryProvider.get(), userDataRepositoryProvider.get());
  }

  public static FavoritesViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<UserDataRepository> userDataRepositoryProvider) {
    return new FavoritesViewModel_Factory(appContextProvider, authRepositoryProvider, userDataRepositoryProvider);
  }

  /**
   * Direct construction path for callers that hold the three dependencies already; it does nothing
   * beyond calling the constructor.
   */
  public static FavoritesViewModel newInstance(Context appContext, AuthRepository authRepository,
      UserDataRepository userDataRepository) {
    return new FavoritesViewModel(appContext, authRepository, userDataRepository);
  }
}
