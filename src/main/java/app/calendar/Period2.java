package app.calendar;

/**
 * Base of the period kinds a filter names by class (ForecastSummary for weeks, ForecastTotals for
 * years); it has no members of its own.
 */
public abstract class Period2 {
}
