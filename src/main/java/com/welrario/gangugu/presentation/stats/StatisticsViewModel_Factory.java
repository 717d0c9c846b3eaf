/*
 * Builds StatisticsViewModel instances for Dagger from three dependencies: the user data
 * repository, the auth repository and the monetization repository. The factory stores one Provider
 * for each. get resolves all three on every call and passes them to newInstance, which invokes the
 * view model constructor in that order.
 */
package com.welrario.gangugu.presentation.stats;

import com.welrario.gangugu.domain.repository.AuthRepository;
import com.welrario.gangugu.domain.repository.UserDataRepository;
import com.welrario.gangugu.monetization.data.MonetizationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticsViewModel_Factory implements Factory<StatisticsViewModel> {
  private final Provider<UserDataRepository> userDataRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<MonetizationRepository> monetizationRepositoryProvider;

  /**
   * Only stores the providers; nothing is resolved until get is called.
   */
  public StatisticsViewModel_Factory(Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<MonetizationRepository> monetizationRepositoryProvider) {
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.monetizationRepositoryProvider = monetizationRepositoryProvider;
  }

  @Override
  public StatisticsViewModel get() {
    // Resolves the three providers once per call, in the listed order. Sharing of the repositories
    // between view models depends on the providers' scoping.
    return newInstance(userDataRepositoryProvider.get(), authRepositoryProvider.get(), monetizationRepositoryProvider.get());
  }

  public static StatisticsViewModel_Factory create(
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<MonetizationRepository> monetizationRepositoryProvider) {
    return new StatisticsViewModel_Factory(userDataRepositoryProvider, authRepositoryProvider, monetizationRepositoryProvider);
  }

  /**
   * Creates the view model from repositories that are already resolved, bypassing the providers.
   */
  public static StatisticsViewModel newInstance(UserDataRepository userDataRepository,
      AuthRepository authRepository, MonetizationRepository monetizationRepository) {
    return new StatisticsViewModel(userDataRepository, authRepository, monetizationRepository);
  }
}
