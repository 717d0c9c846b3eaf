/*
 * Orders history streak entries by ascending timestamp; equal timestamps compare as zero, so a
 * stable sort keeps their order.
 */
package com.welrario.gangugu.data.repository

import kotlin.comparisons.compareValues

internal class CurrentSimilarWinStreakComparator : Comparator<UserDataRepositoryImpl.HistoryStreakEntry> {
    override fun compare(a: UserDataRepositoryImpl.HistoryStreakEntry, b: UserDataRepositoryImpl.HistoryStreakEntry): Int =
        compareValues(a.timestamp, b.timestamp)
}
