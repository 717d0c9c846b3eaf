/*
 * Hilt singleton gateway client built on MockGatewayClient with label "aptoide".
 */
package com.welrario.gangugu.monetization.gateway

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AptoideGatewayClient @Inject constructor() : MockGatewayClient(
    "aptoide",
)
