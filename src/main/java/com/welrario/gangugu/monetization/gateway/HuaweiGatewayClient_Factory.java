/*
 * Supplies HuaweiGatewayClient objects to Dagger; every get call constructs a new client with no
 * arguments, and create returns a single shared factory.
 */
package com.welrario.gangugu.monetization.gateway;

import dagger.internal.Factory;

public final class HuaweiGatewayClient_Factory implements Factory<HuaweiGatewayClient> {
  @Override
  public HuaweiGatewayClient get() {
    return newInstance();
  }

  public static HuaweiGatewayClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HuaweiGatewayClient newInstance() {
    return new HuaweiGatewayClient();
  }

  /**
   * The shared factory is created the first time create touches this holder, because Java
   * initializes a nested class on first use.
   */
  private static final class InstanceHolder {
    private static final HuaweiGatewayClient_Factory INSTANCE = new HuaweiGatewayClient_Factory();
  }
}
