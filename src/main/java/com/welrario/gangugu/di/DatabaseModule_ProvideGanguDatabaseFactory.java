package com.welrario.gangugu.di;

import android.content.Context;

import com.welrario.gangugu.data.database.GanguDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideGanguDatabaseFactory implements Factory<GanguDatabase> {
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvideGanguDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GanguDatabase get() {
    return provideGanguDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvideGanguDatabaseFactory create(Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideGanguDatabaseFactory(contextProvider);
  }

  public static GanguDatabase provideGanguDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideGanguDatabase(context));
  }
}
