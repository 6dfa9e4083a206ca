/*
 * Opens a finished download in a viewer app once DownloadManager reports it complete. It uses the
 * download ID from the broadcast to look up the content URI, the MIME type and the row holding the
 * local file URI. It then builds an ACTION_VIEW intent from these and starts it through the held
 * MainActivity. Broadcasts with any other action are ignored.
 */
package com.quavafen;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

class DownloadBroadcastReceiver extends BroadcastReceiver {
    private MainActivity mainActivity;

    public DownloadBroadcastReceiver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            final DownloadManager downloadManager = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));

            final Uri contentUri = downloadManager.getUriForDownloadedFile(downloadId);
            String mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            final Cursor cursor = downloadManager.query(query);

            // A viewer is only started when the query returns a row. For an unknown ID nothing is
            // opened, but the cursor is still closed below.
            if (cursor.moveToFirst()) {


                final String localUri = cursor
                        .getString(cursor
                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                // This grant targets the app's own package. The read flag added to the intent
                // below is what passes read access on to the viewer app.
                context.grantUriPermission(context.getPackageName(), contentUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);

                final Intent viewIntent = new Intent(Intent.ACTION_VIEW);

                // From Android N (API 24) on, an app targeting that level gets a
                // FileUriExposedException when it passes a file URI in an intent, so the content
                // URI is used there. Older versions get the file URI from the COLUMN_LOCAL_URI
                // column.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewIntent.setDataAndType(contentUri, mimeType)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else {
                    viewIntent.setDataAndType(Uri.parse(localUri),mimeType)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // Any failure, for example an ActivityNotFoundException when no app handles the
                // MIME type, is printed and swallowed so that the cursor is still closed
                // afterwards.
                try {
                    mainActivity.startActivity(viewIntent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closed outside the if, so a query with no matching row also releases its cursor.
            cursor.close();
        }
    }
}
