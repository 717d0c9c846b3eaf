/*
 * Builds GameViewModel instances for Dagger from providers of a GameRepository, an AuthRepository
 * and a SavedStateHandle. The constructor and create only keep the providers. Each get call draws
 * one value from each, in that order, and forwards them to newInstance, which calls the
 * constructor. Every call yields a new view model, and whether the repository and state handle
 * objects are shared depends entirely on the providers supplied.
 */
package com.welrario.gangugu.presentation.game;

import androidx.lifecycle.SavedStateHandle;

import com.welrario.gangugu.domain.repository.AuthRepository;
import com.welrario.gangugu.domain.repository.GameRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GameViewModel_Factory implements Factory<GameViewModel> {
  private final Provider<GameRepository> gameRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public GameViewModel_Factory(Provider<GameRepository> gameRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.gameRepositoryProvider = gameRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  /**
   * The SavedStateHandle provider is asked last, after both repositories have been obtained.
   */
  @Override
  public GameViewModel get() {
    return newInstance(gameRepositoryProvider.get(), authRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static GameViewModel_Factory create(Provider<GameRepository> gameRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new GameViewModel_Factory(gameRepositoryProvider, authRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Static path that builds the view model from dependencies the caller already holds, without
   * consulting any provider.
   */
  public static GameViewModel newInstance(GameRepository gameRepository,
      AuthRepository authRepository, SavedStateHandle savedStateHandle) {
    return new GameViewModel(gameRepository, authRepository, savedStateHandle);
  }
}
