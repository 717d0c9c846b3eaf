package com.welrario.gangugu.di;

import com.welrario.gangugu.data.dao.MatchHistoryDao;
import com.welrario.gangugu.data.database.GanguDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideMatchHistoryDaoFactory implements Factory<MatchHistoryDao> {
  private final Provider<GanguDatabase> databaseProvider;

  public DatabaseModule_ProvideMatchHistoryDaoFactory(Provider<GanguDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public MatchHistoryDao get() {
    return provideMatchHistoryDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideMatchHistoryDaoFactory create(Provider<GanguDatabase> databaseProvider) {
    return new DatabaseModule_ProvideMatchHistoryDaoFactory(databaseProvider);
  }

  public static MatchHistoryDao provideMatchHistoryDao(GanguDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideMatchHistoryDao(database));
  }
}
