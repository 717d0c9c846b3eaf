/*
 * Produces RoomPerformanceLocalStore objects for Dagger: create and the constructor only record a
 * Context provider, while get() reads it and routes through newInstance, the one place here that
 * calls the constructor.
 */
package com.welrario.gangugu.core.model;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RoomPerformanceLocalStore_Factory implements Factory<RoomPerformanceLocalStore> {
  private final Provider<Context> contextProvider;

  public RoomPerformanceLocalStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RoomPerformanceLocalStore get() {
    // No instance is retained, so repeated calls give different stores.
    return newInstance(contextProvider.get());
  }

  public static RoomPerformanceLocalStore_Factory create(Provider<Context> contextProvider) {
    return new RoomPerformanceLocalStore_Factory(contextProvider);
  }

  public static RoomPerformanceLocalStore newInstance(Context context) {
    return new RoomPerformanceLocalStore(context);
  }
}
