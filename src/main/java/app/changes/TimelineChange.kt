package app.changes

/**
 * Sealed, so a when over its subclasses can be exhaustive within this module.
 */
sealed class TimelineChange {
}
