package com.welrario.gangugu.di;

import com.welrario.gangugu.data.dao.UserWalletDao;
import com.welrario.gangugu.data.database.GanguDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideUserWalletDaoFactory implements Factory<UserWalletDao> {
  private final Provider<GanguDatabase> databaseProvider;

  public DatabaseModule_ProvideUserWalletDaoFactory(Provider<GanguDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public UserWalletDao get() {
    return provideUserWalletDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideUserWalletDaoFactory create(Provider<GanguDatabase> databaseProvider) {
    return new DatabaseModule_ProvideUserWalletDaoFactory(databaseProvider);
  }

  public static UserWalletDao provideUserWalletDao(GanguDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideUserWalletDao(database));
  }
}
