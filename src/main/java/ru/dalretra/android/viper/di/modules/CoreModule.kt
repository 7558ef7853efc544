/*
 * Builds the core data, SMS, plugin, string and API objects, each returned behind an interface or
 * base type. Most methods construct a new instance on every call. provideResources instead hands
 * back whatever Scheduler.getLocalizedStrings supplies, and provideDalreTraApi returns a shared
 * object. No method reads module state or calls another, so callers can request them in any order.
 */
package ru.dalretra.android.viper.di.modules

import android.content.Context
import localization.Scheduler
import app.transaction.query.TransactionQueryImpl
import ru.dalretra.android.data.repository.ZenPluginRepository
import ru.dalretra.android.domain.sms.SmsMessageSource
import ru.dalretra.android.domain.sms.SmsTransactionFinder
import ru.dalretra.android.infrastructure.db.RepositoryImpl
import ru.dalretra.android.viper.data.FormatDataRepository as SmsGatewayImpl
import ru.dalretra.android.viper.data.SmsDataRepository as SmsRepositoryImpl
import ru.dalretra.android.zenplugin.ZenPluginLogHandler
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.LocalizedStrings
import app.search.AccountFinder

class CoreModule {
    /**
     * SmsGatewayImpl is an import alias of FormatDataRepository, so this returns a new
     * FormatDataRepository typed as SmsMessageSource.
     */
    fun provideSmsGateway(): SmsMessageSource {
        return SmsGatewayImpl()
    }

    fun provideZenPluginLogHandler(context: Context): ZenPluginLogHandler {
        return ZenPluginLogHandler(context)
    }

    fun providePluginRepository(): PluginRepository {
        return ZenPluginRepository()
    }

    fun provideRepository(): Repository {
        return RepositoryImpl()
    }

    fun provideResources(): LocalizedStrings {
        return Scheduler.getLocalizedStrings()
    }

    /**
     * SmsRepositoryImpl is an import alias of SmsDataRepository, so callers get that class typed
     * as SmsTransactionFinder.
     */
    fun provideSmsRepository(): SmsTransactionFinder {
        return SmsRepositoryImpl()
    }

    /**
     * Builds a TransactionQueryImpl and exposes it only through the AccountFinder type.
     */
    fun provideDeviceInfo(): AccountFinder {
        return TransactionQueryImpl()
    }

    fun provideDalreTraApi(): DalreTraAPI {
        // Returns the shared Android instance, while the return type is the mobile DalreTraAPI
        // type.
        return ru.dalretra.android.data.repository.DalreTraAPI
    }
}
