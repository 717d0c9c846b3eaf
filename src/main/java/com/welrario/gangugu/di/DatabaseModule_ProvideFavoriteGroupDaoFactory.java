package com.welrario.gangugu.di;

import com.welrario.gangugu.data.dao.FavoriteGroupDao;
import com.welrario.gangugu.data.database.GanguDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideFavoriteGroupDaoFactory implements Factory<FavoriteGroupDao> {
  private final Provider<GanguDatabase> databaseProvider;

  public DatabaseModule_ProvideFavoriteGroupDaoFactory(Provider<GanguDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public FavoriteGroupDao get() {
    return provideFavoriteGroupDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideFavoriteGroupDaoFactory create(Provider<GanguDatabase> databaseProvider) {
    return new DatabaseModule_ProvideFavoriteGroupDaoFactory(databaseProvider);
  }

  public static FavoriteGroupDao provideFavoriteGroupDao(GanguDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideFavoriteGroupDao(database));
  }
}
