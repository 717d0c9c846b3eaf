/*
 * Turns KeyModule.provide into a Dagger factory of Boolean. get boxes the true result, and create
 * returns a single instance that the nested holder builds on first use.
 */
package com.welrario.gangugu.presentation.game;

import dagger.internal.Factory;

public final class GameSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GameSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GameSetupViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final GameSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GameSetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
