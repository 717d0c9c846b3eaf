/*
 * Wraps KeyModule.provide() as a Factory<Boolean> with one lazily created shared instance. The
 * nested holder class is initialized only when create() first reads INSTANCE.
 */
package com.welrario.gangugu.presentation.home;

import dagger.internal.Factory;

public final class HomeEconomyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HomeEconomyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the same object on every call, since the factory keeps no state.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HomeEconomyViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final HomeEconomyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HomeEconomyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
