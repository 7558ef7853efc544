package ru.dalretra.mobile.domain.interactor.ratesync;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface RateSyncSource {

    /**
     * Returns the rates that are currently known.
     */
    List getRates();

    void saveRate(PluginConnection connection, String remoteCurrencyId, String localCurrencyId);

    Object syncRates(Continuation continuation);
}
