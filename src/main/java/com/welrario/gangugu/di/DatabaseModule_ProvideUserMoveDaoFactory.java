package com.welrario.gangugu.di;

import com.welrario.gangugu.data.dao.UserMoveDao;
import com.welrario.gangugu.data.database.GanguDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideUserMoveDaoFactory implements Factory<UserMoveDao> {
  private final Provider<GanguDatabase> databaseProvider;

  public DatabaseModule_ProvideUserMoveDaoFactory(Provider<GanguDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public UserMoveDao get() {
    return provideUserMoveDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideUserMoveDaoFactory create(Provider<GanguDatabase> databaseProvider) {
    return new DatabaseModule_ProvideUserMoveDaoFactory(databaseProvider);
  }

  public static UserMoveDao provideUserMoveDao(GanguDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideUserMoveDao(database));
  }
}
