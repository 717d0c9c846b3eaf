/*
 * Exposes KeyModule.provide as a Dagger factory of Boolean. The static provide forwards to the
 * module, get boxes its true result, and create returns one shared instance held lazily in the
 * nested holder.
 */
package com.welrario.gangugu.presentation.app;

import dagger.internal.Factory;

public final class UiPreferencesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UiPreferencesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UiPreferencesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final UiPreferencesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UiPreferencesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
