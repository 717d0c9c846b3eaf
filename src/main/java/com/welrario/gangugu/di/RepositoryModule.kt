/*
 * Maps each domain repository, service and calculator interface to a concrete class inside Hilt's
 * singleton component, so consumers depend only on the interfaces. Coin, theme, game and player
 * repositories are bound to classes named Mock…, and user data, wallet and auth to …Impl classes.
 * Changing an implementation means changing only the parameter type of its bind method here.
 */
package com.welrario.gangugu.di

import com.welrario.gangugu.core.model.PunishmentCalculator
import com.welrario.gangugu.core.model.RewardCalculator
import com.welrario.gangugu.data.repository.AuthRepositoryImpl
import com.welrario.gangugu.data.repository.MockCoinRepository
import com.welrario.gangugu.data.repository.MockGameRepository
import com.welrario.gangugu.data.repository.MockPlayerRepository
import com.welrario.gangugu.data.repository.MockThemeRepository
import com.welrario.gangugu.data.repository.UserDataRepositoryImpl
import com.welrario.gangugu.data.service.WalletServiceImpl
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.domain.logic.GanguPunishmentCalculator
import com.welrario.gangugu.domain.logic.GanguRewardCalculator
import com.welrario.gangugu.domain.repository.AuthRepository
import com.welrario.gangugu.domain.repository.CoinRepository
import com.welrario.gangugu.domain.repository.GameRepository
import com.welrario.gangugu.domain.repository.PlayerRepository
import com.welrario.gangugu.domain.repository.ThemeRepository
import com.welrario.gangugu.domain.repository.UserDataRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindCoinRepository(impl: MockCoinRepository): CoinRepository

    @Binds
    @Singleton
    abstract fun bindUserDataRepository(impl: UserDataRepositoryImpl): UserDataRepository

    @Binds
    @Singleton
    abstract fun bindWalletService(impl: WalletServiceImpl): WalletService

    @Binds
    @Singleton
    abstract fun bindAuthRepository(impl: AuthRepositoryImpl): AuthRepository

    @Binds
    @Singleton
    abstract fun bindThemeRepository(impl: MockThemeRepository): ThemeRepository

    @Binds
    @Singleton
    abstract fun bindGameRepository(impl: MockGameRepository): GameRepository

    @Binds
    @Singleton
    abstract fun bindPlayerRepository(impl: MockPlayerRepository): PlayerRepository

    /**
     * The two calculator bindings carry no scope, so Hilt may build a fresh calculator for each
     * injection point; this matters only if a calculator keeps state.
     */
    @Binds
    abstract fun bindRewardCalculator(impl: GanguRewardCalculator): RewardCalculator

    @Binds
    abstract fun bindPunishmentCalculator(impl: GanguPunishmentCalculator): PunishmentCalculator
}
