/*
 * Tracks which started activities need authentication and decides when to lay a PIN code fragment
 * over them. onActivityStarted and onActivityStopped keep a weak map of those activities. When the
 * last one stops while authorized with PIN use on, a timer marks the session expired after five
 * minutes, so the next start shows the PIN fragment. authState is shared by the lifecycle calls,
 * the timer thread and the fragment's callbacks, and notifyLoggedOut and onPinUsedChanged set it
 * directly. One eager instance is reached through getInstance.
 */
package ru.dalretra.android.domain.auth

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import io.reactivex.functions.Action
import activity.host.BaseActivity
import activity.host.ToolbarActivity
import app.screens.PinCodeFragment
import app.session.SessionStorage
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.support.QueuedCallback
import java.util.Timer
import java.util.TimerTask
import java.util.WeakHashMap

@Suppress("MemberVisibilityCanBePrivate")
class AuthObserverService private constructor() {
    private val timeoutMillis: Long = 1000L * 60L * 5L // 5 минут
    /**
     * Weak keys let a destroyed activity drop out without a remove; the map's size counts started
     * activities that need auth.
     */
    private val activities = WeakHashMap<Activity, String>()

    /**
     * The timer's background thread writes this field while lifecycle calls read it, so writes
     * must be visible across threads.
     */
    @Volatile
    private var authState = AuthState.NOT_AUTHORIZED
    private var timer: Timer? = null
    private var awaitingPin = false

    init {
        // An empty access token gives PIN_NOT_SET. A token without PIN protection gives
        // AUTHORIZED. With protection, an empty stored PIN gives PIN_NOT_SET, else
        // SESSION_EXPIRED, so the first checkable start asks for the PIN.
        authState = if(SessionStorage.isAccessTokenEmpty())
            AuthState.PIN_NOT_SET else
            if(!isPinProtected()) AuthState.AUTHORIZED else
                if(DalreTra.getPin().isEmpty()) AuthState.PIN_NOT_SET else AuthState.SESSION_EXPIRED
    }

    /**
     * Finishing activities are skipped, so a closing screen neither enters the map nor triggers
     * the lock.
     */
    private fun isAuthRequired(activity: Activity) = !activity.isFinishing
            && (isHelpshiftActivity(activity) || isAppActivity(activity))

    private fun isPinCheckable(activity: Activity) = activity is BaseActivity && activity !is EditActivity

    private fun isPinProtected() = DalreTra.isPinUsed()

    private fun isHelpshiftActivity(activity: Activity): Boolean {
        // Activities whose class name starts with "com.helpshift" count only when the state is not
        // PIN_NOT_SET.
        return activity.localClassName.startsWith("com.helpshift") && authState != AuthState.PIN_NOT_SET
    }

    private fun needsPinLock(activity: Activity): Boolean {
        // Only SESSION_EXPIRED and PIN_NOT_SET lock; AUTHORIZED and NOT_AUTHORIZED never show the
        // fragment.
        return (authState == AuthState.SESSION_EXPIRED || authState == AuthState.PIN_NOT_SET)
                && isPinCheckable(activity)
    }

    private fun showPinFragment(
        activity: Activity,
        onPinNotSet: Action?
    ) {
        val fragment = PinCodeFragment()
        // A result authorizes and removes this fragment; no timer starts here, only when the last
        // activity stops.
        fragment.addResultCallback(object: QueuedCallback() {
            override fun onResult(vararg arguments: Any?) {
                authState = AuthState.AUTHORIZED
                (activity as? ToolbarActivity)?.authCheckDelegate?.setAuthorized(true)
                removeAuthFragment(activity, fragment)
            }
        })
        fragment.addFinishAction(Runnable { clearAwaitingPin() })
        // In PIN_NOT_SET with a callback from onPinNotSet, back runs it and drops the fragment;
        // otherwise the task moves to the background. Returning true marks the press handled.
        fragment.setBackPressHandler { _ ->
                if (authState == AuthState.PIN_NOT_SET && onPinNotSet != null) {
                    onPinNotSet.run()
                    removeAuthFragment(activity, fragment)
                } else activity.moveTaskToBack(true)
            true
        }
        (activity as? AppCompatActivity)
            ?.supportFragmentManager
            ?.beginTransaction()
            ?.add(fragment, PinCodeFragment::class.java.name)
            ?.commit()
        fragment.setCancelable(false)
        awaitingPin = true
    }

