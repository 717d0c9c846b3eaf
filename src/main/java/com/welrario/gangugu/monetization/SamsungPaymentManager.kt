/*
 * Singleton that plugs the Samsung gateway client into BasePaymentManager as the SAMSUNG_IAP
 * method under the Samsung IAP label; all purchase behaviour comes from the base class.
 */
package com.welrario.gangugu.monetization

import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.gateway.SamsungGatewayClient
import com.welrario.gangugu.monetization.model.PaymentMethod
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SamsungPaymentManager @Inject constructor(
    monetizationRepository: MonetizationRepository,
    gatewayClient: SamsungGatewayClient
) : BasePaymentManager(
    monetizationRepository = monetizationRepository,
    gatewayClient = gatewayClient,
    paymentMethod = PaymentMethod.SAMSUNG_IAP,
    providerLabel = "Samsung IAP"
)
