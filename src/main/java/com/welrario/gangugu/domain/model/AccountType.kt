/*
 * Defines two account tiers, FREE and GOLD.
 */
package com.welrario.gangugu.domain.model

enum class AccountType {
    FREE,
    GOLD
}
