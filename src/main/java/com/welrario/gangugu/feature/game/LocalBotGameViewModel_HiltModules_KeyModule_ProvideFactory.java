/*
 * Wraps KeyModule.provide() for LocalBotGameViewModel as a Dagger Factory of Boolean; get() boxes
 * the constant true, and create() returns one shared factory.
 */
package com.welrario.gangugu.feature.game;

import dagger.internal.Factory;

public final class LocalBotGameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LocalBotGameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LocalBotGameViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers building INSTANCE until create() first runs.
   */
  private static final class InstanceHolder {
    private static final LocalBotGameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LocalBotGameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
