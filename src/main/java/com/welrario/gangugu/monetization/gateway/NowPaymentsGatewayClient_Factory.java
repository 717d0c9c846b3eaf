/*
 * Builds NowPaymentsGatewayClient objects for Dagger from a Context and a MonetizationApiClient,
 * each held as a Provider. create only stores the two providers. Each get call then asks both
 * providers for a value and hands them to the constructor through newInstance. Whether clients
 * share the same Context or API client depends on what those providers return.
 */
package com.welrario.gangugu.monetization.gateway;

import android.content.Context;

import com.welrario.gangugu.monetization.data.MonetizationApiClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NowPaymentsGatewayClient_Factory implements Factory<NowPaymentsGatewayClient> {
  private final Provider<Context> contextProvider;

  private final Provider<MonetizationApiClient> apiClientProvider;

  public NowPaymentsGatewayClient_Factory(Provider<Context> contextProvider,
      Provider<MonetizationApiClient> apiClientProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public NowPaymentsGatewayClient get() {
    // Java evaluates the arguments left to right, so the context provider is queried before the
    // API client provider on every call.
    return newInstance(contextProvider.get(), apiClientProvider.get());
  }

  public static NowPaymentsGatewayClient_Factory create(Provider<Context> contextProvider,
      Provider<MonetizationApiClient> apiClientProvider) {
    return new NowPaymentsGatewayClient_Factory(contextProvider, apiClientProvider);
  }

  /**
   * Lets callers that already hold both dependencies build a client directly, without going
   * through providers.
   */
  public static NowPaymentsGatewayClient newInstance(Context context,
      MonetizationApiClient apiClient) {
    return new NowPaymentsGatewayClient(context, apiClient);
  }
}
