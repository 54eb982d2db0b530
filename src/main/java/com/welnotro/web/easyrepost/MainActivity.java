/*
 * On a tap of the get button, fetches the typed link with "?__a=1" appended on a background thread
 * and parses the JSON with Gson into the bean classes. Back on the main thread, it fills the pager
 * with the post's image URLs and, for a video post, starts DownloadService with the video URL, a
 * file name and the thumbnail URL. Progress arrives as "update_progress" broadcasts that move the
 * bar, and the cancel button sends "cancel_download". The receiver registered in onCreate must be
 * unregistered in onDestroy.
 */
package com.welnotro.web.easyrepost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welnotro.web.easyrepost.bean.Edge_;
import com.welnotro.web.easyrepost.bean.Graphql;
import com.welnotro.web.easyrepost.bean.ShortcodeMedia;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Launcher activity: fetches the post at a link, shows its images in MyPager and downloads its
 * video with DownloadService, showing the progress and offering cancel.
 */
public class MainActivity extends Activity {
    EditText link;
    ViewPager pager;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        link = findViewById(R.id.link);
        pager = findViewById(R.id.pager);
        progress = findViewById(R.id.download_progress);
        // update_progress is an instance field initializer, so it is already set here even though
        // it is declared lower in the class.
        registerReceiver(update_progress, new IntentFilter("update_progress"));
        // An AsyncTask runs only once, so each tap makes a new GetPost. Quick taps run separate
        // fetches, and each replaces the pager adapter when it ends.
        findViewById(R.id.get).setOnClickListener(v -> new GetPost().execute(link.getText().toString()));
        // This activity does not listen for this action itself; it only sends it out.
        findViewById(R.id.cancel).setOnClickListener(v -> sendBroadcast(new Intent("cancel_download")));
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(update_progress);
        super.onDestroy();
    }

    /**
     * Reads the post's JSON from the link and hands its "shortcode_media" on, or null when the
     * link gives no post.
     */
    private class GetPost extends AsyncTask<String, String, ShortcodeMedia> {

        @Override
        protected ShortcodeMedia doInBackground(String... f_url) {
            try (Reader reader = new InputStreamReader(new URL(f_url[0] + "?__a=1").openStream(), "UTF-8")) {
                Gson gson = new Gson();
                JsonObject json = gson.fromJson(reader, JsonObject.class);
                // A body without "graphql" makes fromJson return null and the call throw, and a
                // body that is not JSON fails to parse. The catch turns each case into null.
                return gson.fromJson(json.get("graphql"), Graphql.class).getShortcodeMedia();
            } catch (Exception e) {
                Log.e("Error: ", "" + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ShortcodeMedia media) {
            // Null stands for every failure caught in doInBackground, so they all get the same
            // toast.
            if (media == null) {
                Toast.makeText(getApplicationContext(), "No post at this link!", Toast.LENGTH_LONG).show();
                return;
            }
            ArrayList<String> images = new ArrayList<>();
            // A single-image post has no sidecar, so its own display URL is the one page;
            // otherwise there is one page per child edge, in edge order.
            if (media.getEdgeSidecarToChildren() == null) {
                images.add(media.getDisplayUrl());
            } else {
                for (Edge_ edge : media.getEdgeSidecarToChildren().getEdges()) {
                    images.add(edge.getNode().getDisplayUrl());
                }
            }
            pager.setAdapter(new MyPager(MainActivity.this, images));
            // Images are paged even for a video post, where the display URL is also sent as the
            // thumbnail.
            if (media.getIsVideo()) {
                Intent intent = new Intent(getApplicationContext(), DownloadService.class);
                intent.putExtra("url", media.getVideoUrl());
                // Shortcode "clip" gives "clip.mp4".
                intent.putExtra("video_fname", media.getShortcode() + ".mp4");
                intent.putExtra("thumb", media.getDisplayUrl());
                startService(intent);
            }
        }
    }

    /**
     * Moves the progress bar to the "progress" extra of DownloadService's broadcasts.
     */
    private final BroadcastReceiver update_progress = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra resets the bar to 0.
            progress.setProgress(intent.getIntExtra("progress", 0));
        }

    };
}
