/*
 * Builds SettingsViewModel instances for Dagger from four dependencies: the auth repository, the
 * user data repository, the audio settings repository and the haptics repository. The factory
 * keeps one Provider for each. Every get call resolves all four and forwards them to newInstance,
 * which passes them to the view model constructor in the same order. No dependency is obtained
 * until get runs.
 */
package com.welrario.gangugu.presentation.settings;

import com.welrario.gangugu.core.haptics.HapticsRepository;
import com.welrario.gangugu.core.sound.AudioSettingsRepository;
import com.welrario.gangugu.domain.repository.AuthRepository;
import com.welrario.gangugu.domain.repository.UserDataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  private final Provider<AudioSettingsRepository> audioSettingsRepositoryProvider;

  private final Provider<HapticsRepository> hapticsRepositoryProvider;

  /**
   * Keeps the four providers unresolved, so creating the factory does no dependency work.
   */
  public SettingsViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<AudioSettingsRepository> audioSettingsRepositoryProvider,
      Provider<HapticsRepository> hapticsRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.audioSettingsRepositoryProvider = audioSettingsRepositoryProvider;
    this.hapticsRepositoryProvider = hapticsRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Each call resolves all four providers, in declaration order, and builds a new view model.
    // Reuse of the repository objects depends on how each provider is scoped.
    return newInstance(authRepositoryProvider.get(), userDataRepositoryProvider.get(), audioSettingsRepositoryProvider.get(), hapticsRepositoryProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor.
   */
  public static SettingsViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<AudioSettingsRepository> audioSettingsRepositoryProvider,
      Provider<HapticsRepository> hapticsRepositoryProvider) {
    return new SettingsViewModel_Factory(authRepositoryProvider, userDataRepositoryProvider, audioSettingsRepositoryProvider, hapticsRepositoryProvider);
  }

  /**
   * Builds the view model directly from resolved repositories. get uses it, and so can any caller
   * that already holds them.
   */
  public static SettingsViewModel newInstance(AuthRepository authRepository,
      UserDataRepository userDataRepository, AudioSettingsRepository audioSettingsRepository,
      HapticsRepository hapticsRepository) {
    return new SettingsViewModel(authRepository, userDataRepository, audioSettingsRepository, hapticsRepository);
  }
}
