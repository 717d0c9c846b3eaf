// Stand-in for com.google.firebase.Timestamp (firebase-common), which no registry here serves:
// a point in time as seconds and nanoseconds since the epoch, as the Firestore stand-in stores it.
package com.google.firebase

import java.util.Date

data class Timestamp(val seconds: Long, val nanoseconds: Int) {
    fun toDate(): Date = Date(seconds * 1000 + nanoseconds / 1_000_000)

    companion object {
        @JvmStatic
        fun now(): Timestamp {
            val millis = System.currentTimeMillis()
            return Timestamp(Math.floorDiv(millis, 1000L), (Math.floorMod(millis, 1000L) * 1_000_000).toInt())
        }
    }
}
