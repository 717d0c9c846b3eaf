package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.UserStoreEntity
import com.welrario.gangugu.domain.repository.StoreData

import kotlinx.coroutines.flow.FlowCollector

internal class StoreDataCollector(private val downstream: FlowCollector<StoreData?>) :
    FlowCollector<UserStoreEntity?> {
    override suspend fun emit(value: UserStoreEntity?) {
        val latest = value
        downstream.emit(
            latest?.let {
                // Several fields change name here: seeBotGrid becomes realtimeGridView, manualGrid
                // becomes multiplayerGridSlots, quickOnline becomes singleplayerOnline. A null
                // entity emits null.
                StoreData(
                    themesOwned = it.themesOwned,
                    themeApplied = it.themeApplied,
                    gridOwned = it.gridOwned,
                    gridApplied = it.gridApplied,
                    realtimeGridView = it.seeBotGrid,
                    multiplayerGridSlots = it.manualGrid,
                    increaseGrid = it.increaseGrid,
                    singleplayerOnline = it.quickOnline,
                    multiplayerOnline = it.multiplayerOnline,
                    consumableAi = it.consumableAi,
                    consumableEt = it.consumableEt,
                    consumableSpy = it.consumableSpy
                )
            }
        )
    }
}
