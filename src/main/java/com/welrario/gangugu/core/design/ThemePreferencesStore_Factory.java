/*
 * Creates ThemePreferencesStore objects on demand for Dagger, holding only a Context provider that
 * is read lazily, at get() time rather than at construction.
 */
package com.welrario.gangugu.core.design;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ThemePreferencesStore_Factory implements Factory<ThemePreferencesStore> {
  private final Provider<Context> contextProvider;

  public ThemePreferencesStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ThemePreferencesStore get() {
    return newInstance(contextProvider.get());
  }

  public static ThemePreferencesStore_Factory create(Provider<Context> contextProvider) {
    return new ThemePreferencesStore_Factory(contextProvider);
  }

  /**
   * Skips the provider, so a caller already holding a Context can build the store directly.
   */
  public static ThemePreferencesStore newInstance(Context context) {
    return new ThemePreferencesStore(context);
  }
}
