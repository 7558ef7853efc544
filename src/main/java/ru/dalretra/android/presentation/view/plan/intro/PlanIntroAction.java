/*
 * Defines two action values as singletons. Each nested class has a private constructor, so its
 * INSTANCE is the only object of that class and can be matched by identity or by type.
 */
package ru.dalretra.android.presentation.view.plan.intro;

public interface PlanIntroAction {

    final class PlanIntroActionFirst implements PlanIntroAction {

        public static final PlanIntroActionFirst INSTANCE = new PlanIntroActionFirst();

        private PlanIntroActionFirst() {
        }
    }

    final class PlanIntroActionSecond implements PlanIntroAction {

        public static final PlanIntroActionSecond INSTANCE = new PlanIntroActionSecond();

        private PlanIntroActionSecond() {
        }
    }

}
