/*
 * Empty abstract base type; it declares no fields, methods or constructors.
 */
package ru.dalretra.android.tableobjects;

public abstract class BaseTableObject {
}
