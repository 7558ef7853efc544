/*
 * Suspending storage calls. Loading resumes with a Boolean, and resetting resumes with a map keyed
 * by PlanSettingVO.Id. saveCategoryVisibility applies one flag to a whole set of settings.
 */
package ru.dalretra.mobile.domain.interactor.plan.settings;

import java.util.Set;

import kotlin.coroutines.Continuation;

public interface PlanSettingsStorage {
    Object loadPlanSettings(Continuation<? super Boolean> continuation);

    Object resetPlanSettings(Continuation<? super java.util.Map<PlanSettingVO.Id, PlanSettingVO>> continuation);

    Object saveCategoryVisibility(boolean visible, Set<PlanSettingVO> set, Continuation continuation);
}
