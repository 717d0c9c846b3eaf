/*
 * Adds MonetizationViewModel to two Dagger map multibindings under its class key. BindsModule maps
 * the key to the view model as a ViewModel, and KeyModule maps the same key to true, so the map
 * holds an entry for this class.
 */
package com.welrario.gangugu.presentation.monetization;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MonetizationViewModel_HiltModules {
  private MonetizationViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MonetizationViewModel.class)
    public abstract ViewModel binds(MonetizationViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The returned value is always true, because the key alone records that MonetizationViewModel
     * is bound.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MonetizationViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
