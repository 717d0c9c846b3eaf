/*
 * Builds a LobbyViewModel for Dagger from providers of a game repository and an auth repository.
 * Dagger calls get(), which resolves both providers and passes the results to newInstance, so the
 * constructor is called in only one place.
 */
package com.welrario.gangugu.presentation.lobby;

import com.welrario.gangugu.domain.repository.AuthRepository;
import com.welrario.gangugu.domain.repository.GameRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LobbyViewModel_Factory implements Factory<LobbyViewModel> {
  private final Provider<GameRepository> gameRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public LobbyViewModel_Factory(Provider<GameRepository> gameRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.gameRepositoryProvider = gameRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  /**
   * Each call asks both providers again and returns a new view model, because nothing is cached in
   * this factory.
   */
  @Override
  public LobbyViewModel get() {
    return newInstance(gameRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static LobbyViewModel_Factory create(Provider<GameRepository> gameRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new LobbyViewModel_Factory(gameRepositoryProvider, authRepositoryProvider);
  }

  public static LobbyViewModel newInstance(GameRepository gameRepository,
      AuthRepository authRepository) {
    return new LobbyViewModel(gameRepository, authRepository);
  }
}
