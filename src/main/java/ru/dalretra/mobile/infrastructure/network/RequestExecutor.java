/*
 * Executes an HTTP request and reports through callbacks, where onSuccess receives the response
 * data and onFailure takes no arguments.
 */
package ru.dalretra.mobile.infrastructure.network;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface RequestExecutor {
    void makeRequest(HttpRequest request, Function1<HttpResponseData, Unit> onSuccess, Function0<Unit> onFailure);
}
