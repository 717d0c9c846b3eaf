/*
 * Reports the outcome as a Result; a failure in the Firestore write still leaves the local row
 * saved, since nothing rolls it back.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.FavoriteGroupEntity
import com.welrario.gangugu.domain.repository.FavoriteGroupItem
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

// Stores the group locally, then mirrors the user's full favorites list into Firestore.
internal suspend fun addFavoriteGroup2(group: FavoriteGroupItem, uid: String, impl: UserDataRepositoryImpl): Result<Unit> {
    return try {
        impl.favoriteGroupDao.upsert(
            FavoriteGroupEntity(group.id, uid, group.roomName, group.players, group.gridSize, group.lastPlayed)
        )
        // Reading back after the upsert makes the pushed list include the group just written.
        val all = impl.favoriteGroupDao.getByUserIdSync(uid)
        val list = all.map { mapOf("id" to it.id, "roomName" to it.roomName, "players" to it.players, "gridSize" to it.gridSize, "lastPlayed" to it.lastPlayed) }
        // Merge keeps the document's other fields, but the favorites array is replaced as a whole.
        impl.userRef.document(uid).set(mapOf("favorites" to list), SetOptions.merge()).await()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }
}
