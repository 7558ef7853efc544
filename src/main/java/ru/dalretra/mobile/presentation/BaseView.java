/*
 * Empty interface declaring no methods, so implementing it only adds the type.
 */
package ru.dalretra.mobile.presentation;

public interface BaseView {
}
