/*
 * Creates GameViewModel objects for Dagger from a GameRepository and a PlayerRepository. The
 * providers are stored at construction and only read in get(), so the repositories are resolved
 * when a view model is requested, not when the factory is built.
 */
package com.welrario.gangugu.feature.game;

import com.welrario.gangugu.domain.repository.GameRepository;
import com.welrario.gangugu.domain.repository.PlayerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GameViewModel_Factory implements Factory<GameViewModel> {
  private final Provider<GameRepository> gameRepositoryProvider;

  private final Provider<PlayerRepository> playerRepositoryProvider;

  public GameViewModel_Factory(Provider<GameRepository> gameRepositoryProvider,
      Provider<PlayerRepository> playerRepositoryProvider) {
    this.gameRepositoryProvider = gameRepositoryProvider;
    this.playerRepositoryProvider = playerRepositoryProvider;
  }

  @Override
  public GameViewModel get() {
    return newInstance(gameRepositoryProvider.get(), playerRepositoryProvider.get());
  }

  public static GameViewModel_Factory create(Provider<GameRepository> gameRepositoryProvider,
      Provider<PlayerRepository> playerRepositoryProvider) {
    return new GameViewModel_Factory(gameRepositoryProvider, playerRepositoryProvider);
  }

  /**
   * Static path that skips the providers, so callers that already hold both repositories can build
   * the view model; get() delegates here, so both routes share one constructor call.
   */
  public static GameViewModel newInstance(GameRepository gameRepository,
      PlayerRepository playerRepository) {
    return new GameViewModel(gameRepository, playerRepository);
  }
}
