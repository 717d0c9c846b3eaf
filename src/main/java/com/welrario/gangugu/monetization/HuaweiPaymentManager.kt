/*
 * Ties the shared purchase flow of BasePaymentManager to the Huawei IAP gateway client and payment
 * method, adding no behaviour of its own.
 */
package com.welrario.gangugu.monetization

import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.gateway.HuaweiGatewayClient
import com.welrario.gangugu.monetization.model.PaymentMethod
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope lets all callers share one state flow and one remembered last request.
 */
@Singleton
class HuaweiPaymentManager @Inject constructor(
    monetizationRepository: MonetizationRepository,
    gatewayClient: HuaweiGatewayClient,
) : BasePaymentManager(
    monetizationRepository = monetizationRepository,
    gatewayClient = gatewayClient,
    paymentMethod = PaymentMethod.HUAWEI_IAP,
    providerLabel = "Huawei IAP",
)
