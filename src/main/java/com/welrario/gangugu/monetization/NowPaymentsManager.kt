/*
 * Wires the shared BasePaymentManager flow to the NOWPayments gateway client. It tags purchases
 * with the DIRECT_NOWPAYMENTS method and the NOWPayments label and adds no behaviour of its own.
 */
package com.welrario.gangugu.monetization

import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.gateway.NowPaymentsGatewayClient
import com.welrario.gangugu.monetization.model.PaymentMethod
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NowPaymentsManager @Inject constructor(
    monetizationRepository: MonetizationRepository,
    gatewayClient: NowPaymentsGatewayClient
) : BasePaymentManager(
    monetizationRepository = monetizationRepository,
    gatewayClient = gatewayClient,
    paymentMethod = PaymentMethod.DIRECT_NOWPAYMENTS,
    providerLabel = "NOWPayments"
)
