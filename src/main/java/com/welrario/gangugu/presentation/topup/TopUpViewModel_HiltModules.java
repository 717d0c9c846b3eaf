/*
 * Declares two Dagger modules keyed by TopUpViewModel through LazyClassKey: KeyModule puts a
 * constant true into a class-keyed map, while BindsModule places the view model, typed as
 * ViewModel, into a map under that key.
 */
package com.welrario.gangugu.presentation.topup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TopUpViewModel_HiltModules {
  private TopUpViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TopUpViewModel.class)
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
    @LazyClassKey(TopUpViewModel.class)
    public abstract ViewModel binds(TopUpViewModel vm);
  }
}
