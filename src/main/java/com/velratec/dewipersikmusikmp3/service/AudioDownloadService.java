/*
 * Downloads audio tracks to external storage one at a time and reports progress by broadcast.
 * onStartCommand runs on the main thread as each intent arrives: it records cancels, queues new
 * tracks in pendingTracks and answers status requests, then passes the intent to IntentService.
 * IntentService hands it to onHandleIntent on its single worker thread, which calls downloadTrack
 * in arrival order. Both threads use pendingTracks, cancelledTracks, currentTrack and progress,
 * and the download loop polls cancelledTracks so that a cancel sent mid-download takes effect at
 * the next chunk. A finished file is recorded in DownloadDatabase with its path, and broadcasts on
 * the service's action string carry the queue, the percent and ERROR_DOWNLOAD codes 0 (done), 2
 * (failed) or 3 (cancelled).
 */
package com.velratec.dewipersikmusikmp3.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.velratec.dewipersikmusikmp3.DownloadProgressActivity;
import com.velratec.dewipersikmusikmp3.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

import unnamed.AppUtils;
import unnamed.DownloadDatabase;
import unnamed.ExtraKeys;
import unnamed.Track;

public class AudioDownloadService extends IntentService {

    /**
     * Path of the file the current download writes. The catch block in downloadTrack deletes
     * whatever this names, which is why each download resets it before opening anything.
     */
    String downloadPath;
    Track currentTrack;
    /**
     * Percent of the current download, from 0 to 100 when the length is known. A status request
     * reports it even when no download is running.
     */
    int progress = 0;
    /**
     * Tracks whose URL has been cancelled, matched by URL ignoring case rather than by object. An
     * entry stays until the same URL is queued again through onStartCommand.
     */
    private ArrayList<Track> cancelledTracks = new ArrayList<Track>();
    /**
     * The queue as listeners see it, always broadcast as a whole list. A cancel removes an entry
     * by URL; completion and failure remove it with remove(track).
     */
    private ArrayList<Track> pendingTracks = new ArrayList<Track>();
    NotificationManager notificationManager;
    Notification.Builder notificationBuilder;
    /**
     * Kept in fields rather than locals so that the catch block in downloadTrack can close
     * whichever streams were opened.
     */
    InputStream inputStream;
    OutputStream outputStream;
    Intent broadcastIntent;

    public AudioDownloadService() {
        // IntentService uses this name for its worker thread; an empty name is passed.
        super("");
    }

