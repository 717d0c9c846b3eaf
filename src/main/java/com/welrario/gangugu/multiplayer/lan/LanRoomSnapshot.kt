/*
 * Holds one LAN room's settings, phase and player list, and converts it to and from org.json
 * objects. toJson writes every field, with the players as an array of objects and the phase as its
 * enum name. fromJson reads them back, so a snapshot written by toJson rebuilds an equal one.
 */
package com.welrario.gangugu.multiplayer.lan

import org.json.JSONArray
import org.json.JSONObject

data class LanRoomSnapshot(
    val roomId: String,
    val roomName: String,
    val gridSize: Int,
    val hostId: String,
    val maxPlayers: Int,
    val performanceKey: String,
    val players: List<LanPlayerSummary>,
    val isManualCallingEnabled: Boolean,
    val phase: LanGamePhase = LanGamePhase.LOBBY,
    val gridFillingPlayerId: String? = null
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("roomId", roomId)
            put("roomName", roomName)
            put("gridSize", gridSize)
            put("hostId", hostId)
            put("maxPlayers", maxPlayers)
            put("performanceKey", performanceKey)
            put("isManualCallingEnabled", isManualCallingEnabled)
            // The enum name is what fromJson passes to valueOf, so the two must stay in step.
            put("phase", phase.name)
            // JSONObject.NULL keeps the key present when no player is filling, since putting a
            // Kotlin null would drop the key.
            put("gridFillingPlayerId", gridFillingPlayerId ?: JSONObject.NULL)
            put("players", JSONArray().apply {
                players.forEach { p ->
                    put(JSONObject().apply {
                        put("id", p.id)
                        put("name", p.name)
                        put("isPremium", p.isPremium)
                        put("isHost", p.isHost)
                        put("isReady", p.isReady)
                        put("bet", p.bet)
                        put("isManualGridEnabled", p.isManualGridEnabled)
                        put("isGridFilled", p.isGridFilled)
                    })
                }
            })
        }
    }

    companion object {
        fun fromJson(obj: JSONObject): LanRoomSnapshot {
            // roomId and performanceKey fall back to empty strings, while roomName, gridSize,
            // hostId and maxPlayers use get calls and throw JSONException when missing.
            val roomId = obj.optString("roomId", "")
            val roomName = obj.getString("roomName")
            val gridSize = obj.getInt("gridSize")
            val hostId = obj.getString("hostId")
            val maxPlayers = obj.getInt("maxPlayers")
            val performanceKey = obj.optString("performanceKey", "")
            // When the key is absent, manual calling counts as enabled.
            val isManualCallingEnabled = obj.optBoolean("isManualCallingEnabled", true)
            val phaseName = obj.optString("phase", "LOBBY")
            // A phase name that matches no constant, such as "PAUSED", becomes LOBBY instead of
            // failing the whole parse.
            val phase = try {
                LanGamePhase.valueOf(phaseName)
            } catch (e: Exception) {
                LanGamePhase.LOBBY
            }
            // opt returns the JSONObject.NULL sentinel for an explicit null, and a non-string
            // value such as a number is also treated as no player.
            val gridFillingPlayerId = obj.opt("gridFillingPlayerId").let {
                if (it == JSONObject.NULL || it !is String) null else it
            }
            // A missing players array yields an empty list.
            val playersArr = obj.optJSONArray("players") ?: JSONArray()
            val players = mutableListOf<LanPlayerSummary>()
            for (i in 0 until playersArr.length()) {
                val p = playersArr.getJSONObject(i)
                // Each entry must be an object with id, name, isHost and isReady, or parsing
                // throws; an absent bet becomes 200 and the absent flags false.
                players.add(
                    LanPlayerSummary(
                        id = p.getString("id"),
                        name = p.getString("name"),
                        isPremium = p.optBoolean("isPremium", false),
                        isHost = p.getBoolean("isHost"),
                        isReady = p.getBoolean("isReady"),
                        bet = p.optInt("bet", 200),
                        isManualGridEnabled = p.optBoolean("isManualGridEnabled", false),
                        isGridFilled = p.optBoolean("isGridFilled", false)
                    )
                )
            }
            return LanRoomSnapshot(
                roomId = roomId,
                roomName = roomName,
                gridSize = gridSize,
                hostId = hostId,
                maxPlayers = maxPlayers,
                performanceKey = performanceKey,
                players = players,
                isManualCallingEnabled = isManualCallingEnabled,
                phase = phase,
                gridFillingPlayerId = gridFillingPlayerId
            )
        }
    }
}
