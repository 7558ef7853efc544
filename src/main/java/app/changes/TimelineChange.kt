package app.changes

/**
 * Base of the change events that other packages post, such as sync, edit and scrape events.
 */
abstract class TimelineChange {
}