    private fun clearAwaitingPin() {
        awaitingPin = false
    }

    private fun startSessionTimer() {
        timer = Timer()
        // Fires once after timeoutMillis unless cancelled by a start, notifyLoggedOut or onPinUsedChanged.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                authState = AuthState.SESSION_EXPIRED
            }
        }, timeoutMillis)
    }

    private fun removeAuthFragment(activity: Activity, fragment: PinCodeFragment?) {
        // Without an AppCompatActivity there is no support fragment manager, so nothing is
        // removed.
        val appCompatActivity = activity as? AppCompatActivity ?: return
        // A null argument falls back to the tag lookup, using the class-name tag given when the
        // fragment was added.
        val authFragment = fragment
            ?: appCompatActivity.supportFragmentManager.findFragmentByTag(PinCodeFragment::class.java.name) as? PinCodeFragment
            ?: return
        appCompatActivity.supportFragmentManager.beginTransaction().remove(authFragment).commit()
    }

    /**
     * Проверка на активность приложения
     */
    private fun isAppActivity(activity: Activity): Boolean {
        // Activities implementing AuthListener never count; AuthCallback ones count only outside
        // PIN_NOT_SET.
        return (activity.localClassName.startsWith("ru.dalretra")
                && activity !is AuthListener
                && (activity !is AuthCallback || authState != AuthState.PIN_NOT_SET))
    }

    /**
     * Returns true only when this activity makes the map's size one. Example: A starts, size 1,
     * true; B starts, size 2, false; an activity not needing auth gives false. Cancelling the
     * timer keeps AUTHORIZED when returning within five minutes.
     */
    fun onActivityStarted(activity: Activity): Boolean {
        val authRequired = isAuthRequired(activity)
        if (authRequired) {
            timer?.cancel()
            activities[activity] = activity.localClassName
            if (needsPinLock(activity)) {
                showPinFragment(activity, null)
                return activities.size == 1
            }
        }
        (activity as? ToolbarActivity)?.authCheckDelegate?.setAuthorized(true)
        return if (authRequired) activities.size == 1 else false
    }

    fun onActivityStopped(activity: Activity) {
        val authRequired = isAuthRequired(activity)
        if (authRequired) {
            removeAuthFragment(activity, null)
            activities.remove(activity)
            // Example: the last activity stops while AUTHORIZED with PIN on, the timer starts, and
            // a start after five minutes finds SESSION_EXPIRED.
            if (activities.isEmpty() && authState == AuthState.AUTHORIZED && isPinProtected()) {
                startSessionTimer()
            }
        }
        (activity as? ToolbarActivity)?.authCheckDelegate?.setAuthorized(false)
    }

    fun notifyLoggedOut() {
        timer?.cancel()
        // After logout the next checkable activity finds PIN_NOT_SET and gets the PIN fragment.
        authState = AuthState.PIN_NOT_SET
    }

    fun onPinUsedChanged(
        needsPin: Boolean,
        activity: FragmentActivity,
        onPinNotSet: Action
    ) {
        // Turning PIN on shows the fragment at once, with onPinNotSet as the back-press way out;
        // turning it off authorizes and stops any pending expiry.
        if (needsPin) {
            authState = AuthState.PIN_NOT_SET
            showPinFragment(activity, onPinNotSet)
        } else {
            authState = AuthState.AUTHORIZED
            timer?.cancel()
        }
    }

    private enum class AuthState {
        NOT_AUTHORIZED,
        SESSION_EXPIRED,
        AUTHORIZED,
        PIN_NOT_SET
    }

    companion object {
        /**
         * Created when the companion loads, so init reads SessionStorage at that moment.
         */
        private val instance = AuthObserverService()
        @JvmStatic
        fun getInstance(): AuthObserverService = instance
    }
}
