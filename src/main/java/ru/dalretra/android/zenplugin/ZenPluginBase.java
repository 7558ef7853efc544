/*
 * Empty abstract base: subclasses inherit no fields or methods from it.
 */
package ru.dalretra.android.zenplugin;

public abstract class ZenPluginBase {}
