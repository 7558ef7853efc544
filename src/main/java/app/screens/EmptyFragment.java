/*
 * Declares a fragment that adds nothing to the base fragment's behaviour.
 */
package app.screens;

import ru.dalretra.android.fragments.BaseZenFragment;

public class EmptyFragment extends BaseZenFragment {

}
