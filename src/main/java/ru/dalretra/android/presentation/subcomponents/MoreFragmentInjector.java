/*
 * Declares one method that injects dependencies into a MoreFragment.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.more.MoreFragment;

public interface MoreFragmentInjector {

    void inject(MoreFragment fragment);
}
