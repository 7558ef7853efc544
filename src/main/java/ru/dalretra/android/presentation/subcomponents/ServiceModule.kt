/*
 * Provides two services: a ReceiptService over the API client, and a Suggester built from the
 * repository and a platform feature. Each call makes a new instance.
 */
package ru.dalretra.android.presentation.subcomponents

import app.suggest.Suggester
import receipt.ReceiptService
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.platform.PlatformFeature

class ServiceModule {

    fun provideDalreTraApiService(dalreTraAPI: DalreTraAPI) = ReceiptService(dalreTraAPI)

    fun provideLocationService(repository: Repository, locationUtils: PlatformFeature) =
        Suggester(repository, locationUtils)
}
