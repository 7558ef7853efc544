/*
 * Bottom sheet that shows a progress indicator while it requests a referral link for the user's
 * default instrument. On success it shows the link with copy and share buttons; on failure it
 * shows an error text instead. The request runs in a stored job that onStop cancels and onStart
 * restarts only if it was cancelled, so the binding must already be set up before any request
 * starts.
 */
package ru.dalretra.android.presentation.view.referrallink

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.referrer.ReferrerService
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import app.binding2.ReferralLinkBinding
import preferences2.DisposableBag

class ReferralLinkDialog(context: Context) : BottomSheetDialog(context, R.style.BlueTheme_BottomSheetDialog) {

    private var binding: ReferralLinkBinding? = null

    private var referralJob: Job? = null

    init {
        binding = ReferralLinkBinding.inflate(LayoutInflater.from(context)).apply {
            tvReferralLink.text = "https://referral.example/sl/123456"
            // Invisible rather than gone, so the link area keeps its space until the request
            // finishes.
            referralLinkView.isInvisible = true
            progressView.isVisible = true
            tvError.isGone = true
        }
        setContentView(binding!!.root)

        // The request starts during construction, before onStart first runs, so that first onStart
        // sees a running job and does not start a second one.
        createReferralLink()
    }

    private fun createReferralLink() {
        // Runs on the main dispatcher so view updates after the suspending call happen on the UI
        // thread; the job is kept so onStop can cancel it.
        referralJob = GlobalScope.launch(Dispatchers.Main) {
            val createdLink: String
            try {
                val referrerService = ReferrerService(Dispatchers.IO, DisposableBag())
                createdLink =
                    referrerService.createReferralLinkForUser(SessionCache.getDefaultInstrumentLid().toString())
            } catch (e: Throwable) {
                // Cancellation from onStop is rethrown so the coroutine ends quietly instead of
                // showing the error view.
                if (e is CancellationException) throw e
                binding!!.tvError.isVisible = true
                binding!!.progressView.isGone = true
                // On failure the link view stays invisible and the buttons get no listeners.
                return@launch
            }

            binding!!.tvReferralLink.text = createdLink
            // Listeners are attached only after success and capture the created link.
            binding!!.btnCopy.setOnClickListener {
                copyReferralLink(createdLink)
            }
            binding!!.btnShare.setOnClickListener {
                shareReferralLink(createdLink)
            }

            binding!!.referralLinkView.isVisible = true
            binding!!.progressView.isGone = true
        }
    }

    override fun onStart() {
        super.onStart()
        // A request that finished, with success or error, is not repeated; only one cut short by
        // onStop is started again.
        if (referralJob?.isCancelled == true) createReferralLink()
    }

    override fun onStop() {
        super.onStop()
        referralJob?.cancel()
    }

    @SuppressLint("StringFormatInvalid")
    private fun shareReferralLink(createdLink: String) {
        // Throws if there is no current activity.
        ShareCompat.IntentBuilder.from(DalreTra.getCurrentActivity()!!)
            .setType("text/plain")
            .setText(context.resources.getString(R.string.referralLink_shareMessage, createdLink))
            .startChooser()
    }

    private fun copyReferralLink(createdLink: String) {
        // Copies the link, then confirms with a short toast.
        ZenUtils.copyToClipboard(createdLink)
        ZenUtils.showPlainToast(
            context.resources.getString(R.string.referralLink_copiedToClipboard),
            Toast.LENGTH_SHORT
        )
    }

}
