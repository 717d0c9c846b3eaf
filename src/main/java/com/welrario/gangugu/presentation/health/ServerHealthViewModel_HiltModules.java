/*
 * Registers ServerHealthViewModel with Hilt's ViewModel maps through two Dagger modules that share
 * one LazyClassKey. That key uses the class name, so the class need not be loaded just to build
 * the maps.
 */
package com.welrario.gangugu.presentation.health;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ServerHealthViewModel_HiltModules {
  private ServerHealthViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ServerHealthViewModel.class)
    public static boolean provide() {
      // Only the presence of this map entry matters. The constant true marks the ViewModel as
      // injectable through Hilt.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ServerHealthViewModel.class)
    public abstract ViewModel binds(ServerHealthViewModel vm);
  }
}
