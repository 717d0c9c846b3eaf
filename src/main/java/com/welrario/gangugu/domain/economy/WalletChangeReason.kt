/*
 * Labels why a wallet balance changes; updateBalance takes one with every amount.
 */
package com.welrario.gangugu.domain.economy

enum class WalletChangeReason {
    MATCH_ENTRY_FEE,
    MATCH_WIN,
    MATCH_LOSS,
    AD_REWARD,
    AD_2X_BONUS,
    DAILY_WHEEL_REWARD,
    AD_EMERGENCY_RESCUE,
    AD_FREE_HINT,
    TOPUP,
    STORE_PURCHASE,
    LOGIN_REWARD,
}
