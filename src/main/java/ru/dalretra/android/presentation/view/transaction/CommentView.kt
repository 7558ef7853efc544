/*
 * Shows a transaction comment that the user can edit in place. A label with an edit icon and an
 * EditText with a check icon swap visibility, and that visibility is the view's only editing
 * state. Tapping the label opens the editor. Tapping the check trims the text, reports a change to
 * onCommentChangeListener and stores it in comment. cancelEditing and collapseEditor return to the
 * label without saving.
 */
package ru.dalretra.android.presentation.view.transaction

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.binding2.ViewCommentBinding
import app.ui.graphics.setOnEndDrawableClickListener
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils

class CommentView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val binding = ViewCommentBinding.inflate(LayoutInflater.from(context), this)
    var comment: String? = null
        set(value) {
            // A null or empty value shows the placeholder in the secondary colour and leaves
            // etComment unchanged, so the editor keeps whatever text it held before.
            if (value.isNullOrEmpty()) {
                binding.commentText.text = resources.getString(R.string.transactionDetails_commentPlaceholder)
                binding.commentText.setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
            } else {
                binding.commentText.text = value
                binding.etComment.setText(value)
                binding.commentText.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            }
            field = value
        }
    var onCommentChangeListener: ((String) -> Unit)? = null

    init {
        binding.commentText.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            VectorDrawableCompat.create(resources, R.drawable.ic_edit_small, context.theme),
            null
        )
        binding.etComment.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            VectorDrawableCompat.create(resources, R.drawable.ic_check_button, context.theme),
            null
        )
        binding.commentText.setOnClickListener { startEditing(binding, it) }
        binding.etComment.setOnEndDrawableClickListener {
            binding.commentText.isVisible = true
            binding.etComment.isVisible = false
            // The text is trimmed before comparing, so a comment of "milk" edited to " milk "
            // counts as unchanged and fires no callback. A null comment and an empty edit differ,
            // so the listener receives "" in that case.
            val newComment = binding.etComment.text.trim().toString()
            if (comment != newComment) {
                // The listener runs before comment is reassigned, so it can still read the
                // previous value through the property.
                onCommentChangeListener?.invoke(newComment)
                comment = newComment
            }
            ZenUtils.hideSoftInput(binding.etComment)
        }
        binding.etComment.setOnFocusChangeListener { v, hasFocus ->
            onEditorFocusLost(v, hasFocus)
        }
    }

    private fun startEditing(binding: ViewCommentBinding, v: View) {
        binding.commentText.isVisible = false
        binding.etComment.isVisible = true
        // Puts the caret after the existing text.
        binding.etComment.setSelection(binding.etComment.text.length)
        ZenUtils.showKeyboardOnFocus(binding.etComment)
    }

    private fun onEditorFocusLost(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            ZenUtils.hideSoftInput(v)
        }
    }

    /**
     * Returns true only when the editor was showing and has been hidden. Typed text stays in
     * etComment and is not applied to comment.
     */
    fun cancelEditing(): Boolean {
        if (binding.etComment.isVisible) {
            binding.commentText.isVisible = true
            binding.etComment.isVisible = false
            return true
        }
        return false
    }

    fun collapseEditor() {
        if (binding.etComment.isVisible) {
            binding.commentText.isVisible = true
            binding.etComment.isVisible = false
        }
    }
}
