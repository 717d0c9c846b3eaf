/*
 * Registers LocalBotGameViewModel with Dagger's class-keyed maps: BindsModule contributes the view
 * model itself under type ViewModel, and KeyModule contributes a constant true under the same key.
 */
package com.welrario.gangugu.feature.game;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LocalBotGameViewModel_HiltModules {
  private LocalBotGameViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LocalBotGameViewModel.class)
    public abstract ViewModel binds(LocalBotGameViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value never varies, so this entry amounts to the key alone.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LocalBotGameViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
