/*
 * Places GameSetupViewModel into two Dagger map multibindings under its LazyClassKey. KeyModule
 * maps the key to true, and BindsModule maps the same key to the injected view model, typed as
 * ViewModel.
 */
package com.welrario.gangugu.presentation.game;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GameSetupViewModel_HiltModules {
  private GameSetupViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GameSetupViewModel.class)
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
    @LazyClassKey(GameSetupViewModel.class)
    public abstract ViewModel binds(GameSetupViewModel vm);
  }
}
