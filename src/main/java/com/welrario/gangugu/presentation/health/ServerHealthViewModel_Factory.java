/*
 * Builds ServerHealthViewModel instances for dependency injection. The factory holds a provider
 * for its one repository dependency, and each get() asks that provider for a repository and passes
 * it to newInstance, which calls the constructor.
 */
package com.welrario.gangugu.presentation.health;

import com.welrario.gangugu.data.health.ApiHealthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServerHealthViewModel_Factory implements Factory<ServerHealthViewModel> {
  private final Provider<ApiHealthRepository> repositoryProvider;

  public ServerHealthViewModel_Factory(Provider<ApiHealthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ServerHealthViewModel get() {
    // The repository is resolved at call time, not when the factory is built, and every call
    // produces a new ViewModel.
    return newInstance(repositoryProvider.get());
  }

  public static ServerHealthViewModel_Factory create(
      Provider<ApiHealthRepository> repositoryProvider) {
    return new ServerHealthViewModel_Factory(repositoryProvider);
  }

  public static ServerHealthViewModel newInstance(ApiHealthRepository repository) {
    return new ServerHealthViewModel(repository);
  }
}
