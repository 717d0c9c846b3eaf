/*
 * Keeps per-room performance tables on the device so they outlast restarts. save serialises the
 * display rows and the raw per-player state together into one JSON string, then stores it in a
 * shared preferences DataStore under a key built from the room key. load reads that string back
 * and rebuilds both lists, filling defaults for missing fields. It returns two empty lists when
 * nothing was saved or the stored text cannot be parsed.
 */
package com.welrario.gangugu.core.model

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hilt provides one shared instance, which holds only the application context that the DataStore
 * delegate needs.
 */
@Singleton
class RoomPerformanceLocalStore @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * Overwrites the whole saved snapshot for roomKey and merges nothing with earlier data, so
     * callers must pass the complete lists each time.
     */
    suspend fun save(
        roomKey: String,
        rows: List<RoomPerformanceStore.PlayerPerf>,
        stateRows: List<RoomPerformanceStore.PlayerPerfStateExport>
    ) {
        val root = JSONObject()
        root.put("rows", JSONArray().apply {
            rows.forEach { perf ->
                put(JSONObject().apply {
                    put("playerName", perf.playerName)
                    put("winRate", perf.winRate)
                    put("totalMatch", perf.totalMatch)
                    put("bestStreak", perf.bestStreak)
                    put("bestWin", perf.bestWin)
                    put("babiCoin", perf.babiCoin)
                    put("babiNet", perf.babiNet)
                    put("rank", perf.rank)
                })
            }
        })
        // States keep the raw counters beside the display rows, so both lists make the round trip
        // through the same string.
        root.put("states", JSONArray().apply {
            stateRows.forEach { state ->
                put(JSONObject().apply {
                    put("playerId", state.playerId)
                    put("playerName", state.playerName)
                    put("games", state.games)
                    put("wins", state.wins)
                    put("totalCoinEarned", state.totalCoinEarned)
                    put("currentWinStreak", state.currentWinStreak)
                    put("bestWinStreak", state.bestWinStreak)
                    // A null value is written as JSON null rather than dropped, which keeps the
                    // key present; load turns it back into null.
                    put("bestWinFewestMoves", state.bestWinFewestMoves ?: JSONObject.NULL)
                    put("currentLossStreak", state.currentLossStreak)
                })
            }
        })

        // Runs as a single DataStore edit, so a reader sees either the previous snapshot for this
        // key or the new one.
        context.roomPerformanceDataStore.edit { prefs ->
            prefs[stringPreferencesKey(keyFor(roomKey))] = root.toString()
        }
    }

    suspend fun load(roomKey: String): Pair<List<RoomPerformanceStore.PlayerPerf>, List<RoomPerformanceStore.PlayerPerfStateExport>> {
        // Reads the current value once. An absent key gives two empty lists, the same result as a
        // corrupt entry.
        val raw = context.roomPerformanceDataStore.data.first()[stringPreferencesKey(keyFor(roomKey))] ?: return emptyList<RoomPerformanceStore.PlayerPerf>() to emptyList()
        return try {
            val root = JSONObject(raw)
            // A missing rows field, or one that is not an array, becomes an empty list instead of
            // failing.
            val rowsArray = root.optJSONArray("rows") ?: JSONArray()
            val rows = buildList {
                for (i in 0 until rowsArray.length()) {
                    // getJSONObject throws if an element is not an object, which sends the whole
                    // load to the catch.
                    val item = rowsArray.getJSONObject(i)
                    add(
                        RoomPerformanceStore.PlayerPerf(
                            playerName = item.optString("playerName", ""),
                            winRate = item.optString("winRate", "0%"),
                            totalMatch = item.optInt("totalMatch", 0),
                            bestStreak = item.optInt("bestStreak", 0),
                            bestWin = item.optString("bestWin", "-"),
                            babiCoin = item.optString("babiCoin", "0"),
                            babiNet = item.optInt("babiNet", 0),
                            rank = item.optInt("rank", 0)
                        )
                    )
                }
            }
            val statesArray = root.optJSONArray("states") ?: JSONArray()
            val states = buildList {
                for (i in 0 until statesArray.length()) {
                    val item = statesArray.getJSONObject(i)
                    // Any bestWinFewestMoves that is not a number, including JSON null or a
                    // missing key, becomes null; both 7 and 7.9 load as 7.
                    add(
                        RoomPerformanceStore.PlayerPerfStateExport(
                            playerId = item.optString("playerId", ""),
                            playerName = item.optString("playerName", ""),
                            games = item.optInt("games", 0),
                            wins = item.optInt("wins", 0),
                            totalCoinEarned = item.optLong("totalCoinEarned", 0L),
                            currentWinStreak = item.optInt("currentWinStreak", 0),
                            bestWinStreak = item.optInt("bestWinStreak", 0),
                            bestWinFewestMoves = item.opt("bestWinFewestMoves").let { v ->
                                if (v == JSONObject.NULL) null else (v as? Number)?.toInt()
                            },
                            currentLossStreak = item.optInt("currentLossStreak", 0)
                        )
                    )
                }
            }
            rows to states
        } catch (e: Exception) {
            // Any parse error discards both lists, even when the rows were read successfully
            // before the failure.
            emptyList<RoomPerformanceStore.PlayerPerf>() to emptyList()
        }
    }

    // Replaces every character outside [A-Za-z0-9_] so the room key is safe as a preference name
    private fun keyFor(roomKey: String): String = "room_perf_${roomKey.replace(Regex("[^A-Za-z0-9_]"), "_")}"
}

/**
 * Every room shares this one top-level DataStore file, and entries are told apart only by their
 * keys.
 */
private val Context.roomPerformanceDataStore by preferencesDataStore(name = "room_performance")
