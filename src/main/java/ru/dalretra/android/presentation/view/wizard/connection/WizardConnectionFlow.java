/*
 * Events for the wizard connection step; Start is the only one, kept as a single shared instance.
 */
package ru.dalretra.android.presentation.view.wizard.connection;

public interface WizardConnectionFlow {
    final class Start implements WizardConnectionFlow {
        public static final Start INSTANCE = new Start();

        private Start() {
            // Do nothing
        }
    }
}
