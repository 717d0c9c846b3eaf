/*
 * Supplies AptoideGatewayClient objects to Dagger; each get call builds a new client through
 * newInstance, while create always returns one shared factory object.
 */
package com.welrario.gangugu.monetization.gateway;

import dagger.internal.Factory;

public final class AptoideGatewayClient_Factory implements Factory<AptoideGatewayClient> {
  @Override
  public AptoideGatewayClient get() {
    return newInstance();
  }

  public static AptoideGatewayClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AptoideGatewayClient newInstance() {
    return new AptoideGatewayClient();
  }

  /**
   * The JVM initializes this nested holder only when create first reads INSTANCE, so the shared
   * factory is built lazily and only once.
   */
  private static final class InstanceHolder {
    private static final AptoideGatewayClient_Factory INSTANCE = new AptoideGatewayClient_Factory();
  }
}
