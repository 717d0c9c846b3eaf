/*
 * Binds `HostedDirectGatewayClient` to the label "NOWPayments" as one app-wide singleton, with
 * Hilt supplying the application context and `MonetizationApiClient`.
 */
package com.welrario.gangugu.monetization.gateway

import android.content.Context
import com.welrario.gangugu.monetization.data.MonetizationApiClient
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NowPaymentsGatewayClient @Inject constructor(
    @ApplicationContext context: Context,
    apiClient: MonetizationApiClient,
) : HostedDirectGatewayClient(context, apiClient, "NOWPayments")
