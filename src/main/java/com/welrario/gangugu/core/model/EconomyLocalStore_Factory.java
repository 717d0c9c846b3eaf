/*
 * Lets Dagger build EconomyLocalStore: the constructor captures a Context provider, and get()
 * obtains a Context from it and delegates to newInstance, which simply calls the EconomyLocalStore
 * constructor.
 */
package com.welrario.gangugu.core.model;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EconomyLocalStore_Factory implements Factory<EconomyLocalStore> {
  private final Provider<Context> contextProvider;

  public EconomyLocalStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EconomyLocalStore get() {
    // Returns a distinct store on each call.
    return newInstance(contextProvider.get());
  }

  public static EconomyLocalStore_Factory create(Provider<Context> contextProvider) {
    return new EconomyLocalStore_Factory(contextProvider);
  }

  public static EconomyLocalStore newInstance(Context context) {
    return new EconomyLocalStore(context);
  }
}
