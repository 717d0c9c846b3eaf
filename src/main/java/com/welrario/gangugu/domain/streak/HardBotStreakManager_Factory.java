/*
 * Builds HardBotStreakManager objects for Dagger from a Context and a UserPerformanceDao, each
 * taken from its own Provider. get() asks both providers on every call and passes the results to
 * newInstance, which calls the constructor directly.
 */
package com.welrario.gangugu.domain.streak;

import android.content.Context;

import com.welrario.gangugu.data.dao.UserPerformanceDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HardBotStreakManager_Factory implements Factory<HardBotStreakManager> {
  private final Provider<Context> contextProvider;

  private final Provider<UserPerformanceDao> userPerformanceDaoProvider;

  public HardBotStreakManager_Factory(Provider<Context> contextProvider,
      Provider<UserPerformanceDao> userPerformanceDaoProvider) {
    this.contextProvider = contextProvider;
    this.userPerformanceDaoProvider = userPerformanceDaoProvider;
  }

  @Override
  public HardBotStreakManager get() {
    // The Context is fetched before the DAO, matching the constructor's parameter order; any
    // sharing of either dependency is left to its provider.
    return newInstance(contextProvider.get(), userPerformanceDaoProvider.get());
  }

  public static HardBotStreakManager_Factory create(Provider<Context> contextProvider,
      Provider<UserPerformanceDao> userPerformanceDaoProvider) {
    return new HardBotStreakManager_Factory(contextProvider, userPerformanceDaoProvider);
  }

  public static HardBotStreakManager newInstance(Context context,
      UserPerformanceDao userPerformanceDao) {
    return new HardBotStreakManager(context, userPerformanceDao);
  }
}
