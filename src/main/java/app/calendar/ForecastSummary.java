/*
 * Abstract type over Period2 that declares no members of its own.
 */
package app.calendar;

public abstract class ForecastSummary extends Period2 {


}
