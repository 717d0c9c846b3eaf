/*
 * Wraps GameViewModel's KeyModule.provide as a shared Dagger Boolean factory. get returns the
 * boxed true value, and create hands out one instance built lazily by the holder.
 */
package com.welrario.gangugu.presentation.game;

import dagger.internal.Factory;

public final class GameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GameViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final GameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
