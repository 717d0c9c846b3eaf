/*
 * Turns a flow of store entities into StoreData by collecting the source through a new
 * StoreDataCollector bound to each caller's collector.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.UserStoreEntity
import com.welrario.gangugu.domain.repository.StoreData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StoreDataFlow(private val source: Flow<UserStoreEntity?>) : Flow<StoreData?> {
    override suspend fun collect(collector: FlowCollector<StoreData?>) {
        source.collect(StoreDataCollector(collector))
    }
}
