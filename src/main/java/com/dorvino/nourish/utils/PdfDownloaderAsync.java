/*
 * Downloads the file at the first URL passed to execute into a "pdf" folder under external
 * storage, showing percent progress in a notification with id 0 and reporting the outcome to a
 * DownloadListener. doInBackground returns one of three status strings, and onPostExecute branches
 * on them, calling onDownloadComplete only on success. Error callbacks and the notification cancel
 * run inside doInBackground itself, on the background thread. The notification builder and manager
 * set up in the constructor are shared by the progress and error steps.
 */
package com.dorvino.nourish.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dorvino.nourish.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This will download PDF and notifies the user on starting of download, Download progress and completion
 */
public class PdfDownloaderAsync extends AsyncTask<String, Integer, String> {

    /**
     * These status strings are returned by doInBackground and compared in onPostExecute; the error
     * string is also shown unchanged as toast text.
     */
    public static final String TXT_NO_NETWORK = "TXT_NO_NETWORK";
    public static final String TXT_DOWNLOAD_COMPLETE = "TXT_DOWNLOAD_COMPLETE";
    public static final String TXT_DOWNLOAD_ERROR = "TXT_DOWNLOAD_ERROR";
    final String TAG = "PdfDownloaderAsync";
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyManager;
    /**
     * Starts empty and is set only once the target File is built, so the no-network path always
     * hands the listener an empty path.
     */
    String pdfFilePath = "";
    String fileName;
    private Context context;
    DownloadListener downloadListener;



    public PdfDownloaderAsync(Context context, String fileName, DownloadListener downloadListener) {
        this.context = context;
        this.fileName = fileName;
        this.downloadListener = downloadListener;
        mNotifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getString(R.string.download_prog))
                .setSmallIcon(R.mipmap.ic_launcher);
    }

    @Override
    protected String doInBackground(String... Url) {
        String resultFlag = "";
        if (Utils.isDeviceConnectedToInternet(context)) {
            try {
                // fileName becomes the child name inside the folder from makeDir, so an existing
                // file with the same name is overwritten by the FileOutputStream.
                File pdfFile = new File(makeDir(), fileName);
                pdfFilePath = pdfFile.getAbsolutePath();
                URL url = new URL(Url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length; the check below
                // then skips every progress update, so no progress notification is posted.
                int lenghtOfFile = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = null;
                try {
                    output = new FileOutputStream(pdfFile);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (lenghtOfFile > 0) {
                            // Worked example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25; total
                            // is a long, so multiplying by 100 cannot overflow int for large
                            // files.
                            publishProgress((int) ((total * 100) / lenghtOfFile));
                        }
                        output.write(data, 0, count);
                    }
                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                } finally {
                    // The finally block closes both streams even when a read or write throws, so
                    // the file handle is released on the error path too.
                    if (output != null) {
                        output.close();
                    }
                    input.close();
                }
                return TXT_DOWNLOAD_COMPLETE;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a bad URL or an unwritable folder, tells the listener
                // with whatever path was set, removes notification 0 and returns the error status.
                downloadListener.onDownloadError(context, pdfFilePath);
                mNotifyManager.cancel(0);
                return TXT_DOWNLOAD_ERROR;
            }
        } else {
            downloadListener.onDownloadError(context, pdfFilePath);
            mNotifyManager.cancel(0);
            resultFlag = TXT_NO_NETWORK;
        }
        return resultFlag;
    }

    private File makeDir() {
        String packageName = null;
        PackageManager m = context.getPackageManager();

        try {
            PackageInfo p = m.getPackageInfo(context.getPackageName(), 0);

            // dataDir is appended after the external storage root; if the lookup fails,
            // packageName stays null and string concatenation yields a folder segment named
            // "null".
            packageName = p.applicationInfo.dataDir;

        } catch (PackageManager.NameNotFoundException e) {

            Log.w(TAG, "Error Package name not found ", e);

        }
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + packageName + "/pdf");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Toast.makeText(context, R.string.downlad_start, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        setDownloadProg(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The no-network case was already reported to the listener in doInBackground, so nothing
        // more happens here.
        if (result.equals(TXT_NO_NETWORK)) {

        } else {
            if (result.equals(TXT_DOWNLOAD_COMPLETE)) {
                downloadListener.onDownloadComplete(context, pdfFilePath);
            } else if (result.equals(TXT_DOWNLOAD_ERROR)) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setDownloadProg(int currentProgress) {
        // Values below 100 update the bar and the percent text; 100, reached on the last chunk
        // when the length is known, swaps in the completion text and removes the bar.
        if (currentProgress < 100) {
            mBuilder.setProgress(100, currentProgress, false);
            mBuilder.setContentText(context.getString(R.string.download_prog) + "\t" + currentProgress + "%");
            mNotifyManager.notify(0, mBuilder.build());
        } else {
            mBuilder.setContentText(context.getString(R.string.download_complete)).setProgress(0, 0, false);
            mNotifyManager.notify(0, mBuilder.build());
        }
    }
}
