/*
 * Binds each domain repository interface to its data-layer implementation, built with a
 * no-argument constructor. Every binding is @Singleton, so one ApplicationComponent holds a single
 * instance of each for its whole lifetime.
 */
package ru.dalretra.android.viper.di.modules

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import ru.dalretra.android.viper.data.BudgetDataRepository
import ru.dalretra.android.viper.data.FormatDataRepository
import ru.dalretra.android.viper.data.PluginConnectionDataRepository
import ru.dalretra.android.viper.data.SmsDataRepository
import ru.dalretra.android.viper.data.TransactionDataRepository
import ru.dalretra.android.viper.domain.repository.BudgetRepository
import ru.dalretra.android.viper.domain.repository.FormatRepository
import ru.dalretra.android.viper.domain.repository.PluginConnectionRepository
import ru.dalretra.android.viper.domain.repository.SmsRepository
import ru.dalretra.android.viper.domain.repository.TransactionRepository

@Module
class RepositoryModule {
    /**
     * ApplicationComponent does not expose TransactionRepository or PluginConnectionRepository, so
     * only injections resolved inside that component, such as its inject targets, can receive
     * them.
     */
    @Singleton
    @Provides
    fun provideTransactionRepository(): TransactionRepository = TransactionDataRepository()

    @Singleton
    @Provides
    fun provideSmsRepository(): SmsRepository = SmsDataRepository()

    @Singleton
    @Provides
    fun provideFormatRepository(): FormatRepository = FormatDataRepository()

    @Singleton
    @Provides
    fun providePluginConnectionRepository(): PluginConnectionRepository = PluginConnectionDataRepository()

    @Singleton
    @Provides
    fun provideBudgetRepository(): BudgetRepository = BudgetDataRepository()
}
