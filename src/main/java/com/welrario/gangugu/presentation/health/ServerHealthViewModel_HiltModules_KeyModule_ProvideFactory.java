/*
 * Exposes the KeyModule marker as one shared Factory<Boolean>. create() returns an instance held
 * in a nested class that the JVM initializes on first access, and get() boxes the boolean from
 * KeyModule.provide().
 */
package com.welrario.gangugu.presentation.health;

import dagger.internal.Factory;

public final class ServerHealthViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ServerHealthViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ServerHealthViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ServerHealthViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ServerHealthViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
