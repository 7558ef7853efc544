package app.screens

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.DocumentsProvider
import java.io.File
import java.math.BigDecimal
import java.nio.file.Files
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.presentation.view.settings.SettingsActivity
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Transaction

/** The settings' CSV export: the user picks a folder, then "whole history" writes the transactions there. */
@RunWith(RobolectricTestRunner::class)
class CsvExportFragmentTest {
    /** The device's document store behind the folder picker: each document is a file of one folder. */
    class FolderDocuments : DocumentsProvider() {
        val dir: File = Files.createTempDirectory("documents").toFile()
        override fun onCreate() = true
        override fun queryRoots(projection: Array<String>?) = MatrixCursor(arrayOf(DocumentsContract.Root.COLUMN_ROOT_ID))
        override fun queryDocument(documentId: String, projection: Array<String>?) =
            MatrixCursor(arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE)).apply { addRow(arrayOf(documentId, Document.MIME_TYPE_DIR)) }
        override fun queryChildDocuments(parentId: String, projection: Array<String>?, sortOrder: String?) = MatrixCursor(arrayOf(Document.COLUMN_DOCUMENT_ID))
        override fun isChildDocument(parentId: String, documentId: String) = true
        override fun createDocument(parentId: String, mimeType: String, displayName: String) = displayName.also { File(dir, it).createNewFile() }
        override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(dir, documentId), ParcelFileDescriptor.parseMode(mode))
    }

    @Test
    fun theWholeHistoryIsWrittenToThePickedFolder() {
        SignedIn.user()
        Transaction().apply {
            outcome = BigDecimal("150"); income = BigDecimal.ZERO; outcomeAccount = "cash"; incomeAccount = "cash"; payee = "Bread shop"; date = Date()
        }.saveImmediately()
        SessionCache.initialize()
        val documents = Robolectric.buildContentProvider(FolderDocuments::class.java).create(ProviderInfo().apply {
            authority = "folder.documents"; exported = true; grantUriPermissions = true
            readPermission = "android.permission.MANAGE_DOCUMENTS"; writePermission = readPermission
        }).get()

        val settings = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(SignedIn.app)).setup().get()
        settings.findViewById<android.view.View>(R.id.viewExport).performClick()
        val picker = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://folder.documents/tree/root")))
        SignedIn.waitFor(2) { settings.supportFragmentManager.fragments.any { it is CsvExportFragment } }
        val dialog = settings.supportFragmentManager.fragments.filterIsInstance<CsvExportFragment>().single()
        // Both choices say what they export.
        val choices = listOf(R.id.since_last_sync, R.id.all_history).map { dialog.requireView().findViewById<android.widget.TextView>(it) }
        assertTrue(choices.all { it.text.isNotBlank() })
        choices[1].performClick()

        assertTrue(SignedIn.waitFor { shadowOf(settings).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER })
        val file = documents.dir.listFiles()!!.single()
        assertTrue(file.name, file.name.endsWith(".csv"))
        val lines = file.readLines()
        assertEquals(2, lines.size)
        assertTrue(lines[1], lines[1].contains("\"Bread shop\""))
    }
}
