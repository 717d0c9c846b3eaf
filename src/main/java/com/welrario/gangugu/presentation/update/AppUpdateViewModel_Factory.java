/*
 * Builds AppUpdateViewModel for Dagger from a single repository Provider; get() asks the provider
 * for a repository and hands it to newInstance, which calls the constructor.
 */
package com.welrario.gangugu.presentation.update;

import com.welrario.gangugu.data.update.AppUpdateRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppUpdateViewModel_Factory implements Factory<AppUpdateViewModel> {
  private final Provider<AppUpdateRepository> repositoryProvider;

  public AppUpdateViewModel_Factory(Provider<AppUpdateRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppUpdateViewModel get() {
    // The provider is asked again on every get() call, so each call builds a new view model.
    return newInstance(repositoryProvider.get());
  }

  public static AppUpdateViewModel_Factory create(
      Provider<AppUpdateRepository> repositoryProvider) {
    return new AppUpdateViewModel_Factory(repositoryProvider);
  }

  public static AppUpdateViewModel newInstance(AppUpdateRepository repository) {
    return new AppUpdateViewModel(repository);
  }
}
