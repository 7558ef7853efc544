package app.subscribelock

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.binding2.SubscribeLockBinding
import inject.PresenterProvider
import java.util.Date
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.SubscribeLockComponent
import ru.dalretra.android.presentation.view.subscription.subscribe.SubscribeActivity
import ru.dalretra.mobile.domain.interactor.subscription.subscribelock.SubscribeLockVO
import ru.dalretra.mobile.domain.interactor.subscription.subscribelock.SubscribeUnlockVO
import ru.dalretra.mobile.presentation.presenter.subscription.subscribelock.SubscribeLockActions
import ru.dalretra.mobile.presentation.presenter.subscription.subscribelock.SubscribeLockView

/**
 * The lock over a paid feature. For a paying user the feature's action runs at once and the lock
 * goes away; otherwise the lock screen stays (the action does not run) until the user pays on the
 * subscription screen. A closeable lock can be closed; one that is not closes its screen on back.
 * A popup lock is a dialog over the screen, another one covers the whole screen.
 */
class SubscribeLockFragment : DialogFragment(), SubscribeLockView {

    interface Listener {
        fun onResult(isLocked: Boolean)
        fun onPaid(paid: Long?)
    }

    lateinit var presenterProvider: PresenterProvider<SubscribeLockActions>
    private var binding: SubscribeLockBinding? = null
    private var closeable = false
    private var popup = false
    private var action: (() -> Unit)? = null
    private var listener: Listener? = null

    private val subscribe = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // paidTill in seconds, as the user's paidTill is kept
            val paidTill = result.data?.getSerializableExtra("paidTill") as? Date
            listener?.onPaid(paidTill?.let { it.time / 1000 })
            unlock()
        }
    }

    init {
        DalreTra.getAppComponent()
            .createGoalScreen(SubscribeLockComponent(this, lifecycleScope))
            .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SubscribeLockBinding.inflate(inflater, container, false)
        this.binding = binding
        // Hidden until the presenter tells whether the feature is locked.
        binding.root.visibility = View.INVISIBLE
        binding.closeIcon.visibility = if (closeable) View.VISIBLE else View.GONE
        binding.closeIcon.setOnClickListener { dismissAllowingStateLoss() }
        binding.buyButton.setOnClickListener { subscribe.launch(SubscribeActivity.createIntent(requireContext())) }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        if (!popup) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        presenterProvider.get().onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (!closeable) {
            activity?.finish()
        }
    }

    override fun showLockScreen() {
        binding?.root?.visibility = View.VISIBLE
        listener?.onResult(true)
    }

    override fun showLockDetails(lockVo: SubscribeLockVO) {
        binding?.hintText?.text = lockVo.cheapestSubscription?.format() ?: ""
    }

    override fun showLockedFeature(params: SubscribeUnlockVO) {
        listener?.onResult(false)
        unlock()
    }

    private fun unlock() {
        action?.invoke()
        dismissAllowingStateLoss()
    }

    companion object {
        private val TAG = SubscribeLockFragment::class.java.name

        @JvmStatic
        fun show(fragment: Fragment, closeable: Boolean, popup: Boolean, action: (() -> Unit)?) {
            attach(fragment, closeable, popup, action, null)
        }

        @JvmStatic
        fun showWithListener(fragment: Fragment, closeable: Boolean, popup: Boolean, listener: Listener?) {
            attach(fragment, closeable, popup, null, listener)
        }

        private fun attach(fragment: Fragment, closeable: Boolean, popup: Boolean, action: (() -> Unit)?, listener: Listener?) {
            val manager = fragment.childFragmentManager
            // One lock per screen: a lock shown again replaces the one before.
            (manager.findFragmentByTag(TAG) as? SubscribeLockFragment)?.dismissAllowingStateLoss()
            SubscribeLockFragment().apply {
                this.closeable = closeable
                this.popup = popup
                this.action = action
                this.listener = listener
            }.show(manager, TAG)
        }
    }
}
