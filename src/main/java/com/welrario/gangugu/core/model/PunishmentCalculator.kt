/*
 * Declares a contract that turns an entry fee into a loss penalty, returned as a Long.
 */
package com.welrario.gangugu.core.model

interface PunishmentCalculator {
    fun calculateLossPenalty(entryFee: Int): Long
}
