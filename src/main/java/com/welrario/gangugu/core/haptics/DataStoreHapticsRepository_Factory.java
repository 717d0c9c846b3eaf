/*
 * Wires DataStoreHapticsRepository into Dagger: create wraps a Context provider in a factory, and
 * each get() resolves the provider anew and constructs a separate repository through newInstance.
 */
package com.welrario.gangugu.core.haptics;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataStoreHapticsRepository_Factory implements Factory<DataStoreHapticsRepository> {
  private final Provider<Context> contextProvider;

  /**
   * The provider is stored, not called, so no Context is requested until get() runs.
   */
  public DataStoreHapticsRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStoreHapticsRepository get() {
    return newInstance(contextProvider.get());
  }

  public static DataStoreHapticsRepository_Factory create(Provider<Context> contextProvider) {
    return new DataStoreHapticsRepository_Factory(contextProvider);
  }

  public static DataStoreHapticsRepository newInstance(Context context) {
    return new DataStoreHapticsRepository(context);
  }
}
