package com.welrario.gangugu.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideDownloadOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideDownloadOkHttpClient();
  }

  public static NetworkModule_ProvideDownloadOkHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideDownloadOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDownloadOkHttpClient());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvideDownloadOkHttpClientFactory INSTANCE = new NetworkModule_ProvideDownloadOkHttpClientFactory();
  }
}
