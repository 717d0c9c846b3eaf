/*
 * Orders history streak entries by ascending timestamp, so sorting with it puts the oldest entry
 * first.
 */
package com.welrario.gangugu.data.repository

import kotlin.comparisons.compareValues

internal class BestSimilarWinStreakComparator : Comparator<UserDataRepositoryImpl.HistoryStreakEntry> {
    override fun compare(a: UserDataRepositoryImpl.HistoryStreakEntry, b: UserDataRepositoryImpl.HistoryStreakEntry): Int =
        compareValues(a.timestamp, b.timestamp)
}
