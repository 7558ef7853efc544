/*
 * Four failure values share this interface, each a final nested class whose private constructor
 * leaves its INSTANCE field as the only object of that class. Callers can therefore test a failure
 * with instanceof or compare it against INSTANCE with ==.
 */
package ru.dalretra.mobile.presentation.view.pluginconnection.failure;

public interface PluginConnectionFailure {

    final class Maintenance implements PluginConnectionFailure {

        public static final Maintenance INSTANCE = new Maintenance();

        private Maintenance() {
        }
    }

    final class Unauthorized implements PluginConnectionFailure {

        public static final Unauthorized INSTANCE = new Unauthorized();

        private Unauthorized() {
        }
    }

    final class Timeout implements PluginConnectionFailure {

        public static final Timeout INSTANCE = new Timeout();

        private Timeout() {
        }
    }

    final class ServerError implements PluginConnectionFailure {

        public static final ServerError INSTANCE = new ServerError();

        private ServerError() {
        }
    }
}
