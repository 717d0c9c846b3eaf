package com.welrario.gangugu.di;

import com.welrario.gangugu.data.dao.PendingServerOpDao;
import com.welrario.gangugu.data.database.GanguDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvidePendingServerOpDaoFactory implements Factory<PendingServerOpDao> {
  private final Provider<GanguDatabase> databaseProvider;

  public DatabaseModule_ProvidePendingServerOpDaoFactory(Provider<GanguDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PendingServerOpDao get() {
    return providePendingServerOpDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvidePendingServerOpDaoFactory create(Provider<GanguDatabase> databaseProvider) {
    return new DatabaseModule_ProvidePendingServerOpDaoFactory(databaseProvider);
  }

  public static PendingServerOpDao providePendingServerOpDao(GanguDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePendingServerOpDao(database));
  }
}
