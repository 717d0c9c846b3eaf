/*
 * Supplies GanguRewardCalculator objects to Dagger, building a new one with no arguments on each
 * get() call, from a single shared factory returned by create().
 */
package com.welrario.gangugu.domain.logic;

import dagger.internal.Factory;

public final class GanguRewardCalculator_Factory implements Factory<GanguRewardCalculator> {
  @Override
  public GanguRewardCalculator get() {
    return newInstance();
  }

  public static GanguRewardCalculator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GanguRewardCalculator newInstance() {
    return new GanguRewardCalculator();
  }

  /**
   * Lazy holder: INSTANCE is made when create() first reads it.
   */
  private static final class InstanceHolder {
    private static final GanguRewardCalculator_Factory INSTANCE = new GanguRewardCalculator_Factory();
  }
}
