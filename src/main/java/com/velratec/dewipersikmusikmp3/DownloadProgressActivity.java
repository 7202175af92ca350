/*
 * Keeps a list screen in step with AudioDownloadService through broadcasts. onResume registers the
 * receiver and then asks the service for its list. The receiver rebuilds every row from the tracks
 * field on each broadcast. A row click sends that row's index and Track back to the service, and
 * onPause unregisters, so rows only change while the screen is visible.
 */
package com.velratec.dewipersikmusikmp3;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velratec.dewipersikmusikmp3.service.AudioDownloadService;

import java.util.ArrayList;

import unnamed.Track;

/**
 * What the download notification opens: the pending tracks, with the percent of the one being
 * downloaded, from AudioDownloadService's broadcasts. Choosing a track cancels it.
 */
public class DownloadProgressActivity extends ListActivity {

    /**
     * Replaced whole by each list broadcast. Clicks index into it, which works because the rows
     * are added in this same order.
     */
    private ArrayList<Track> tracks = new ArrayList<Track>();
    private String downloadUrl;
    /**
     * Kept across broadcasts that carry only the list, so the running row keeps its last percent.
     */
    private int percent;
    private ArrayAdapter<String> adapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("Data_Mp3_Track")) {
                tracks = (ArrayList<Track>) intent.getSerializableExtra("Data_Mp3_Track");
            }
            if (intent.hasExtra("PERCENT_KEY")) {
                downloadUrl = intent.getStringExtra("DOWNLOAD_PATH");
                percent = intent.getIntExtra("PERCENT_KEY", 0);
            }
            adapter.clear();
            for (Track track : tracks) {
                // A track whose URL equals the running download's URL gets the percent; for
                // example, title Second with percent 0 gives "Second 0 %". While downloadUrl is
                // still null, equals never matches, so every row stays a plain title.
                adapter.add(track.getUrl().equals(downloadUrl)
                        ? track.getTitle() + " " + percent + " %" : track.getTitle());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before the service is started, so its answering broadcast is not missed.
        registerReceiver(receiver, new IntentFilter("com.velratec.dewipersikmusikmp3.service.AudioDownloadService"));
        // An intent holding "Data_Mp3_Track" alone asks the service to broadcast its list.
        startService(new Intent(this, AudioDownloadService.class).putExtra("Data_Mp3_Track", tracks));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        startService(new Intent(this, AudioDownloadService.class)
                .putExtra("STOP_ID_KEY", position)
                .putExtra("Data_Mp3_Track", tracks.get(position)));
    }
}
