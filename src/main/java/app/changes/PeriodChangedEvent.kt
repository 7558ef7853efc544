package app.changes

/**
 * Posted when the current period of the smart budget is switched in the report settings.
 */
class PeriodChangedEvent : TimelineChange()
