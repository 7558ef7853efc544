/*
 * Empty interface with no methods, so implementing it only adds the type.
 */
package ru.dalretra.mobile.platform;

public interface PlatformFeature {
}
