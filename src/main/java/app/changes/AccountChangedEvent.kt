package app.changes

/**
 * Posted when the accounts that reports and plans count are changed.
 */
class AccountChangedEvent : TimelineChange()
