/*
 * Plan settings held as boxed values, so each getter can return null. reloadPlanSettings and
 * savePlanSettings are suspending calls, and save takes the start day, the forecast flag, then the
 * future and past flags.
 */
package ru.dalretra.mobile.domain.interactor.plan.settings;

import kotlin.coroutines.Continuation;

public interface PlanSettingsData {
    Boolean getShowFuture();

    Boolean getShowPast();

    Integer getStartDay();

    Boolean isForecastEnabled();

    Object reloadPlanSettings(Continuation continuation);

    Object savePlanSettings(Integer startDay, Boolean forecastEnabled, Boolean showFuture, Boolean showPast, Continuation continuation);
}
