/*
 * Empty marker interface; it declares no methods, so implementing it only tags a type.
 */
package ru.dalretra.mobile.domain.service.infonotifications;

public interface InfoNotificationMarker {
}
