/*
 * Serves the KeyModule marker through one shared Factory<Boolean>. create() hands out the instance
 * held by the nested holder, and get() returns the boxed result of KeyModule.provide().
 */
package com.welrario.gangugu.presentation.lan;

import dagger.internal.Factory;

public final class LanLobbyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LanLobbyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Delegates so that the marker value is defined only once, in the module.
    return LanLobbyViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final LanLobbyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LanLobbyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
