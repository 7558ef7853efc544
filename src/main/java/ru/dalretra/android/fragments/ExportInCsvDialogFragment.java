/*
 * Offers a popup with two choices that export data to a CSV file and then share it. Each button
 * shows a start toast, starts the export on a background thread and closes the dialog at once. One
 * button passes the last client timestamp as the lower bound, and the other passes null for the
 * full history. The background task writes the file into the shared files directory. It then posts
 * back to the UI thread to open a share chooser for the file, or to show a toast when nothing was
 * exported or an error occurred.
 */
package ru.dalretra.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import ru.dalretra.android.FileProvider;
import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.OAuthUtils;
import ru.dalretra.android.support.DataExportHelper;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.TextView;

public class ExportInCsvDialogFragment extends ZenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View popupView = inflater.inflate(R.layout.export_in_csv_popup, container, false);
        final TextView sinceLastSyncDateButton = (TextView) popupView.findViewById(R.id.since_last_sync);
        final TextView allStoryButton = (TextView) popupView.findViewById(R.id.all_history);

        sinceLastSyncDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), ZenUtils.getString(R.string.export_in_csv_started), Toast.LENGTH_SHORT).show();
                // The timestamp is read here on the UI thread at click time and handed to
                // DataExportHelper.exportInCsv as the lower bound.
                exportDataInCsv(OAuthUtils.getLastClientTimestamp());
                // The dialog closes without waiting for the export, which keeps running on the
                // background thread.
                dismiss();
            }
        });

        allStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), ZenUtils.getString(R.string.export_in_csv_started), Toast.LENGTH_SHORT).show();
                // A null bound is the only difference between this full-history export and the
                // since-last-sync one.
                exportDataInCsv(null);
                dismiss();
            }
        });


        return popupView;
    }

    /**
     * sinceTimestamp may be null. File creation, writing and closing all run off the UI thread,
     * and every UI effect is posted back through DalreTra.runOnUiThread.
     */
    private void exportDataInCsv(final Long sinceTimestamp) {
        DalreTra.runInBackground(new Runnable() {
            @Override
            public void run() {
                    try {
                        // The name comes from the export_in_csv_file_name resource with two format
                        // arguments: today's date in the pattern "_yyyy_-_MM_-_dd_" and the last
                        // client timestamp. That timestamp appears in the name even for the
                        // full-history export.
                        final File file = new File(FileProvider.getSharedFilesDirectory() + "/" +
                                ZenUtils.getString(R.string.export_in_csv_file_name,
                                        ZenDate.format("_yyyy_-_MM_-_dd_", new Date()),
                                        OAuthUtils.getLastClientTimestamp()));
                        // The stream creates or truncates the file. A failure here skips the
                        // export and goes straight to the catch block's error toast.
                        FileOutputStream outputStream = new FileOutputStream(file);

                        int exportedTransactionCount;
                        // Closed in a finally block, so the stream is released even if exportInCsv throws.
                        try {
                            exportedTransactionCount = DataExportHelper.exportInCsv(outputStream, sinceTimestamp);
                        } finally {
                            outputStream.close();
                        }

                        // The count returned by exportInCsv picks the outcome. A count of zero or
                        // less shows the no-transactions toast instead of sharing, and the file
                        // already written stays in the directory.
                        if (exportedTransactionCount > 0) {
                            DalreTra.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The file is shared as a text/csv ACTION_SEND with its
                                    // content URI from FileProvider.getSharedFileUri. The
                                    // read-permission flag lets the receiving app open that URI.
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/csv");
                                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getSharedFileUri(file));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The chooser is titled with export_in_csv_save_file, so the
                                    // user picks the target app each time.
                                    DalreTra.getCurrentActivity().startActivity(Intent.createChooser(intent, ZenUtils.getString(R.string.export_in_csv_save_file)));
                                }
                            });
                        } else {
                            DalreTra.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DalreTra.getCurrentActivity(), ZenUtils.getString(R.string.export_in_csv_no_transactions), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // Any exception from building the name, opening, writing or closing the
                        // file ends here. Only the error toast is shown and the exception is not
                        // logged.
                        DalreTra.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the current activity, since the dialog was already
                                // dismissed when this runs.
                                Toast.makeText(DalreTra.getCurrentActivity(), ZenUtils.getString(R.string.export_in_csv_export_error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
            }
        });
    }
}
