/*
 * Fragment that opens the system document picker as soon as it is created, hands the result to a
 * callback and then dismisses itself. newInstance stores the MIME types and selection mode in the
 * arguments and shows the fragment. onCreate reads them back, chooses the single or multiple
 * open-document contract, registers a launcher and launches it. The result handler turns a single
 * Uri, a collection or nothing into one array.
 */
package ru.dalretra.android.infrastructure.documentreader

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import ru.dalretra.android.fragments.BaseZenFragment

class DocumentPickerDialogFragment : BaseZenFragment() {
    companion object {
        fun newInstance(
            activity: FragmentActivity,
            mimeTypes: List<String>,
            allowMultipleSelection: Boolean
        ): DocumentPickerDialogFragment {
            val fragment = DocumentPickerDialogFragment()
            fragment.arguments = Bundle().apply {
                putStringArray("mimeTypes", mimeTypes.toTypedArray())
                putBoolean("allowMultipleSelection", allowMultipleSelection)
            }
            fragment.show(activity.supportFragmentManager, DocumentPickerDialogFragment::class.simpleName)
            return fragment
        }
    }

    /**
     * Star-typed output because the single contract yields a nullable Uri and the multiple one
     * yields a list of Uri.
     */
    private lateinit var picker: ActivityResultContract<Array<String>, *>
    private lateinit var launcher: ActivityResultLauncher<Array<String>>
    private var resultCallback: DocumentUrisCallback? = null
    private lateinit var mimeTypes: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to single selection of any MIME type.
        val allowMultipleSelection = arguments?.getBoolean("allowMultipleSelection") ?: false
        mimeTypes = arguments?.getStringArray("mimeTypes") ?: arrayOf("*/*")
        picker = when (allowMultipleSelection) {
            true -> MultipleDocumentPicker()
            false -> SingleDocumentPicker()
        }
        // Registered in onCreate, because the Activity Result API requires registration before the
        // fragment is started.
        launcher = registerForActivityResult(picker) { urisOrUri ->
            val uri = urisOrUri as? Uri
            // Single picker: Uri, or null on cancel, gives a one-element or empty array; multiple
            // picker: a list, empty on cancel, is filtered to Uri values.
            val uris =
                (urisOrUri as? Collection<Any>)?.filterIsInstance<Uri>()
            when {
                uri != null -> finishWithUris(arrayOf(uri))
                !uris.isNullOrEmpty() -> finishWithUris(uris.toTypedArray())
                else -> finishWithUris(arrayOf())
            }
        }
        launcher.launch(mimeTypes)
    }

    /**
     * Must be set before the picker returns, otherwise the result is dropped and only the dismiss
     * happens.
     */
    fun setResultCallback(callback: DocumentUrisCallback?) {
        resultCallback = callback
    }

    /**
     * The callback runs before dismiss, so it is told about the result even when dismissing is the
     * last thing the fragment does.
     */
    private fun finishWithUris(uris: Array<Uri>) {
        resultCallback?.onUrisSelected(uris)
        dismiss()
    }

    private class SingleDocumentPicker : ActivityResultContracts.OpenDocument()

    private class MultipleDocumentPicker : ActivityResultContracts.OpenMultipleDocuments()
}
