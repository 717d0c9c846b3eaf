/*
 * Makes HomeEconomyViewModel visible to Hilt by contributing it to two class-keyed maps. One map
 * holds a marker that declares it injectable, and the other holds the ViewModel binding itself.
 */
package com.welrario.gangugu.presentation.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HomeEconomyViewModel_HiltModules {
  private HomeEconomyViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HomeEconomyViewModel.class)
    public static boolean provide() {
      // The value carries no data. Hilt checks only for the key, so this is always true.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HomeEconomyViewModel.class)
    public abstract ViewModel binds(HomeEconomyViewModel vm);
  }
}
