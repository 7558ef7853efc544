/*
 * Declares an empty abstract class with no members, usable only as a base type.
 */
package base;

public abstract class BaseMarkerA {
}
