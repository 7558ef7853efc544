package app.changes

/**
 * A change posted on the [EventBus]; the events of other packages extend it too.
 */
abstract class TimelineChange {
}
