/*
 * Adapts a stream of favorite-group rows into a stream of domain FavoriteGroupItem lists;
 * collecting it collects the source once and maps every emitted list through
 * ObserveFavoriteGroupsMapCollector.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.FavoriteGroupEntity
import com.welrario.gangugu.domain.repository.FavoriteGroupItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveFavoriteGroupsFlow(
    private val source: Flow<List<FavoriteGroupEntity>>
) : Flow<List<FavoriteGroupItem>> {
    override suspend fun collect(collector: FlowCollector<List<FavoriteGroupItem>>) {
        source.collect(ObserveFavoriteGroupsMapCollector(collector))
    }
}
