package com.welrario.gangugu.domain.logic

import com.welrario.gangugu.core.model.PunishmentCalculator

import javax.inject.Inject

/**
 * Gangu Specific Punishment.
 * Currently: no extra penalty on a loss.
 */
class GanguPunishmentCalculator @Inject constructor() : PunishmentCalculator {
    /**
     * Every entry fee yields zero.
     */
    override fun calculateLossPenalty(entryFee: Int): Long = 0L
}
