/*
 * Sets the calibratorStorage and themePreferencesStore fields of GanguGuApp from two providers.
 * injectMembers takes one value from each provider and hands it to a static setter. The setters
 * can also be called on their own with a value already at hand.
 */
package com.welrario.gangugu;

import com.welrario.gangugu.core.design.ThemePreferencesStore;
import com.welrario.gangugu.game.ai.GanguBotDifficultyCalibrator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GanguGuApp_MembersInjector implements MembersInjector<GanguGuApp> {
  private final Provider<GanguBotDifficultyCalibrator.Storage> calibratorStorageProvider;

  private final Provider<ThemePreferencesStore> themePreferencesStoreProvider;

  public GanguGuApp_MembersInjector(
      Provider<GanguBotDifficultyCalibrator.Storage> calibratorStorageProvider,
      Provider<ThemePreferencesStore> themePreferencesStoreProvider) {
    this.calibratorStorageProvider = calibratorStorageProvider;
    this.themePreferencesStoreProvider = themePreferencesStoreProvider;
  }

  public static MembersInjector<GanguGuApp> create(
      Provider<GanguBotDifficultyCalibrator.Storage> calibratorStorageProvider,
      Provider<ThemePreferencesStore> themePreferencesStoreProvider) {
    return new GanguGuApp_MembersInjector(calibratorStorageProvider, themePreferencesStoreProvider);
  }

  /**
   * Calibrator storage is set before the theme store. Each run calls get() once per provider, so
   * injecting again asks both providers again.
   */
  @Override
  public void injectMembers(GanguGuApp instance) {
    injectCalibratorStorage(instance, calibratorStorageProvider.get());
    injectThemePreferencesStore(instance, themePreferencesStoreProvider.get());
  }

  /**
   * Assigns the field directly, so the field cannot be private in GanguGuApp.
   */
  public static void injectCalibratorStorage(GanguGuApp instance,
      GanguBotDifficultyCalibrator.Storage calibratorStorage) {
    instance.calibratorStorage = calibratorStorage;
  }

  /**
   * Same direct assignment as above, with no null check, so a null argument is stored as null.
   */
  public static void injectThemePreferencesStore(GanguGuApp instance,
      ThemePreferencesStore themePreferencesStore) {
    instance.themePreferencesStore = themePreferencesStore;
  }
}
