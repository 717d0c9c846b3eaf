/*
 * Wraps KeyModule.provide() in a Dagger Factory of Boolean. create() returns one shared instance
 * instead of allocating a new one each time.
 */
package com.welrario.gangugu.presentation.monetization;

import dagger.internal.Factory;

public final class MonetizationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MonetizationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MonetizationViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built only when create() first touches this holder, and class initialization makes
   * sure it is built once.
   */
  private static final class InstanceHolder {
    private static final MonetizationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MonetizationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
