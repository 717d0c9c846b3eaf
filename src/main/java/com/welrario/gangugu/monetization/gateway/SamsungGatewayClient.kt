package com.welrario.gangugu.monetization.gateway

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Client-side placeholder only. Never treat this as authoritative revenue.
 */
@Singleton
class SamsungGatewayClient @Inject constructor() : MockGatewayClient(transactionPrefix = "samsung")
