/*
 * Supplies Dagger with the Boolean key marker for QuickOnlineViewModel by forwarding to
 * KeyModule.provide from both get and the static provide.
 */
package com.welrario.gangugu.presentation.quickonline;

import dagger.internal.Factory;

public final class QuickOnlineViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Always returns the single instance held by the nested holder, which is created when the holder
   * class is first initialized.
   */
  public static QuickOnlineViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return QuickOnlineViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final QuickOnlineViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new QuickOnlineViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
