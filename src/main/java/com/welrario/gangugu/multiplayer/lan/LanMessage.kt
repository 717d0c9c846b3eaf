/*
 * Defines every message the LAN multiplayer peers exchange and converts each one to and from a
 * flat JSON text object. toJson always writes a "type" key holding the subclass name, adds that
 * subclass's fields under fixed keys, and nests room snapshots under "room" through
 * LanRoomSnapshot.toJson. fromJson reads "type" first, then rebuilds the matching subclass from
 * the same keys, so both directions must keep their key names and type strings identical. Fields
 * read with get* are required, fields read with opt* fall back to defaults, and any failure during
 * parsing yields null instead of an exception.
 */
package com.welrario.gangugu.multiplayer.lan

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each subclass maps to one "type" string on the wire. A new subclass needs both a toJson branch
 * and a fromJson case, or it will not survive a round trip; fromJson returns null for a type
 * string it does not know.
 */
sealed class LanMessage {
    // Bet tier update
    data class BetTierUpdate(val playerId: String, val bet: Int) : LanMessage()

    // Ready state
    data class PlayerReady(val playerId: String, val isReady: Boolean) : LanMessage()

    // Manual grid mód kapcsoló
    data class ManualGridToggle(val playerId: String, val enabled: Boolean) : LanMessage()

    // Ready állapot szinkron (szoba snapshot)
    data class ReadyStateBroadcast(val roomSnapshot: LanRoomSnapshot) : LanMessage()

    // Manuális számhívás kapcsoló
    data class CallingNumbersToggle(val isManualCallingEnabled: Boolean) : LanMessage()

    // Kezdőidőzítés elindítása
    data class StartCountdown(val seconds: Int) : LanMessage()

    // Játék indítása
    data object GameStart : LanMessage()

    // Aktuális játékos váltás szinkron
    data class TurnUpdate(val currentPlayerId: String) : LanMessage()

    // Számhívás szinkron
    data class NumberCalled(val number: Int, val callerId: String) : LanMessage()
    /**
     * Carries the player id and the number that player confirmed; both keys are required when
     * parsing.
     */
    data class PlayerConfirmed(val playerId: String, val number: Int) : LanMessage()
    /**
     * A null number is kept and sent as an explicit JSON null, so receivers can tell that no call
     * is active.
     */
    data class ActiveCallUpdate(val lastCalledNumber: Int?) : LanMessage()
    /**
     * Only the player id travels; fromJson requires it.
     */
    data class GridFillDone(val playerId: String) : LanMessage()

    // Teljes tábla egyben
    data class PlayerBoard(val playerId: String, val numbers: List<Int>) : LanMessage()

    // Nyertes bejelentés
    data class Winner(val winnerId: String, val winnerName: String) : LanMessage()

    // Teljesített sorok jelzése
    data class LinesCompleted(
        val playerId: String,
        val number: Int,
        val linesCount: Int,
        val markedCount: Int,
        val coloredCount: Int
    ) : LanMessage()

    // Játék zárás sorjelzése
    data class FinalLines(
        val playerId: String,
        val linesCount: Int,
        val count5: Int,
        val count4: Int,
        val count3: Int,
        val count2: Int
    ) : LanMessage()

    // Gazdaság összefoglaló szinkron
    data class EconomyReport(val playerId: String, val earned: Long) : LanMessage()

    // Végső sorrend
    data class Rankings(val rankings: List<RankEntry>) : LanMessage()

    // Teljesítmény-tábla szinkron
    data class PerformanceSync(
        val roomKey: String,
        val aliasKey: String? = null,
        val rows: List<PerformanceRow>,
        val stateRows: List<PerformanceStateRow> = emptyList()
    ) : LanMessage()

    // Szobainfó kérés
    data class RoomInfoRequest(val requestId: String) : LanMessage()

    // Szobainfó válasz: szoba snapshot
    data class RoomInfoResponse(
        val requestId: String,
        val roomSnapshot: LanRoomSnapshot
    ) : LanMessage()

