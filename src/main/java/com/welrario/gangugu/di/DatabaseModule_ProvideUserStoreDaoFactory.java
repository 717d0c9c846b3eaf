package com.welrario.gangugu.di;

import com.welrario.gangugu.data.dao.UserStoreDao;
import com.welrario.gangugu.data.database.GanguDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideUserStoreDaoFactory implements Factory<UserStoreDao> {
  private final Provider<GanguDatabase> databaseProvider;

  public DatabaseModule_ProvideUserStoreDaoFactory(Provider<GanguDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public UserStoreDao get() {
    return provideUserStoreDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideUserStoreDaoFactory create(Provider<GanguDatabase> databaseProvider) {
    return new DatabaseModule_ProvideUserStoreDaoFactory(databaseProvider);
  }

  public static UserStoreDao provideUserStoreDao(GanguDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideUserStoreDao(database));
  }
}
