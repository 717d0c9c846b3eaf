/*
 * Creates GanguBotGridGenerator objects for Dagger from a PlayerBehaviorAnalyzer. Together with
 * the engine and analyzer factories it forms a chain: an engine needs a grid generator, which
 * needs an analyzer, which needs a UserMoveDao.
 */
package com.welrario.gangugu.game.ai;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GanguBotGridGenerator_Factory implements Factory<GanguBotGridGenerator> {
  private final Provider<PlayerBehaviorAnalyzer> playerBehaviorAnalyzerProvider;

  public GanguBotGridGenerator_Factory(
      Provider<PlayerBehaviorAnalyzer> playerBehaviorAnalyzerProvider) {
    this.playerBehaviorAnalyzerProvider = playerBehaviorAnalyzerProvider;
  }

  @Override
  public GanguBotGridGenerator get() {
    // The analyzer is requested only when get() runs, not when the factory is constructed.
    return newInstance(playerBehaviorAnalyzerProvider.get());
  }

  public static GanguBotGridGenerator_Factory create(
      Provider<PlayerBehaviorAnalyzer> playerBehaviorAnalyzerProvider) {
    return new GanguBotGridGenerator_Factory(playerBehaviorAnalyzerProvider);
  }

  public static GanguBotGridGenerator newInstance(
      PlayerBehaviorAnalyzer playerBehaviorAnalyzer) {
    return new GanguBotGridGenerator(playerBehaviorAnalyzer);
  }
}
