/*
 * Keeps game rooms under the database's rooms node, one child per room id. createRoom writes a
 * whole GameRoom, while the other writes touch single children so other fields stay intact.
 * observeGameRoom turns a value listener into a Flow. Failures return Result.failure, except in
 * leaveRoom, which throws.
 */
package com.welrario.gangugu.data.repository

import android.util.Log
import com.welrario.gangugu.domain.model.GameRoom
import com.welrario.gangugu.domain.model.GameStatus
import com.welrario.gangugu.domain.model.Player
import com.welrario.gangugu.domain.repository.GameRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

@Suppress("UNUSED_PARAMETER")
class GameRepositoryImpl @Inject constructor(
    private val db: FirebaseDatabase,
    private val auth: FirebaseAuth
) : GameRepository {

    private val roomsRef = db.getReference("rooms")

    override suspend fun createRoom(playerId: String, gridSize: Int): Result<String> {
        val newRoomRef = roomsRef.push()
        // push() makes a new unique key locally; a null key ends with failure before anything is
        // written.
        val roomId = newRoomRef.key ?: return Result.failure(Exception("Room ID null"))
        
        // The pool holds every number of the grid, e.g. gridSize 5 gives 1 through 25; the creator
        // is the only player and the host.
        val initialRoom = GameRoom(
            roomId = roomId,
            gridSize = gridSize,
            status = GameStatus.WAITING,
            players = mapOf(playerId to Player(uid = playerId, isHost = true)),
            numberPool = (1..gridSize * gridSize).toList()
        )
        
        return try {
            newRoomRef.setValue(initialRoom).await()
            Result.success(roomId)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun joinRoom(roomId: String, playerId: String): Result<Unit> {
        // Writing only this child adds the player without overwriting others already in the room.
        val playerRef = roomsRef.child(roomId).child("players").child(playerId)
        val player = Player(uid = playerId)
        return try {
            playerRef.setValue(player).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override fun observeGameRoom(roomId: String): Flow<GameRoom> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val room = snapshot.getValue(GameRoom::class.java)
                // A missing or unmappable snapshot, such as a deleted room, is skipped instead of
                // emitted.
                if (room != null) {
                    trySend(room)
                }
            }
            override fun onCancelled(error: DatabaseError) {
                Log.e("GameRepo", "Error observing room", error.toException())
                // Closing with the exception ends the flow with an error for the collector.
                close(error.toException())
            }
        }
        roomsRef.child(roomId).addValueEventListener(listener)
        // Suspends until the collector cancels, then detaches the listener so no callbacks outlive
        // the flow.
        awaitClose { roomsRef.child(roomId).removeEventListener(listener) }
    }

    override suspend fun callNumber(roomId: String, playerId: String, number: Int): Result<Unit> {
        return try {
            // The number joins the room's called-number history and becomes lastCalledNumber.
            // Other room fields stay as they are.
            val roomRef = roomsRef.child(roomId)
            // A missing room or list reads as empty; e.g. [3, 7] with number 12 becomes [3, 7,
            // 12].
            val called = roomRef.get().await().getValue(GameRoom::class.java)?.calledNumbers.orEmpty()
            roomRef.child("calledNumbers").setValue(called + number).await()
            // The two writes are separate, so an observer can see the new list before
            // lastCalledNumber changes.
            roomRef.child("lastCalledNumber").setValue(number).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun leaveRoom(roomId: String, playerId: String) {
        roomsRef.child(roomId).child("players").child(playerId).removeValue().await()
    }
}
