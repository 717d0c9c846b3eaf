/*
 * Supplies SamsungGatewayClient objects to Dagger; get makes a new client on every call, and
 * create hands out the one shared factory.
 */
package com.welrario.gangugu.monetization.gateway;

import dagger.internal.Factory;

public final class SamsungGatewayClient_Factory implements Factory<SamsungGatewayClient> {
  @Override
  public SamsungGatewayClient get() {
    return newInstance();
  }

  public static SamsungGatewayClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SamsungGatewayClient newInstance() {
    return new SamsungGatewayClient();
  }

  /**
   * Java initializes this holder class on first access, so the shared factory is built when create
   * is first called and not at class load.
   */
  private static final class InstanceHolder {
    private static final SamsungGatewayClient_Factory INSTANCE = new SamsungGatewayClient_Factory();
  }
}
