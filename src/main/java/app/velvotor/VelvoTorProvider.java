/*
 * Declares start, which takes an Android Context and a VelvoTorListener.
 */
package app.velvotor;

import android.content.Context;

public interface VelvoTorProvider {
    void start(Context context, VelvoTorListener listener);
}
