/*
 * Creates PlayerBehaviorAnalyzer objects for Dagger around a UserMoveDao, the same DAO type that
 * GameHistoryTracker_Factory feeds into GameHistoryTracker.
 */
package com.welrario.gangugu.game.ai;

import com.welrario.gangugu.data.dao.UserMoveDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerBehaviorAnalyzer_Factory implements Factory<PlayerBehaviorAnalyzer> {
  private final Provider<UserMoveDao> userMoveDaoProvider;

  public PlayerBehaviorAnalyzer_Factory(Provider<UserMoveDao> userMoveDaoProvider) {
    this.userMoveDaoProvider = userMoveDaoProvider;
  }

  @Override
  public PlayerBehaviorAnalyzer get() {
    return newInstance(userMoveDaoProvider.get());
  }

  public static PlayerBehaviorAnalyzer_Factory create(
      Provider<UserMoveDao> userMoveDaoProvider) {
    return new PlayerBehaviorAnalyzer_Factory(userMoveDaoProvider);
  }

  /**
   * Direct constructor path used by get(); it takes the DAO itself rather than a provider, so
   * callers must supply a ready instance.
   */
  public static PlayerBehaviorAnalyzer newInstance(UserMoveDao userMoveDao) {
    return new PlayerBehaviorAnalyzer(userMoveDao);
  }
}
