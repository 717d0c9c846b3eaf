/*
 * Wraps KeyModule.provide() in a Dagger Factory; create() always returns the one instance held by
 * the nested holder class, built on first access, and get() boxes the result.
 */
package com.welrario.gangugu.presentation.topup;

import dagger.internal.Factory;

public final class TopUpViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TopUpViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TopUpViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TopUpViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TopUpViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
