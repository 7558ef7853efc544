package app.screens;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.util.Date;

import app.session.SessionStorage;
import ru.dalretra.android.FileProvider;
import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.fragments.BaseZenFragment;
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule;
import ru.dalretra.android.support.CsvExporter;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.TextView;

/**
 * Offers two CSV exports of transactions: one since the local timestamp from SessionStorage, and
 * one of the whole history. Either choice shows a start toast, resolves the target directory,
 * starts the export on a background thread and dismisses the dialog at once. The background job
 * creates a dated CSV document and writes transactions into it through CsvExporter. Back on the UI
 * thread it then opens a share chooser for the file, or shows a toast when nothing was exported or
 * an error occurred.
 */
public class CsvExportFragment extends BaseZenFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.export_in_csv_popup, container, false);

        TextView exportSinceLastSync = v.findViewById(R.id.since_last_sync);
        TextView exportWholeHistory = v.findViewById(R.id.all_history);

        exportSinceLastSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), ZenUtils.getString(R.string.export_in_csv_started), Toast.LENGTH_SHORT).show();
                // The target is resolved here, before dismiss, because createExportTarget needs
                // the fragment's context.
                exportCsv(SessionStorage.getLocalTimestamp(), createExportTarget());
                dismiss();
            }
        });

        exportWholeHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), ZenUtils.getString(R.string.export_in_csv_started), Toast.LENGTH_SHORT).show();
                // Passing null instead of a timestamp is what selects the whole-history export.
                exportCsv(null, createExportTarget());
                dismiss();
            }
        });

        return v;
    }

    private void exportCsv(Long localTimestamp, DocumentFile target) {
        // Taken on the calling thread because the fragment is dismissed right after this call, and
        // requireContext throws once the fragment is detached.
        ContentResolver contentResolver = requireContext().getContentResolver();
        DalreTra.runInBackground(new Runnable() {
            @Override
            public void run() {
                ParcelFileDescriptor pfd = null;
                FileOutputStream fileOutputStream = null;
                // Declared outside the try so the catch block can log how many transactions were
                // written. It stays 0 if the failure came before the export.
                int transactionCount = 0;
                try {
                    String fileName = ZenUtils.getFormattedString(R.string.export_in_csv_file_name, DateHelper.formatDate("yyyy-MM-dd", new Date()), SessionStorage.getLocalTimestamp());
                    // createFile returns null when it fails; getUri then throws and the catch
                    // block reports an export error.
                    DocumentFile exportDocument = target.createFile("text/csv", fileName);

                    pfd = contentResolver.openFileDescriptor(exportDocument.getUri(), "w");
                    fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());

                    transactionCount = CsvExporter.exportTransactions(fileOutputStream, localTimestamp);
                    // Closed here so all data is written before the file is shared. The finally
                    // block closes it again quietly.
                    fileOutputStream.close();
                    // With zero transactions there is no share sheet, only a toast.
                    if (transactionCount > 0) {
                        DalreTra.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/csv");
                                intent.putExtra(Intent.EXTRA_STREAM, exportDocument.getUri());
                                // The app picked in the chooser needs this flag to read the
                                // document URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                DalreTra.getCurrentActivity().startActivity(Intent.createChooser(intent, ZenUtils.getString(R.string.export_in_csv_save_file)));
                            }
                        });
                    } else {
                        DalreTra.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DalreTra.getCurrentActivity(),
                                        ZenUtils.getString(R.string.export_in_csv_no_transactions),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Logs the timestamp, which is null for whole-history exports, and the count
                    // before recording the exception.
                    PlayServicesModule.getPlayServicesCallback().log("Export date: " + localTimestamp + ", " + transactionCount + " transactions");
                    PlayServicesModule.getPlayServicesCallback().recordException(e);
                    DalreTra.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The current activity is used, because the fragment was dismissed
                            // right after the export started.
                            Toast.makeText(DalreTra.getCurrentActivity(), ZenUtils.getString(R.string.export_in_csv_export_error), Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    closeQuietly(pfd);
                    closeQuietly(fileOutputStream);
                }
            }
        });
    }

    /**
     * Closes a possibly null resource and ignores any failure. That way the finally block still
     * closes the other resource and does not replace the export's outcome.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    private DocumentFile createExportTarget() {
        return FileProvider.getSharedDirectoryDocumentFile(getContext());
    }
}
