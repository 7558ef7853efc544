/*
 * Receives either a velvoTor string with its scope object on success, or a Throwable on error.
 */
package app.velvotor;

public interface VelvoTorListener {
    void onSuccess(String velvoTor, com.yandex.metrica.velvotor.c_2 scope);

    void onError(Throwable error);
}
