/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean, and create() hands out one shared
 * instance.
 */
package com.welrario.gangugu.presentation.lobby;

import dagger.internal.Factory;

public final class LobbyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LobbyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LobbyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is initialized on first access to INSTANCE, so JVM class initialization builds the
   * single instance once and lazily.
   */
  private static final class InstanceHolder {
    private static final LobbyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LobbyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
