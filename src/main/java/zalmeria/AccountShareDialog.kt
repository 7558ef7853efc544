/*
 * Bottom sheet that shows whether a sharing link for one account is on, and lets the user toggle
 * it, copy the link or share it. The init block inflates the layout, registers the dialog as the
 * presenter's view and starts the presenter with the account id; the presenter then pushes each
 * ZalmeRiaVO to showZalmeRia. showZalmeRia sets the visibility of the spinners, error text, switch
 * and buttons from that state alone, detaching listeners first and reattaching the switch listener
 * last.
 */
package zalmeria

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import androidx.core.app.ShareCompat

import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import app.binding2.AccountShareBinding

import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.data.repository.DalreTraAPI
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.zalmeria.ZalmeRiaInteractor
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.presentation.presenter.zalmeria.ZalmeRiaPresenter
import ru.dalretra.mobile.presentation.presenter.zalmeria.ZalmeRiaVO
import ru.dalretra.mobile.presentation.presenter.zalmeria.ZalmeRiaView

class AccountShareDialog(context: Context, accountId: AccountId) : BottomSheetDialog(context, R.style.BlueTheme_BottomSheetDialog), ZalmeRiaView {
    /**
     * The interactor runs on the default dispatcher while the presenter gets a scope on the main
     * dispatcher.
     */
    private val presenter = ZalmeRiaPresenter(ZalmeRiaInteractor(DalreTraAPI, Dispatchers.Default), CoroutineScope(Dispatchers.Main))
    /**
     * The getter asserts non-null, so binding must be assigned, as init does, before any read.
     */
    private var binding: AccountShareBinding? = null
        get() {
            return field!!
        }

    private fun onCopyClick(state: ZalmeRiaVO, dialog: AccountShareDialog, view: View) {
        // Wired only when sharing is enabled and idle; a null link throws NullPointerException.
        ZenUtils.copyToClipboard(state.link!!)
        ZenUtils.showPlainToast(dialog.context.resources.getString(R.string.referralLink_copiedToClipboard), Toast.LENGTH_SHORT)
    }

    private fun onShareClick(state: ZalmeRiaVO, view: View) {
        // Sharing needs a current activity; if there is none, this line throws.
        val currentActivity = DalreTra.getCurrentActivity()!!
        ShareCompat.IntentBuilder.from(currentActivity).setType("text/plain").setText(state.link!!).startChooser()
    }

    private fun onSharingChanged(dialog: AccountShareDialog, button: CompoundButton, isChecked: Boolean) {
        dialog.presenter.setZalmeRiaEnabled(isChecked)
    }

    override fun showZalmeRia(state: ZalmeRiaVO) {
        // Clearing listeners first keeps setChecked below from calling the presenter and drops
        // closures over the previous state.
        binding!!.btnCopy.setOnClickListener(null)
        binding!!.btnShare.setOnClickListener(null)
        binding!!.switcher.setOnCheckedChangeListener(null)
        // With an unknown state only the large spinner or the error text shows; the early return
        // skips the error toast and leaves the switch without a listener.
        if (state.sharingState == ZalmeRiaVO.SharingState.UNKNOWN) {
            binding!!.zalmeRiaView.setVisibility(View.GONE)
            binding!!.smallProgressView.setVisibility(View.INVISIBLE)
            if (state.isErrorOccurred) {
                binding!!.progressView.setVisibility(View.GONE)
                binding!!.tvError.setVisibility(View.VISIBLE)
            } else {
                binding!!.progressView.setVisibility(View.VISIBLE)
                binding!!.tvError.setVisibility(View.GONE)
            }
            return
        } else {
            binding!!.progressView.setVisibility(View.GONE)
            binding!!.tvError.setVisibility(View.GONE)
            binding!!.zalmeRiaView.setVisibility(View.VISIBLE)
            if (state.sharingState == ZalmeRiaVO.SharingState.ENABLED) {
                binding!!.switcher.setChecked(true)
                // While a request runs, the copy and share buttons hide behind the small spinner;
                // when idle they are bound to this state's link.
                if (state.isProgressIndicatorVisible) {
                    binding!!.btnCopy.setVisibility(View.GONE)
                    binding!!.btnShare.setVisibility(View.GONE)
                    binding!!.smallProgressView.setVisibility(View.VISIBLE)
                } else {
                    binding!!.btnCopy.setVisibility(View.VISIBLE)
                    binding!!.btnCopy.setOnClickListener { view -> onCopyClick(state, this, view) }
                    binding!!.btnShare.setVisibility(View.VISIBLE)
                    binding!!.btnShare.setOnClickListener { view -> onShareClick(state, view) }
                    binding!!.tvZalmeRiaLink.setText(state.link)
                    binding!!.smallProgressView.setVisibility(View.INVISIBLE)
                }
            } else {
                binding!!.switcher.setChecked(false)
                if (state.isProgressIndicatorVisible) {
                    binding!!.btnCopy.setVisibility(View.VISIBLE)
                    binding!!.btnShare.setVisibility(View.VISIBLE)
                    binding!!.smallProgressView.setVisibility(View.VISIBLE)
                } else {
                    binding!!.btnCopy.setVisibility(View.GONE)
                    binding!!.btnShare.setVisibility(View.GONE)
                    binding!!.smallProgressView.setVisibility(View.INVISIBLE)
                }
            }
        }
        // This toast covers errors on a known state; the unknown case already shows tvError.
        if (state.isErrorOccurred) {
            ZenUtils.showPlainToast(getContext().getString(R.string.error_badConnection), Toast.LENGTH_SHORT)
        }
        // Reattached after setChecked, so the state-driven check above does not echo back to the
        // presenter.
        binding!!.switcher.setOnCheckedChangeListener { button, isChecked -> onSharingChanged(this, button, isChecked) }
    }

    init {
        binding = AccountShareBinding.inflate(LayoutInflater.from(context), null, false)
        setContentView(binding!!.root)
        // A single space stays in the link field until an idle enabled state sets the link.
        binding!!.tvZalmeRiaLink.setText(" ")
        // The view is attached before onCreate so the first state the presenter pushes can reach
        // showZalmeRia.
        presenter.view = this
        presenter.onCreate(accountId)
    }
}
