/*
 * Declares an empty abstract class that has no fields or methods.
 */
package app.notification;

public abstract class NotificationHolderE {
}
