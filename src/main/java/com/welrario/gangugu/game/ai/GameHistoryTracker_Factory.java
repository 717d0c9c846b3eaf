/*
 * Supplies GameHistoryTracker objects to Dagger, each built around a UserMoveDao taken from the
 * stored provider at the moment get() runs.
 */
package com.welrario.gangugu.game.ai;

import com.welrario.gangugu.data.dao.UserMoveDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GameHistoryTracker_Factory implements Factory<GameHistoryTracker> {
  private final Provider<UserMoveDao> userMoveDaoProvider;

  public GameHistoryTracker_Factory(Provider<UserMoveDao> userMoveDaoProvider) {
    this.userMoveDaoProvider = userMoveDaoProvider;
  }

  @Override
  public GameHistoryTracker get() {
    // Every call constructs a new tracker; whether trackers share one DAO depends on how its
    // provider is scoped.
    return newInstance(userMoveDaoProvider.get());
  }

  public static GameHistoryTracker_Factory create(Provider<UserMoveDao> userMoveDaoProvider) {
    return new GameHistoryTracker_Factory(userMoveDaoProvider);
  }

  public static GameHistoryTracker newInstance(UserMoveDao userMoveDao) {
    return new GameHistoryTracker(userMoveDao);
  }
}
