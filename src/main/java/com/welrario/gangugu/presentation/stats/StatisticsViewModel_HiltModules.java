/*
 * Registers StatisticsViewModel with Hilt's view model multibindings. Two Dagger modules share the
 * class key: one binds the instance and one marks the key.
 */
package com.welrario.gangugu.presentation.stats;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StatisticsViewModel_HiltModules {
  private StatisticsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map under its class, keyed through LazyClassKey.
     */
    @Binds
    @IntoMap
    @LazyClassKey(StatisticsViewModel.class)
    public abstract ViewModel binds(StatisticsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Provides a constant true under the same class key; only the key's presence carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(StatisticsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
