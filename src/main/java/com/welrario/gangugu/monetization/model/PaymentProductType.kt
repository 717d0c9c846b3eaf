/*
 * Separates coin purchases from premium purchases, matching the coinsGranted and premiumPlan
 * fields of an order.
 */
package com.welrario.gangugu.monetization.model

enum class PaymentProductType {
    COINS,
    PREMIUM,
}
