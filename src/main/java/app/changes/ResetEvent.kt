package app.changes

/**
 * Posted when all data is dropped (sign-out or reset); listeners throw away what they cached.
 */
class ResetEvent : TimelineChange()
