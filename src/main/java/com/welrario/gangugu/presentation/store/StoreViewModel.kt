package com.welrario.gangugu.presentation.store

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.design.BoardStyleManager
import com.welrario.gangugu.core.design.ThemeManager
import com.welrario.gangugu.core.model.FeatureFlagsManager
import com.welrario.gangugu.core.sound.SoundController
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.domain.repository.StoreData
import com.welrario.gangugu.domain.repository.StoreUpdate
import com.welrario.gangugu.domain.repository.UserDataRepository
import com.welrario.gangugu.monetization.model.toWalletUserMessage
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class StoreViewModel @Inject constructor(
    private val firebaseAuth: FirebaseAuth,
    private val userDataRepository: UserDataRepository,
    private val walletService: WalletService,
    private val soundController: SoundController
) : ViewModel() {

    val balance: StateFlow<Long> = walletService.observeBalance()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0L)

    private val _store = MutableStateFlow<StoreData?>(null)
    val store: StateFlow<StoreData?> = _store.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    val isPremium: StateFlow<Boolean> = firebaseAuth.currentUser?.uid?.let { uid ->
        userDataRepository.observeUserProfile(uid).map { it?.accountType == AccountType.GOLD }
    }?.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false) ?: flowOf(false).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    private fun uid() = firebaseAuth.currentUser?.uid

    fun dismissError() {
        _error.value = null
    }

    private fun showWalletError(throwable: Throwable, fallback: String) {
        soundController.playError()
        _error.value = throwable.toWalletUserMessage(fallback)
    }

    init {
        uid()?.let { id ->
            viewModelScope.launch {
                userDataRepository.observeStore(id).collect { data ->
                    _store.value = data
                    FeatureFlagsManager.updateFromStore(
                        seeBotGrid = data?.seeBotGrid == true
                    )
                }
            }
        }
    }

    fun themePriceByName(name: String): Int = when (name) {
        "8-Bit Retro" -> 2500
        "Magma Heat" -> 4000
        "Deep Ocean" -> 3500
        "Neon Cosmic" -> 0
        "Clean White" -> 1500
        "Mystic Forest" -> 3000
        "Royal Gold" -> 5000
        "Cyber City" -> 3000
        else -> 3000
    }

    fun gridPriceById(id: String): Int = when (id) {
        "default" -> 0
        "theme1" -> 1000
        "theme2" -> 1500
        "theme3" -> 2000
        "theme4" -> 4000
        "theme5" -> 2500
        "theme6" -> 3000
        "theme7" -> 3500
        "theme8" -> 4000
        else -> 2000
    }

    fun purchaseOrApplyTheme(themeId: String) {
        val user = uid() ?: return
        val theme = ThemeManager.allThemes.find { it.id == themeId } ?: return
        val themeName = theme.name
        val current = _store.value ?: return
        val owned = current.themesOwned.contains(themeName)
        val price = themePriceByName(themeName)

        viewModelScope.launch {
            if (!owned) {
                if (balance.value < price) {
                    soundController.playError()
                    _error.value = "Insufficient coins"
                    return@launch
                }

                if (price > 0) {
                    walletService.updateBalance(
                        reason = WalletChangeReason.STORE_PURCHASE,
                        amount = -(price.toLong())
                    ).onFailure {
                        showWalletError(it, "Could not purchase theme.")
                        return@launch
                    }
                }

                val newOwned = (current.themesOwned + themeName).distinct()
                userDataRepository.updateStore(user, StoreUpdate(themesOwned = newOwned))
                soundController.playPurchase()
            }

            ThemeManager.applyTheme(theme)
            userDataRepository.updateStore(user, StoreUpdate(themeApplied = themeName))
        }
    }

    fun purchaseOrApplyGrid(styleId: String) {
        val user = uid() ?: return
        val style = BoardStyleManager.allBoardStyles.find { it.id == styleId } ?: return
        val gridName = style.displayName
        val current = _store.value ?: return
        val owned = current.gridOwned.contains(gridName)
        val price = gridPriceById(styleId)

        viewModelScope.launch {
            if (!owned) {
                if (balance.value < price) {
                    soundController.playError()
                    _error.value = "Insufficient coins"
                    return@launch
                }

                if (price > 0) {
                    walletService.updateBalance(
                        reason = WalletChangeReason.STORE_PURCHASE,
                        amount = -(price.toLong())
                    ).onFailure {
                        showWalletError(it, "Could not purchase grid skin.")
                        return@launch
                    }
                }

                val newOwned = (current.gridOwned + gridName).distinct()
                userDataRepository.updateStore(user, StoreUpdate(gridOwned = newOwned))
                soundController.playPurchase()
            }

            BoardStyleManager.applyBoardStyleManual(style)
            userDataRepository.updateStore(user, StoreUpdate(gridApplied = gridName))
        }
    }

    fun purchaseFeature(featureId: String) {
        val user = uid() ?: return
        val current = _store.value ?: return

        val (price, update) = when (featureId) {
            "multiplayer_online" -> Pair(8000, StoreUpdate(multiplayerOnline = true))
            "quick_online" -> Pair(5000, StoreUpdate(quickOnline = true))
            "increase_grid" -> Pair(6000, StoreUpdate(increaseGrid = true))
            "manual_grid" -> Pair(7500, StoreUpdate(manualGrid = true))
            "see_bot_grid" -> Pair(4000, StoreUpdate(seeBotGrid = true))
            else -> return
        }

        viewModelScope.launch {
            if (balance.value < price) {
                soundController.playError()
                _error.value = "Insufficient coins"
                return@launch
            }
            walletService.updateBalance(
                reason = WalletChangeReason.STORE_PURCHASE,
                amount = -(price.toLong())
            ).onFailure {
                showWalletError(it, "Could not purchase feature.")
                return@launch
            }
            userDataRepository.updateStore(user, update)
            soundController.playPurchase()
        }
    }

    // Consumables
    fun buyConsumable(consumableId: String) {
        val user = uid()
        if (user == null) {
            soundController.playError()
            _error.value = "Sign in required"
            return
        }
        val current = _store.value
        if (current == null) {
            soundController.playError()
            _error.value = "Store data not ready"
            return
        }

        val (price, update) = when (consumableId) {
            "ai" -> Pair(250, StoreUpdate(consumableAi = current.consumableAi + 1))
            "et" -> Pair(250, StoreUpdate(consumableEt = current.consumableEt + 1))
            "spy" -> Pair(400, StoreUpdate(consumableSpy = current.consumableSpy + 1))
            else -> return
        }

        viewModelScope.launch {
            if (balance.value < price) {
                soundController.playError()
                _error.value = "Insufficient coins"
                return@launch
            }

            walletService.updateBalance(
                reason = WalletChangeReason.STORE_PURCHASE,
                amount = -(price.toLong())
            ).onFailure {
                showWalletError(it, "Could not purchase consumable.")
                return@launch
            }

            userDataRepository.updateStore(user, update)
            soundController.playPurchase()
        }
    }

    fun consumeConsumable(consumableId: String): Boolean {
        if (consumableId == "ai" && isPremium.value) return true
        val user = uid() ?: return false
        val current = _store.value ?: return false
        val update = when (consumableId) {
            "ai" -> if (current.consumableAi > 0) StoreUpdate(consumableAi = current.consumableAi - 1) else return false
            "et" -> if (current.consumableEt > 0) StoreUpdate(consumableEt = current.consumableEt - 1) else return false
            "spy" -> if (current.consumableSpy > 0) StoreUpdate(consumableSpy = current.consumableSpy - 1) else return false
            else -> return false
        }
        // Local optimistic update
        val newStore = when (consumableId) {
            "ai" -> current.copy(consumableAi = current.consumableAi - 1)
            "et" -> current.copy(consumableEt = current.consumableEt - 1)
            "spy" -> current.copy(consumableSpy = current.consumableSpy - 1)
            else -> current
        }
        _store.value = newStore
        viewModelScope.launch {
            userDataRepository.updateStore(user, update)
        }
        return true
    }
}
