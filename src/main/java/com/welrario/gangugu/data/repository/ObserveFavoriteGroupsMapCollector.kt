/*
 * Maps each emitted list of favorite-group rows to FavoriteGroupItem values, keeping order and
 * size, and emits the list whole.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.FavoriteGroupEntity
import com.welrario.gangugu.domain.repository.FavoriteGroupItem
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveFavoriteGroupsMapCollector(
    private val collector: FlowCollector<List<FavoriteGroupItem>>
) : FlowCollector<List<FavoriteGroupEntity>> {
    override suspend fun emit(value: List<FavoriteGroupEntity>) {
        collector.emit(
            value.map { group ->
                FavoriteGroupItem(group.id, group.roomName, group.players, group.gridSize, group.lastPlayed)
            }
        )
    }
}
