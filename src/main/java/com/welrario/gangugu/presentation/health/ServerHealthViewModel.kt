package com.welrario.gangugu.presentation.health

import androidx.lifecycle.ViewModel
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.data.health.ApiHealthState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * ServerHealthViewModel — Szerver elérhetőség UI logika.
 *
 * Felelősség:
 *   - Az [ApiHealthRepository] állapotának továbbítása a UI számára.
 *   - Újrapróbálás → [ApiHealthRepository.recheckNow].
 */
@HiltViewModel
class ServerHealthViewModel @Inject constructor(
    private val repository: ApiHealthRepository,
) : ViewModel() {

    /** Reaktív API állapot — a composableök ezt figyelik. */
    val state: StateFlow<ApiHealthState> = repository.state

    /**
     * Azonnali újraellenőrzés.
     */
    fun retry() {
        // The outcome reaches the UI only through the repository's shared state flow, since this
        // view model keeps no status of its own and returns nothing here.
        repository.recheckNow()
    }
}
