package app.changes

/**
 * Posted when the balance settings of the accounts change; the account list and the timeline
 * redraw their balances.
 */
class AccountsUpdatedEvent : TimelineChange()
