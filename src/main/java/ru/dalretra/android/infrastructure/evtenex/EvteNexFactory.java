/*
 * Builds an EvteNexPresenter from the notification preferences, report preferences and repository
 * by passing all three to the assembler. Dagger's checkNotNullFromProvides throws
 * NullPointerException when the assembler returns null, so callers never receive a null presenter.
 * The class holds no state.
 */
package ru.dalretra.android.infrastructure.evtenex;

import dagger.internal.Preconditions;

import reportconfig.NotificationPreferences;
import app.evtenex.EvteNexPresenter;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.model.Repository;

public abstract class EvteNexFactory implements javax.inject.Provider {
    public static EvteNexPresenter createPresenter(EvteNexAssembler assembler,
                                                               NotificationPreferences notificationPreferences,
                                                               ReportPreferences preferences,
                                                               Repository repository) {
        // The assembler's result goes through Preconditions.checkNotNullFromProvides.
        return Preconditions.checkNotNullFromProvides(assembler.create(notificationPreferences, preferences, repository));
    }
}
