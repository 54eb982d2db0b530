/*
 * Downloads one video per start command into a folder on external storage on a background task,
 * shows an ongoing notification and broadcasts progress as "update_progress" intents carrying a
 * percentage and the file path. onStartCommand saves the URL, file name and thumbnail in the
 * "pref" preferences and starts the task, and a restart with no intent reuses those saved values.
 * A "cancel_download" broadcast cancels the current task. Cancel, normal completion and failure
 * all end in finishedDownload, which unregisters that receiver and stops the service. The task,
 * its streams, its file and the content length live in service fields that the task's callbacks
 * share.
 */
package com.welnotro.web.easyrepost;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class DownloadService extends Service {
    URLConnection conection;
    InputStream input;
    OutputStream output;
    File file;
    File VideoDirectory;
    DownloadFileFromURL download;
    int lenghtOfFile;
    NotificationManager mNotificationManager;
    String video_fname;
    /**
     * Builders keyed by the id given to setNotification, so finishedDownload can update the same
     * builder later.
     */
    HashMap<Integer, NotificationCompat.Builder> notificationHashMap = new HashMap<>();
    String appname;
    public static final String A3 = "679f46b";
    /**
     * Set only by the cancel receiver and never reset in this class; while true, onPostExecute
     * does nothing.
     */
    Boolean Iscancelled = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private String getpreferences(String key) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Missing keys read as "0", so a restart before anything was saved starts a download from
        // "0", which new URL rejects, and the task only logs it.
        return sharedPreferences.getString(key, "0");
    }

    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the values are stored before the method returns.
        editor.commit();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appname = getResources().getString(R.string.app_name);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Registered on every start; finishedDownload unregisters it.
        registerReceiver(cancel_download, new IntentFilter("cancel_download"));
        try {
            video_fname = intent.getStringExtra("video_fname");
            download = new DownloadFileFromURL();
            // The task gets the URL and then the file name, which doInBackground reads as f_url[0]
            // and f_url[1].
            download.execute(intent.getStringExtra("url"), video_fname);
            SavePreferences("video_fname", intent.getStringExtra("video_fname"));
            SavePreferences("url", intent.getStringExtra("url"));
            SavePreferences("thumb", intent.getStringExtra("thumb"));
        } catch (NullPointerException e) {
            Log.i("", "" + e);
            video_fname = getpreferences("video_fname");
            download = new DownloadFileFromURL();
            download.execute(getpreferences("url"), video_fname);
        }
        return START_STICKY;
    }

    /**
     * Posts an ongoing, non-clearable notification that opens MainActivity when tapped, always
     * under notification id 9997, which onDestroy cancels; the id argument only keys the builder
     * kept for finishedDownload.
     */
    private void setNotification(String title, String desc, int id) {
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        Notification notification = builder.setContentTitle(title)
                .setContentText(desc)
                .setContentIntent(pending)
                .setSmallIcon(android.R.drawable.stat_sys_download).build();

        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        mNotificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(9997, notification);

        notificationHashMap.put(id, builder);

    }

    /**
     * Marks the builder for id as finished, posts it under id and cancels it at once, then
     * unregisters the cancel receiver. An exception in these steps, such as a missing builder or
     * an unregistered receiver, is only logged, so stopService still runs and leads to onDestroy.
     */
    private void finishedDownload(int id) {
        try {
            notificationHashMap.get(id).setContentText("Finished");
            notificationHashMap.get(id).setSmallIcon(android.R.drawable.stat_sys_download_done);
            mNotificationManager.notify(id, notificationHashMap.get(id).build());
            mNotificationManager.cancel(id);
            unregisterReceiver(cancel_download);
        } catch (Exception e) {
            Log.i("", "" + e);
        }
        stopService(new Intent(getApplicationContext(), DownloadService.class));
    }

    /**
     * Parameters are the URL and the file name, progress values are percentage strings, and the
     * result is the saved file's absolute path or null on failure.
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the notification appears before
            // any bytes are read.
            setNotification(video_fname, "Downloading video...", 3333);
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                // This first connection only supplies the content length; the bytes come from a
                // second stream that openStream opens below.
                conection = url.openConnection();
                conection.connect();
                // Stays -1 when the server sends no length; then no percentage is published.
                lenghtOfFile = conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                VideoDirectory = new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory + "/" + AllStaticData.VideoDirectory + "/");
                if (!VideoDirectory.exists()) {
                    VideoDirectory.mkdirs();
                }

                // The file takes the name given to this task, so the same name overwrites an
                // earlier download.
                file = new File(VideoDirectory, f_url[1]);
                // Output stream
                output = new FileOutputStream(file);

                // Bytes are copied in 1 KB chunks, with one progress update per chunk when the
                // length is known.
                byte data[] = new byte[1024];

                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lenghtOfFile > 0) {
                        // total is a long, so total * 100 cannot overflow an int; for 512000 of
                        // 1024000 bytes this publishes "50".
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);

                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                return file.getAbsolutePath();

            } catch (Exception e) {
                // A failure is only logged; onPostExecute then finishes without reporting 100.
                Log.e("Error: ", "" + e);
            } finally {
                // closing streams also when the download failed
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception e) {
                    Log.i("", "" + e);
                }
            }

            // Reached only after an exception, which onPostExecute then receives as null.
            return null;
        }

        /**
         * Broadcasts the download progress
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            Log.i("progress", progress[0]);
            // Runs on the main thread; each update carries the percentage as an int, the path in
            // the shared file field, and the thumbnail and URL ("strdata") saved by the latest
            // start.
            Intent broadcastIntent = new Intent("update_progress");
            broadcastIntent.putExtra("progress", Integer.parseInt(progress[0]));
            broadcastIntent.putExtra("path",file.getAbsolutePath());
            broadcastIntent.putExtra("thumb",getpreferences("thumb"));
            broadcastIntent.putExtra("strdata",getpreferences("url"));
            sendBroadcast(broadcastIntent);
        }

        @Override
        protected void onPostExecute(String file_url) {
            // After a cancel the receiver has already called finishedDownload, so nothing is sent
            // or finished again.
            if (!Iscancelled) {
                if (file_url != null) {
                    Intent broadcastIntent = new Intent("update_progress");
                    // The final broadcast always says 100, even when the length was unknown and no
                    // progress was published.
                    broadcastIntent.putExtra("progress", 100);
                    broadcastIntent.putExtra("path",file_url);

                    sendBroadcast(broadcastIntent);
                }

                // Only the task of the latest start stops the service; an earlier one leaves it.
                if (download == this) {
                    finishedDownload(3333);
                }
            }
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {

    }

    @Override
    public void onDestroy() {
        // Removes the notification that setNotification posts under 9997; mNotificationManager is
        // set in onStartCommand.
        mNotificationManager.cancel(9997);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Registered in onStartCommand for the "cancel_download" action.
     */
    private final BroadcastReceiver cancel_download = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (download.getStatus() == AsyncTask.Status.RUNNING) {
                    // Passing true lets the background thread be interrupted while it is reading
                    // or writing.
                    download.cancel(true);
                }

                File deleteMatchingFile = new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory + "/" + AllStaticData.VideoDirectory + "/");

                // Set before finishedDownload so that a later onPostExecute of this task stays
                // silent.
                Iscancelled = true;
                finishedDownload(3333);
                Toast.makeText(getApplicationContext(), "Download cancelled!", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
              // A null download field, when no start has happened yet, lands here and shows the
              // failure toast.
              e.printStackTrace();
                Log.i("Unable", "" + e);
                Toast.makeText(getApplicationContext(), "Unable to stop download!", Toast.LENGTH_LONG).show();
            }
        }

    };
}
