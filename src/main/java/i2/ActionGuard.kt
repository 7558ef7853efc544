package i2

/**
 * A flag that keeps an action from being started again while it is running.
 */
class ActionGuard(var isLocked: Boolean)