    // Join lifecycle
    data class JoinRequest(
        val playerId: String,
        val displayName: String,
        val isPremium: Boolean = false
    ) : LanMessage()
    /**
     * reason and roomSnapshot are optional. toJson leaves out their keys when they are null, and
     * fromJson checks for each key before reading it.
     */
    data class JoinResult(
        val accepted: Boolean,
        val reason: String? = null,
        val roomSnapshot: LanRoomSnapshot? = null
    ) : LanMessage()
    /**
     * Both join and leave carry the whole room snapshot under "room" rather than a single player
     * id, so a receiver gets the room as it is after the change.
     */
    data class PlayerJoined(val roomSnapshot: LanRoomSnapshot) : LanMessage()
    /**
     * Parsed the same way as PlayerJoined; only the type string tells them apart.
     */
    data class PlayerLeft(val roomSnapshot: LanRoomSnapshot) : LanMessage()

    /**
     * Builds one JSONObject per message and returns its text form. The keys written here are the
     * contract that fromJson reads, so renaming a key on one side silently turns the field into
     * its default or makes the whole message parse to null.
     */
    fun toJson(): String {
        val root = JSONObject()
        when (this) {
            is BetTierUpdate -> {
                root.put("type", "BetTierUpdate")
                root.put("playerId", playerId)
                root.put("bet", bet)
            }
            is PlayerReady -> {
                root.put("type", "PlayerReady")
                root.put("playerId", playerId)
                root.put("isReady", isReady)
            }
            is ManualGridToggle -> {
                root.put("type", "ManualGridToggle")
                root.put("playerId", playerId)
                root.put("enabled", enabled)
            }
            is ReadyStateBroadcast -> {
                root.put("type", "ReadyStateBroadcast")
                root.put("room", roomSnapshot.toJson())
            }
            is CallingNumbersToggle -> {
                root.put("type", "CallingNumbersToggle")
                root.put("isManualCallingEnabled", isManualCallingEnabled)
            }
            is StartCountdown -> {
                root.put("type", "StartCountdown")
                root.put("seconds", seconds)
            }
            // GameStart is a data object, so this branch matches by equality with the single
            // instance, not by a type check.
            GameStart -> {
                root.put("type", "GameStart")
            }
            is TurnUpdate -> {
                root.put("type", "TurnUpdate")
                root.put("currentPlayerId", currentPlayerId)
            }
            is NumberCalled -> {
                root.put("type", "NumberCalled")
                root.put("number", number)
                root.put("callerId", callerId)
            }
            is PlayerConfirmed -> {
                root.put("type", "PlayerConfirmed")
                root.put("playerId", playerId)
                root.put("number", number)
            }
            is ActiveCallUpdate -> {
                root.put("type", "ActiveCallUpdate")
                // org.json drops a key when put is given a Kotlin null, so JSONObject.NULL is
                // written explicitly. The key is then present, and fromJson's isNull check returns
                // null for it.
                if (lastCalledNumber == null) root.put("lastCalledNumber", JSONObject.NULL)
                else root.put("lastCalledNumber", lastCalledNumber)
            }
            is GridFillDone -> {
                root.put("type", "GridFillDone")
                root.put("playerId", playerId)
            }
            is PlayerBoard -> {
                root.put("type", "PlayerBoard")
                root.put("playerId", playerId)
                // Board numbers keep their list order in the array, and fromJson reads them back
                // by index in that same order.
                val a = JSONArray()
                numbers.forEach { a.put(it) }
                root.put("numbers", a)
            }
            is Winner -> {
                root.put("type", "Winner")
                root.put("winnerId", winnerId)
                root.put("winnerName", winnerName)
            }
            is LinesCompleted -> {
                root.put("type", "LinesCompleted")
                root.put("playerId", playerId)
                root.put("number", number)
                root.put("linesCount", linesCount)
                root.put("markedCount", markedCount)
                root.put("coloredCount", coloredCount)
            }
            is FinalLines -> {
                root.put("type", "FinalLines")
                root.put("playerId", playerId)
                root.put("linesCount", linesCount)
                root.put("count5", count5)
                root.put("count4", count4)
                root.put("count3", count3)
                root.put("count2", count2)
            }
            is Rankings -> {
                root.put("type", "Rankings")
                // Only playerId and rank are written for each entry, and fromJson rebuilds
                // RankEntry from just these two keys.
                val a = JSONArray()
                rankings.forEach { entry ->
                    val o = JSONObject()
                    o.put("playerId", entry.playerId)
                    o.put("rank", entry.rank)
                    a.put(o)
                }
                root.put("rankings", a)
            }
            is EconomyReport -> {
                root.put("type", "EconomyReport")
                root.put("playerId", playerId)
                root.put("earned", earned)
            }
            is PerformanceSync -> {
                root.put("type", "PerformanceSync")
                root.put("roomKey", roomKey)
                // aliasKey is always written, as JSON null when absent, and fromJson maps both
                // JSON null and a non-string value back to null.
                if (aliasKey == null) root.put("aliasKey", JSONObject.NULL) else root.put("aliasKey", aliasKey)
                val a = JSONArray()
                // Each performance row becomes one JSON object. The array order follows the rows
                // list, and fromJson reads these same eight keys.
                rows.forEach { row ->
                    val o = JSONObject()
                    o.put("playerName", row.playerName)
                    o.put("winRate", row.winRate)
                    o.put("totalMatch", row.totalMatch)
                    o.put("bestStreak", row.bestStreak)
                    o.put("bestWin", row.bestWin)
                    o.put("babiCoin", row.babiCoin)
                    o.put("babiNet", row.babiNet)
                    o.put("rank", row.rank)
                    a.put(o)
                }
                root.put("rows", a)
                // The stateRows key is left out entirely when the list is empty. fromJson treats a
                // missing key as an empty list, so empty round-trips to empty.
                if (stateRows.isNotEmpty()) {
                    val sa = JSONArray()
                    stateRows.forEach { r ->
                        val o = JSONObject()
                        o.put("playerId", r.playerId)
                        o.put("playerName", r.playerName)
                        o.put("games", r.games)
                        o.put("wins", r.wins)
                        o.put("totalCoinEarned", r.totalCoinEarned)
                        o.put("currentWinStreak", r.currentWinStreak)
                        o.put("bestWinStreak", r.bestWinStreak)
                        // A missing fewest-moves value is written as JSON null so the key stays
                        // present. fromJson turns that null back into a Kotlin null.
                        if (r.bestWinFewestMoves == null) o.put("bestWinFewestMoves", JSONObject.NULL) else o.put("bestWinFewestMoves", r.bestWinFewestMoves)
                        o.put("currentLossStreak", r.currentLossStreak)
                        sa.put(o)
                    }
                    root.put("stateRows", sa)
                }
            }
            is RoomInfoRequest -> {
                root.put("type", "RoomInfoRequest")
                root.put("requestId", requestId)
            }
            is RoomInfoResponse -> {
                root.put("type", "RoomInfoResponse")
                root.put("requestId", requestId)
                root.put("room", roomSnapshot.toJson())
            }
            is JoinRequest -> {
                root.put("type", "JoinRequest")
                root.put("playerId", playerId)
                root.put("displayName", displayName)
                root.put("isPremium", isPremium)
            }
            is JoinResult -> {
                root.put("type", "JoinResult")
                root.put("accepted", accepted)
                // Absent optional fields produce no key at all, unlike ActiveCallUpdate and
                // PerformanceSync, which write an explicit JSON null.
                reason?.let { root.put("reason", it) }
                roomSnapshot?.let { root.put("room", it.toJson()) }
            }
            is PlayerJoined -> {
                root.put("type", "PlayerJoined")
                root.put("room", roomSnapshot.toJson())
            }
            is PlayerLeft -> {
                root.put("type", "PlayerLeft")
                root.put("room", roomSnapshot.toJson())
            }
        }
        // The result is a compact JSON text with no trailing newline.
        return root.toString()
    }

