package ru.dalretra.android

import android.app.Activity
import android.os.Bundle
import androidx.test.platform.app.InstrumentationRegistry
import java.lang.reflect.Method
import org.robolectric.TestLifecycleApplication
import org.robolectric.shadows.ShadowLooper

/**
 * The app as the tests run it (robolectric.properties): at each test's end the screens that the test opened are closed,
 * as when the user leaves them, so that their loads and listeners stop there and do not run into the next test.
 */
class TestDalreTra : DalreTra(), TestLifecycleApplication {
    private val opened = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { opened += activity }
            override fun onActivityDestroyed(activity: Activity) { opened -= activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        })
    }

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // The ended session: the last screen's stop starts no background sync for this test's user.
        ru.dalretra.android.support.SessionCache.reset()
        opened.reversed().forEach {
            it.finish()
            instrumentation.callActivityOnPause(it)
            instrumentation.callActivityOnStop(it)
            instrumentation.callActivityOnDestroy(it)
        }
        // What the closing posted runs now; dropped at the test's end, Compose's snapshot apply would stay stuck.
        ShadowLooper.idleMainLooper()
    }
}
