package com.welrario.gangugu.di;

import android.content.Context;

import com.welrario.gangugu.game.ai.GanguBotDifficultyCalibrator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CalibratorModule_ProvideCalibratorStorageFactory implements Factory<GanguBotDifficultyCalibrator.Storage> {
  private final Provider<Context> contextProvider;

  public CalibratorModule_ProvideCalibratorStorageFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GanguBotDifficultyCalibrator.Storage get() {
    return provideCalibratorStorage(contextProvider.get());
  }

  public static CalibratorModule_ProvideCalibratorStorageFactory create(Provider<Context> contextProvider) {
    return new CalibratorModule_ProvideCalibratorStorageFactory(contextProvider);
  }

  public static GanguBotDifficultyCalibrator.Storage provideCalibratorStorage(Context context) {
    return Preconditions.checkNotNullFromProvides(CalibratorModule.INSTANCE.provideCalibratorStorage(context));
  }
}
