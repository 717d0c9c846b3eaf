/*
 * Hilt singleton gateway client built on MockGatewayClient with label "huawei".
 */
package com.welrario.gangugu.monetization.gateway

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class HuaweiGatewayClient @Inject constructor() : MockGatewayClient(
    "huawei",
)
