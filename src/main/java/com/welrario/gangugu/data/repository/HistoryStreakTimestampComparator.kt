/*
 * Orders history streak entries by their timestamp, earliest first, so sorting with it gives
 * chronological order.
 */
package com.welrario.gangugu.data.repository

internal class HistoryStreakTimestampComparator : Comparator<UserDataRepositoryImpl.HistoryStreakEntry> {
    override fun compare(
        a: UserDataRepositoryImpl.HistoryStreakEntry,
        b: UserDataRepositoryImpl.HistoryStreakEntry
    ): Int =
        compareValues(a.timestamp, b.timestamp)
}
