/*
 * Serves KeyModule.provide() through a Dagger Factory of Boolean, and create() always returns the
 * same instance.
 */
package com.welrario.gangugu.presentation.online;

import dagger.internal.Factory;

public final class OnlineLobbyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OnlineLobbyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OnlineLobbyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom defers building INSTANCE until create() first runs, and class initialization
   * guarantees that it is built exactly once.
   */
  private static final class InstanceHolder {
    private static final OnlineLobbyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OnlineLobbyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
