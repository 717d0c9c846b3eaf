/*
 * Registers LobbyViewModel in two Dagger map multibindings, both keyed by its class. One maps the
 * class to the view model as a ViewModel, and the other maps the same key to true, marking the
 * class as bound.
 */
package com.welrario.gangugu.presentation.lobby;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LobbyViewModel_HiltModules {
  private LobbyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LobbyViewModel.class)
    public abstract ViewModel binds(LobbyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so only the presence of the key carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LobbyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
