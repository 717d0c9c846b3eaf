/*
 * Supplies GanguPunishmentCalculator objects to Dagger: get() builds a new calculator with no
 * arguments on each call, while create() hands out one shared factory.
 */
package com.welrario.gangugu.domain.logic;

import dagger.internal.Factory;

public final class GanguPunishmentCalculator_Factory implements Factory<GanguPunishmentCalculator> {
  @Override
  public GanguPunishmentCalculator get() {
    return newInstance();
  }

  public static GanguPunishmentCalculator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GanguPunishmentCalculator newInstance() {
    return new GanguPunishmentCalculator();
  }

  /**
   * The JVM initialises this holder class on first use, so INSTANCE is created once, the first
   * time create() runs.
   */
  private static final class InstanceHolder {
    private static final GanguPunishmentCalculator_Factory INSTANCE = new GanguPunishmentCalculator_Factory();
  }
}
