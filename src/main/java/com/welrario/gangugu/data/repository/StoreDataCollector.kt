/*
 * Sits between a flow of UserStoreEntity values and a StoreData collector. It copies all twelve
 * store fields one to one into StoreData and emits the result downstream: themes, grid options,
 * online modes and consumables. StoreDataFlow creates one per collection, so collectors share no
 * state.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.UserStoreEntity
import com.welrario.gangugu.domain.repository.StoreData

import kotlinx.coroutines.flow.FlowCollector

internal class StoreDataCollector(private val downstream: FlowCollector<StoreData?>) :
    FlowCollector<UserStoreEntity?> {
    override suspend fun emit(value: UserStoreEntity?) {
        val latest = value
        // Emitting suspends until the downstream collector has handled the value, so a slow
        // consumer also slows the source.
        downstream.emit(
            latest?.let {
                // A null entity emits null.
                StoreData(
                    themesOwned = it.themesOwned,
                    themeApplied = it.themeApplied,
                    gridOwned = it.gridOwned,
                    gridApplied = it.gridApplied,
                    seeBotGrid = it.seeBotGrid,
                    manualGrid = it.manualGrid,
                    increaseGrid = it.increaseGrid,
                    quickOnline = it.quickOnline,
                    multiplayerOnline = it.multiplayerOnline,
                    consumableAi = it.consumableAi,
                    consumableEt = it.consumableEt,
                    consumableSpy = it.consumableSpy
                )
            }
        )
    }
}
