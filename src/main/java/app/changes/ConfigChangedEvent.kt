package app.changes

/**
 * Posted when the remote config changes or is invalidated; timelines group their rows again.
 */
class ConfigChangedEvent : TimelineChange()
