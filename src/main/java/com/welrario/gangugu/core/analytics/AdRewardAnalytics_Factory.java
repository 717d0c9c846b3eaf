/*
 * Supplies AdRewardAnalytics instances to Dagger: get() pulls a Context from the stored provider
 * and hands it to newInstance, which runs the constructor.
 */
package com.welrario.gangugu.core.analytics;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdRewardAnalytics_Factory implements Factory<AdRewardAnalytics> {
  private final Provider<Context> contextProvider;

  public AdRewardAnalytics_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AdRewardAnalytics get() {
    // Nothing is cached here, so each call yields a new object.
    return newInstance(contextProvider.get());
  }

  public static AdRewardAnalytics_Factory create(Provider<Context> contextProvider) {
    return new AdRewardAnalytics_Factory(contextProvider);
  }

  public static AdRewardAnalytics newInstance(Context context) {
    return new AdRewardAnalytics(context);
  }
}
