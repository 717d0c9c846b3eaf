/*
 * Registers QuickOnlineHintViewModel with Hilt's view model multibindings. Two Dagger modules use
 * the same class key: one binds the instance and one marks the key as present.
 */
package com.welrario.gangugu.presentation.quickonline;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class QuickOnlineHintViewModel_HiltModules {
  private QuickOnlineHintViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to a map of ViewModel bindings keyed by its class through LazyClassKey.
     */
    @Binds
    @IntoMap
    @LazyClassKey(QuickOnlineHintViewModel.class)
    public abstract ViewModel binds(QuickOnlineHintViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Places a constant true under the same class key, so only the entry's presence matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(QuickOnlineHintViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
