/*
 * Registers OnlineLobbyViewModel in two Dagger map multibindings keyed by its class. The binds
 * entry supplies the view model as a ViewModel, and the key entry maps the same class to true to
 * mark it as present.
 */
package com.welrario.gangugu.presentation.online;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OnlineLobbyViewModel_HiltModules {
  private OnlineLobbyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OnlineLobbyViewModel.class)
    public abstract ViewModel binds(OnlineLobbyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is fixed at true, so the map key is what matters to lookups.
     */
    @Provides
    @IntoMap
    @LazyClassKey(OnlineLobbyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