    companion object {
        /**
         * Returns null for malformed text, for a missing or unknown "type", or whenever a required
         * field is missing or has the wrong type. For example,
         * {"type":"PlayerReady","playerId":"p1"} has no isReady, so getBoolean throws and the
         * result is null. In contrast, {"type":"BetTierUpdate","playerId":"p1"} still parses, with
         * bet defaulting to 200.
         */
        fun fromJson(json: String): LanMessage? {
            // A single try around the whole parse means one bad field discards the entire message
            // instead of producing a partly filled one.
            return try {
                // The JSONObject constructor throws on text that is not a JSON object, and the
                // catch below turns that into null.
                val root = JSONObject(json)
                // The type match is exact and case-sensitive. A missing "type" key makes getString
                // throw, which is also reported as null.
                when (root.getString("type")) {
                    "BetTierUpdate" -> BetTierUpdate(
                        playerId = root.getString("playerId"),
                        bet = root.optInt("bet", 200)
                    )
                    "PlayerReady" -> PlayerReady(
                        playerId = root.getString("playerId"),
                        isReady = root.getBoolean("isReady")
                    )
                    "ReadyStateBroadcast" -> ReadyStateBroadcast(
                        roomSnapshot = LanRoomSnapshot.fromJson(root.getJSONObject("room"))
                    )
                    "CallingNumbersToggle" -> CallingNumbersToggle(
                        isManualCallingEnabled = root.getBoolean("isManualCallingEnabled")
                    )
                    "ManualGridToggle" -> ManualGridToggle(
                        playerId = root.getString("playerId"),
                        enabled = root.optBoolean("enabled", false)
                    )
                    "StartCountdown" -> StartCountdown(seconds = root.getInt("seconds"))
                    "GameStart" -> GameStart
                    "TurnUpdate" -> TurnUpdate(currentPlayerId = root.getString("currentPlayerId"))
                    "NumberCalled" -> NumberCalled(
                        number = root.getInt("number"),
                        callerId = root.getString("callerId")
                    )
                    "PlayerConfirmed" -> PlayerConfirmed(
                        playerId = root.getString("playerId"),
                        number = root.getInt("number")
                    )
                    "ActiveCallUpdate" -> ActiveCallUpdate(
                        lastCalledNumber = if (root.isNull("lastCalledNumber")) null else root.getInt("lastCalledNumber")
                    )
                    "GridFillDone" -> GridFillDone(playerId = root.getString("playerId"))
                    "PlayerBoard" -> {
                        // A missing numbers array gives an empty board rather than a failure.
                        val arr = root.optJSONArray("numbers") ?: JSONArray()
                        val list = mutableListOf<Int>()
                        // optInt returns 0 for an element that is not numeric, so [3,"x",7]
                        // becomes [3,0,7] instead of rejecting the board.
                        for (i in 0 until arr.length()) list.add(arr.optInt(i))
                        // playerId is read after the numbers, but it is still required. Without it
                        // the whole message becomes null.
                        PlayerBoard(playerId = root.getString("playerId"), numbers = list)
                    }
                    "Winner" -> Winner(
                        winnerId = root.getString("winnerId"),
                        winnerName = root.optString("winnerName", "Winner")
                    )
                    "LinesCompleted" -> LinesCompleted(
                        playerId = root.getString("playerId"),
                        number = root.getInt("number"),
                        linesCount = root.getInt("linesCount"),
                        markedCount = root.getInt("markedCount"),
                        coloredCount = root.optInt("coloredCount", 0)
                    )
                    "FinalLines" -> FinalLines(
                        playerId = root.getString("playerId"),
                        linesCount = root.getInt("linesCount"),
                        count5 = root.optInt("count5", 0),
                        count4 = root.optInt("count4", 0),
                        count3 = root.optInt("count3", 0),
                        count2 = root.optInt("count2", 0)
                    )
                    "EconomyReport" -> EconomyReport(
                        playerId = root.getString("playerId"),
                        earned = root.optLong("earned", 0L)
                    )
                    "Rankings" -> {
                        // Unlike the board numbers, the rankings array is required: getJSONArray
                        // throws when it is missing, and the message parses to null.
                        val arr = root.getJSONArray("rankings")
                        val list = mutableListOf<RankEntry>()
                        // Entries keep their array order. An element without playerId or rank
                        // fails the whole message instead of being skipped.
                        for (i in 0 until arr.length()) {
                            val o = arr.getJSONObject(i)
                            // rank is taken as sent. Nothing here sorts the entries or checks that
                            // ranks are unique or contiguous.
                            list.add(RankEntry(playerId = o.getString("playerId"), rank = o.getInt("rank")))
                        }
                        Rankings(rankings = list)
                    }
                    "PerformanceSync" -> {
                        // A missing rows key yields an empty list, but an array element that is
                        // not a JSON object makes getJSONObject throw and nulls the message.
                        val arr = root.optJSONArray("rows") ?: JSONArray()
                        val rows = mutableListOf<PerformanceRow>()
                        for (i in 0 until arr.length()) {
                            val o = arr.getJSONObject(i)
                            // Every row field is optional and has its own fallback, such as "0%"
                            // for winRate and "-" for bestWin, so partially filled rows from a
                            // peer still load.
                            rows.add(
                                PerformanceRow(
                                    playerName = o.optString("playerName", ""),
                                    winRate = o.optString("winRate", "0%"),
                                    totalMatch = o.optInt("totalMatch", 0),
                                    bestStreak = o.optInt("bestStreak", 0),
                                    bestWin = o.optString("bestWin", "-"),
                                    babiCoin = o.optString("babiCoin", "0"),
                                    babiNet = o.optInt("babiNet", 0),
                                    rank = o.optInt("rank", 0)
                                )
                            )
                        }
                        // Matches toJson, which omits stateRows when the list is empty, so a
                        // missing key here means no state rows.
                        val stateArr = root.optJSONArray("stateRows") ?: JSONArray()
                        val stateRows = mutableListOf<PerformanceStateRow>()
                        for (i in 0 until stateArr.length()) {
                            val o = stateArr.getJSONObject(i)
                            // All state row fields default to zero or an empty string when
                            // missing, except bestWinFewestMoves, which defaults to null.
                            stateRows.add(
                                PerformanceStateRow(
                                    playerId = o.optString("playerId", ""),
                                    playerName = o.optString("playerName", ""),
                                    games = o.optInt("games", 0),
                                    wins = o.optInt("wins", 0),
                                    totalCoinEarned = o.optLong("totalCoinEarned", 0L),
                                    currentWinStreak = o.optInt("currentWinStreak", 0),
                                    bestWinStreak = o.optInt("bestWinStreak", 0),
                                    bestWinFewestMoves = when (val v = o.opt("bestWinFewestMoves")) {
                                        // opt returns JSONObject.NULL for an explicit JSON null
                                        // and Kotlin null for a missing key, and both end as null.
                                        // A numeric value is truncated by toInt, so 12.7 becomes
                                        // 12. A string such as "12" falls to the else branch and
                                        // is dropped.
                                        JSONObject.NULL -> null
                                        is Number -> v.toInt()
                                        else -> null
                                    },
                                    currentLossStreak = o.optInt("currentLossStreak", 0)
                                )
                            )
                        }
                        // Only a real JSON string is kept as the alias. A number, an explicit null
                        // or a missing key all give null, which matches how toJson writes an
                        // absent alias.
                        val aliasKey = when (val v = root.opt("aliasKey")) {
                            JSONObject.NULL -> null
                            is String -> v
                            else -> null
                        }
                        // roomKey falls back to an empty string when it is missing, so a
                        // PerformanceSync never fails for lack of it.
                        PerformanceSync(
                            roomKey = root.optString("roomKey", ""),
                            aliasKey = aliasKey,
                            rows = rows,
                            stateRows = stateRows
                        )
                    }
                    "RoomInfoRequest" -> RoomInfoRequest(
                        requestId = root.getString("requestId")
                    )
                    "RoomInfoResponse" -> RoomInfoResponse(
                        requestId = root.getString("requestId"),
                        roomSnapshot = LanRoomSnapshot.fromJson(root.getJSONObject("room"))
                    )
                    "JoinRequest" -> JoinRequest(
                        playerId = root.getString("playerId"),
                        displayName = root.getString("displayName"),
                        isPremium = root.optBoolean("isPremium", false)
                    )
                    "JoinResult" -> JoinResult(
                        accepted = root.getBoolean("accepted"),
                        reason = if (root.has("reason")) root.getString("reason") else null,
                        roomSnapshot = if (root.has("room")) LanRoomSnapshot.fromJson(root.getJSONObject("room")) else null
                    )
                    "PlayerJoined" -> PlayerJoined(
                        roomSnapshot = LanRoomSnapshot.fromJson(root.getJSONObject("room"))
                    )
                    "PlayerLeft" -> PlayerLeft(
                        roomSnapshot = LanRoomSnapshot.fromJson(root.getJSONObject("room"))
                    )
                    else -> null
                }
            } catch (e: Exception) {
                // Catching Exception also covers failures inside LanRoomSnapshot.fromJson, so a
                // bad nested room makes the outer message null as well.
                null
            }
        }
    }
}
