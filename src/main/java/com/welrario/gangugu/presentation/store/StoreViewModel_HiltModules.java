/*
 * Declares two Dagger modules under StoreViewModel's LazyClassKey: KeyModule contributes a
 * constant true to a class-keyed map, and BindsModule adds the view model itself, typed as
 * ViewModel, to a map under that same key.
 */
package com.welrario.gangugu.presentation.store;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StoreViewModel_HiltModules {
  private StoreViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StoreViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(StoreViewModel.class)
    public abstract ViewModel binds(StoreViewModel vm);
  }
}
