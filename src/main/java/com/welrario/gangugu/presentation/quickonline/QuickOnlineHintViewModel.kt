/*
 * Checks the match and player ids for a quick hint request, then calls QuickHintApi.useHint in
 * viewModelScope and passes its result to the caller's callback.
 */
package com.welrario.gangugu.presentation.quickonline

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.data.online.QuickHintApi
import com.welrario.gangugu.data.online.QuickHintApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class QuickOnlineHintViewModel @Inject constructor(
    private val quickHintApi: QuickHintApi
) : ViewModel() {

    fun requestHint(
        matchId: String,
        playerId: String,
        isPremium: Boolean,
        onResult: (QuickHintApiResult) -> Unit
    ) {
        // Blank ids return an Error at once, before any coroutine starts or the API is called.
        if (matchId.isBlank() || playerId.isBlank()) {
            onResult(QuickHintApiResult.Error("Missing match or player id."))
            return
        }

        viewModelScope.launch {
            val result = quickHintApi.useHint(
                matchId = matchId,
                playerId = playerId,
                isPremium = isPremium
            )
            // The callback runs on the main thread, because viewModelScope dispatches on
            // Dispatchers.Main.immediate.
            onResult(result)
        }
    }
}
