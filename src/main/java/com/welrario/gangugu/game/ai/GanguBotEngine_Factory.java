/*
 * Creates GanguBotEngine objects for Dagger, passing each one a GanguBotGridGenerator obtained
 * from the stored provider.
 */
package com.welrario.gangugu.game.ai;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GanguBotEngine_Factory implements Factory<GanguBotEngine> {
  private final Provider<GanguBotGridGenerator> gridGeneratorProvider;

  public GanguBotEngine_Factory(Provider<GanguBotGridGenerator> gridGeneratorProvider) {
    this.gridGeneratorProvider = gridGeneratorProvider;
  }

  @Override
  public GanguBotEngine get() {
    // The grid generator is resolved per call, so building an engine also builds a generator if
    // that provider is unscoped.
    return newInstance(gridGeneratorProvider.get());
  }

  public static GanguBotEngine_Factory create(
      Provider<GanguBotGridGenerator> gridGeneratorProvider) {
    return new GanguBotEngine_Factory(gridGeneratorProvider);
  }

  public static GanguBotEngine newInstance(GanguBotGridGenerator gridGenerator) {
    return new GanguBotEngine(gridGenerator);
  }
}
