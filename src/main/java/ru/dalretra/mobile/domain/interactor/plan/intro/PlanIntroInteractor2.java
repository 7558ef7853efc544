/*
 * Intro state access: synchronous getters read the state, and suspending calls load it or mark it
 * shown.
 */
package ru.dalretra.mobile.domain.interactor.plan.intro;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.platform.PlatformDate;

public interface PlanIntroInteractor2 {
    PlatformDate getIntroState();

    Boolean isIntroSeen();

    Object loadIntroShown(Continuation continuation);

    Object markIntroShown(Continuation continuation);
}