    public AudioDownloadService(String name) {
        super(name);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // stopId is used only in the log line below.
        String stopId = intent.getExtras().getString("STOP_ID_KEY");
        // A cancel request carries both the stop key and the track. Listing the track in
        // cancelledTracks is what stops it, because the download loop checks that list before
        // every chunk it writes. The track leaves the queue by its URL, as the key is the index in
        // the list that the sender last saw.
        if (intent.hasExtra("STOP_ID_KEY") && intent.hasExtra("Data_Mp3_Track")) {
            Log.i("CANCEL", "" + stopId);
            Track cancelledTrack = (Track) intent.getSerializableExtra("Data_Mp3_Track");
            cancelledTracks.add(cancelledTrack);
            int pendingIndex = indexOfTrack(pendingTracks, cancelledTrack.getUrl());
            if (pendingIndex >= 0) {
                pendingTracks.remove(pendingIndex);
            }
            broadcastTrackList();

        }


        // The same URL is queued only once. The match ignores case, so URLs that differ only in
        // case count as the same track. Queuing a track again lifts an earlier cancel of its URL.
        // currentTrack is left to the worker thread, which downloads it.
        if (intent.hasExtra(ExtraKeys.TRACK_EXTRA)) {

            Track track = (Track) intent.getSerializableExtra(ExtraKeys.TRACK_EXTRA);
            int index = indexOfTrack(pendingTracks, track.getUrl());
            if (index < 0) {
                pendingTracks.add(track);
            }
            while ((index = indexOfTrack(cancelledTracks, track.getUrl())) >= 0) {
                cancelledTracks.remove(index);
            }
            Log.i("ADDED", "" + track.getTitle());
        }

        // Any intent with the Data_Mp3_Track extra, including a cancel, also counts as a status
        // request. The reply carries the current URL and percent, and is followed by the queue.
        if (intent.hasExtra("Data_Mp3_Track")) {
            // Reassigning intent means super.onStartCommand below receives this broadcast intent
            // instead of the original. It has no TRACK_EXTRA, so onHandleIntent does nothing for
            // it.
            intent = new Intent("com.velratec.dewipersikmusikmp3.service.AudioDownloadService");
            if (currentTrack != null) {
                intent.putExtra("DOWNLOAD_PATH", currentTrack.getUrl());
            }
            intent.putExtra("PERCENT_KEY", progress);
            sendBroadcast(intent);
            broadcastTrackList();

        }

        // IntentService queues the intent for onHandleIntent on the worker thread and returns its
        // own start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends the whole pendingTracks list under the Data_Mp3_Track extra. The intent is kept in the
     * shared broadcastIntent field, which downloadTrack also overwrites for its own broadcasts.
     */
    private void broadcastTrackList() {
        broadcastIntent = new Intent("com.velratec.dewipersikmusikmp3.service.AudioDownloadService");
        broadcastIntent.putExtra("Data_Mp3_Track", pendingTracks);
        sendBroadcast(broadcastIntent);
        Log.i("GET", "GETUPDATE");
    }

    /**
     * Linear search that returns the first index whose URL equals url ignoring case, or -1. The
     * parameter shadows the field, so any list can be searched, cancelledTracks included.
     */
    private int indexOfTrack(ArrayList<Track> pendingTracks, String url) {
        for (int i = 0; i < pendingTracks.size(); i++) {
            if (pendingTracks.get(i).getUrl().equalsIgnoreCase(url)) {
                return i;
            }
        }
        return -1;
    }

    private void downloadTrack(final Track track) {

        // With no connection nothing happens: no notification, no broadcast, and the track stays
        // in pendingTracks.
        if (AppUtils.isConnected(this)) {
            // Cleared so that a failure before this download's own file exists deletes nothing.
            downloadPath = null;
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Calling this on every download is harmless, because creating a channel whose id
                // already exists does not add a second one.
                notificationManager.createNotificationChannel(new NotificationChannel("downloads",
                        "Downloads", NotificationManager.IMPORTANCE_LOW));
                notificationBuilder.setChannelId("downloads");
            }

            broadcastIntent = new Intent(this, DownloadProgressActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    broadcastIntent, 0);

            notificationBuilder.setContentTitle("Download "+track.getTitle())
                    .setContentText(getResources().getString(R.string.download_in_progress))
                    .setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent);
            // Indeterminate until the first chunk arrives and a real percent can be shown.
            notificationBuilder.setProgress(0, 0, true);

            // Every download uses notification id 11556, so a new download replaces the previous
            // notification and cancel(11556) clears whichever one is showing.
            notificationManager.notify(11556,
                    notificationBuilder.build());
            try {
                URL url = new URL(track.getUrl());

                URLConnection connection = url.openConnection();
                connection.connect();


                // Used only for the percent. It is -1 when the server sends no length, which keeps
                // progress at 0.
                int lengthOfFile = connection.getContentLength();

                // url.openStream opens a second connection, and the first one only supplies the
                // length. The file is named by a random UUID with no extension, so only the stored
                // path links it to the track.
                if (AppUtils.createFolder(getResources().getString(R.string.download_folder))) {
                    // input stream to read file - with 8k buffer
                    inputStream = new BufferedInputStream(url.openStream(), 8192);
                    // Output stream to write file
                    downloadPath = Environment.getExternalStorageDirectory()
                            + "/" + getResources().getString(R.string.download_folder)
                            + "/" + UUID.randomUUID().toString();
                    Log.i("tess", downloadPath);
                    outputStream = new FileOutputStream(
                            downloadPath);

                    // Each read brings at most 1024 bytes, and each chunk causes one notification
                    // update and one progress broadcast.
                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = inputStream.read(data)) != -1) {

                        // Checked before the chunk is written, so a cancel leaves at most the
                        // chunks written up to that point, and those are deleted below.
                        if (indexOfTrack(cancelledTracks, track.getUrl()) >= 0) {

                            notificationBuilder.setContentText(getResources().getString(R.string.download_cancel));
                            notificationManager.cancel(11556);
                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                            pendingTracks.remove(track);
                            broadcastTrackList();

                            broadcastIntent = new Intent("com.velratec.dewipersikmusikmp3.service.AudioDownloadService");
                            broadcastIntent.putExtra("ERROR_DOWNLOAD", 3);
                            broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                            broadcastIntent.putExtra("PERCENT_KEY", 0);
                            sendBroadcast(broadcastIntent);
                            // drop the partly written file
                            try {
                                new File(downloadPath).delete();
                            } catch (java.lang.Exception e2) {
                            }
                            // Returning here skips the database record, so a cancelled track is
                            // not marked as downloaded and can be queued again.
                            return;

                        }

                        total += count;

                        // The multiplication is done in long, so large files cannot overflow. For
                        // example, 3,000,000 bytes read of 6,000,000 gives 50. Without a known
                        // length it stays 0.
                        progress = lengthOfFile > 0 ? (int) ((total * 100) / lengthOfFile) : 0;

                        outputStream.write(data, 0, count);
                        notificationBuilder.setContentText(progress + " %");
                        notificationBuilder.setProgress(100, progress,
                                false);
                        notificationManager.notify(
                                11556, notificationBuilder.build());

                        broadcastIntent = new Intent("com.velratec.dewipersikmusikmp3.service.AudioDownloadService");
                        broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                        broadcastIntent.putExtra("PERCENT_KEY", progress);
                        sendBroadcast(broadcastIntent);

                    }
                    notificationBuilder
                            .setContentText(getResources().getString(R.string.download_ok));
                    notificationManager.cancel(11556);
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    // Only a completed download gets its path and a database row. onHandleIntent
                    // checks that row by id to skip downloading the track again, and
                    // ExoPlayerService's getStreamUrl reads the path back from it.
                    pendingTracks.remove(track);
                    track.setPath(downloadPath);
                    DownloadDatabase db = new DownloadDatabase(this);
                    db.open();
                    db.add(track);
                    db.close();

                    broadcastIntent = new Intent("com.velratec.dewipersikmusikmp3.service.AudioDownloadService");
                    broadcastIntent.putExtra("ERROR_DOWNLOAD",0);
                    // A completed download is identified by track id, while progress, cancel and
                    // error broadcasts use the URL under DOWNLOAD_PATH.
                    broadcastIntent.putExtra("COMPLETE_ID", track.getId());

                    sendBroadcast(broadcastIntent);
                    broadcastTrackList();
                } else {
                    // A missing download folder is thrown so that it goes through the same cleanup
                    // and error broadcast as any other failure.
                    throw new java.io.IOException("no download folder");
                }

            } catch (Exception e) {
                // Any failure removes the track from the queue, reports ERROR_DOWNLOAD 2, closes
                // the streams and deletes the partly written file.
                e.printStackTrace();
                Log.e("DOWNLOAD ERROR", "download error");
                notificationManager.cancel(11556);
                broadcastIntent = new Intent("com.velratec.dewipersikmusikmp3.service.AudioDownloadService");
                broadcastIntent.putExtra("DOWNLOAD_PATH",track.getUrl());
                broadcastIntent.putExtra("ERROR_DOWNLOAD",2);
                pendingTracks.remove(track);
                sendBroadcast(broadcastIntent);
                // Each close has its own try, so a failure in one close does not skip the rest,
                // for example when a stream is null because the error came before it opened.
                try{
                    outputStream.close();
                }
                catch (java.lang.Exception e2){
                }
                try{
                    inputStream.close();
                }
                catch (java.lang.Exception e2){
                }
                // If the error came before the file was named, downloadPath is still null. new
                // File then throws, and the empty catch skips the delete.
                try{
                    File file = new File(downloadPath);
                    file.delete();
                }
                catch (java.lang.Exception e2){

                }
            }
        }
    }

    /**
     * Runs on the worker thread, one queued intent at a time. A track whose URL matches the URL
     * of a cancelled entry is skipped. A track whose id is already in the download database is not
     * fetched again; it is marked cancelled and taken off the queue.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.hasExtra(ExtraKeys.TRACK_EXTRA)) {
            // Set on the worker thread; the status reply in onStartCommand reads it to report the
            // URL being downloaded.
            currentTrack = (Track) intent.getSerializableExtra(ExtraKeys.TRACK_EXTRA);
            int index = indexOfTrack(cancelledTracks, currentTrack.getUrl());
            if (index < 0) {
                DownloadDatabase db = new DownloadDatabase(this);
                db.open();
                // The duplicate check uses the track id, while cancellation uses the URL.
                boolean isExists = db.hasTrack(currentTrack.getId());
                db.close();
                if (!isExists) {
                    downloadTrack(currentTrack);
                } else {
                    // Marking the URL as cancelled makes later intents for it skip here until
                    // onStartCommand queues the track again, which clears the mark. No queue
                    // broadcast follows this removal.
                    cancelledTracks.add(currentTrack);
                    pendingTracks.remove(currentTrack);
                }
            }
        }
    }

}
