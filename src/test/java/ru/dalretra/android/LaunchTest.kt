package ru.dalretra.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.work.testing.WorkManagerTestInitHelper
import app.session.SessionStorage
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The program started as a device starts it (README: `mvn -B test -Dtest=LaunchTest`): the stand-in server on this
 * machine with the host setting on it, the Application, then the launcher activity from its MAIN/LAUNCHER intent.
 * Prints the texts on the screen and saves a screenshot in target/launch.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {
    @Test
    fun startsOnTheSignInScreen() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        SessionStorage.clearSession() // as on a device the app is first started on
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launcher.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launcher).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)

        val root = activity.window.decorView
        val texts = composeRoots(root).flatMap { texts(it.semanticsOwner.unmergedRootSemanticsNode) }
        println("Screen texts: $texts")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/launch.png")

        assertTrue(app.getString(R.string.signIn_logIn) in texts)
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    companion object {
        // The Application reads the host setting when it starts, so the server runs before the test's Application.
        @BeforeClass @JvmStatic
        fun startServer() {
            println("Server: " + StubServer.address)
        }
    }
}
