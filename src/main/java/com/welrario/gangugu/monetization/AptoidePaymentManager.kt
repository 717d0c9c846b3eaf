/*
 * Ties the shared purchase flow of BasePaymentManager to the Aptoide wallet gateway client and
 * payment method, adding no behaviour of its own.
 */
package com.welrario.gangugu.monetization

import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.gateway.AptoideGatewayClient
import com.welrario.gangugu.monetization.model.PaymentMethod
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope lets all callers share one state flow and one remembered last request.
 */
@Singleton
class AptoidePaymentManager @Inject constructor(
    monetizationRepository: MonetizationRepository,
    gatewayClient: AptoideGatewayClient,
) : BasePaymentManager(
    monetizationRepository = monetizationRepository,
    gatewayClient = gatewayClient,
    paymentMethod = PaymentMethod.APTOIDE_WALLET,
    providerLabel = "Aptoide Wallet",
)
