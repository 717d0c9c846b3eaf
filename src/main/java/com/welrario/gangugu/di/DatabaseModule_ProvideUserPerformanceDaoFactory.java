package com.welrario.gangugu.di;

import com.welrario.gangugu.data.dao.UserPerformanceDao;
import com.welrario.gangugu.data.database.GanguDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideUserPerformanceDaoFactory implements Factory<UserPerformanceDao> {
  private final Provider<GanguDatabase> databaseProvider;

  public DatabaseModule_ProvideUserPerformanceDaoFactory(Provider<GanguDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public UserPerformanceDao get() {
    return provideUserPerformanceDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideUserPerformanceDaoFactory create(Provider<GanguDatabase> databaseProvider) {
    return new DatabaseModule_ProvideUserPerformanceDaoFactory(databaseProvider);
  }

  public static UserPerformanceDao provideUserPerformanceDao(GanguDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideUserPerformanceDao(database));
  }
}
