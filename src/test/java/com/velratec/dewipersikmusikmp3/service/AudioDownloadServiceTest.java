/*
 * Drives AudioDownloadService against a MockWebServer. setUp pauses the service's worker looper,
 * so intents passed to onStartCommand queue up and run only when a test lets that looper run.
 * Broadcasts are read back from the shadow application by extra key. Results are checked in the
 * download folder and in downloads.db.
 */
package com.velratec.dewipersikmusikmp3.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.velratec.dewipersikmusikmp3.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DownloadDatabase;
import unnamed.ExtraKeys;
import unnamed.Track;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadServiceTest {

    /**
     * Filled in setUp with a byte pattern, so any truncated, reordered or mixed-up file fails the
     * byte comparison.
     */
    private static final byte[] SONG = new byte[5000];
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private ServiceController<AudioDownloadService> controller;
    private AudioDownloadService service;
    private Looper worker;
    private int startId;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < SONG.length; i++) {
            // The cast wraps every 256, so index 300 holds 44.
            SONG[i] = (byte) i;
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse song = new MockResponse().setBody(new Buffer().write(SONG));
                // encodedPath leaves out the query, so "/song.mp3?2" is served like "/song.mp3".
                // This gives tracks distinct URLs with the same body.
                switch (request.getRequestUrl().encodedPath()) {
                    case "/song.mp3": return song;
                    // Sends 500 bytes every 500 ms, so the 5000-byte body takes about five
                    // seconds, long enough to cancel mid-download.
                    case "/slow.mp3": return song.throttleBody(500, 500, TimeUnit.MILLISECONDS);
                    // Sends the body in 1000-byte chunks and drops the connection partway through,
                    // so the download fails after some bytes are written.
                    case "/broken.mp3": return new MockResponse().setChunkedBody(new Buffer().write(SONG), 1000).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                    default: return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        controller = Robolectric.buildService(AudioDownloadService.class).create();
        service = controller.get();
        worker = ReflectionHelpers.getField(service, "mServiceLooper");
        // Pausing this looper keeps queued intents from running until runWorker, runOneTask or
        // unPause.
        shadowOf(worker).pause();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.shutdown();
    }

    private Track track(int id, String path) {
        return new Track(id, "Song " + id, server.url(path).toString());
    }

    private void start(Intent intent) {
        service.onStartCommand(intent, 0, ++startId);
    }

    private void download(Track track) {
        start(new Intent().putExtra(ExtraKeys.TRACK_EXTRA, track));
    }

    private void cancel(int index, Track track) {
        // Sends what DownloadProgressActivity sends on a row click: the row index and that row's
        // Track.
        start(new Intent().putExtra("STOP_ID_KEY", index).putExtra("Data_Mp3_Track", track));
    }

    /** Runs the queued intents on the service's worker thread, then delivers the broadcasts. */
    private void runWorker() {
        shadowOf(worker).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> broadcasts(String key) {
        List<Intent> found = new ArrayList<>();
        // The shadow keeps every broadcast in the order sent, so last returns the newest match.
        // last fails with an index error when no broadcast matches.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.hasExtra(key)) {
                found.add(intent);
            }
        }
        return found;
    }

    private Intent last(String key) {
        List<Intent> found = broadcasts(key);
        return found.get(found.size() - 1);
    }

    private File folder() {
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.download_folder));
    }

    private DownloadDatabase database() {
        // Creates a new helper over the same downloads.db file the service writes, and opens it so
        // its queries can run.
        DownloadDatabase db = new DownloadDatabase(app);
        db.open();
        return db;
    }

    @Test
    public void downloadsTrackIntoFolderAndDatabase() throws Exception {
        download(track(7, "/song.mp3"));
        runWorker();

        assertEquals(0, last("ERROR_DOWNLOAD").getIntExtra("ERROR_DOWNLOAD", -1));
        assertEquals(7, last("ERROR_DOWNLOAD").getIntExtra("COMPLETE_ID", -1));
        assertEquals(100, last("PERCENT_KEY").getIntExtra("PERCENT_KEY", -1));
        // The path stored for id 7 must point into the download folder and hold exactly the served
        // bytes.
        File file = new File(database().getPathById(7));
        assertEquals(folder(), file.getParentFile());
        assertArrayEquals(SONG, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void sameUrlInAnyCaseIsQueuedOnce() {
        download(track(1, "/song.mp3"));
        // The same URL upper-cased throughout. If it were queued, its path "/SONG.MP3" would get a
        // 404.
        download(new Track(1, "Again", server.url("/song.mp3").toString().toUpperCase()));
        start(new Intent().putExtra("Data_Mp3_Track", new ArrayList<Track>()));
        // Only the main looper runs, so the list broadcast arrives before the worker has processed
        // anything. A single entry means the second intent was dropped.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((ArrayList<?>) last("Data_Mp3_Track").getSerializableExtra("Data_Mp3_Track")).size());
        runWorker();
    }

    @Test
    public void trackAlreadyDownloadedIsNotFetched() {
        // A row for id 3 already exists, even with a null path, so the service must not request
        // the file.
        database().add(track(3, "/song.mp3"));
        download(track(3, "/song.mp3"));
        runWorker();

        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void cancelStopsRunningDownloadAndSkipsQueuedOne() throws Exception {
        Track running = track(1, "/slow.mp3");
        Track queued = track(2, "/song.mp3");
        download(running);
        download(queued);
        // From here the worker runs on its own thread in real time instead of waiting for idle
        // calls.
        shadowOf(worker).unPause();
        // Polls up to 500 times at 20 ms each, ten seconds in all, until the slow file appears.
        // list returns null while the folder is missing.
        for (int i = 0; i < 500 && (folder().list() == null || folder().list().length == 0); i++) {
            Thread.sleep(20);
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(11556));
        // Cancels the queued track at index 1 before the running one at 0, matching the indices
        // the list screen shows.
        cancel(1, queued);
        cancel(0, running);
        runWorker();

        assertEquals(3, last("ERROR_DOWNLOAD").getIntExtra("ERROR_DOWNLOAD", -1));
        // A cancelled download must leave no partial file behind, not only no database row.
        assertEquals(0, folder().list().length);
        assertFalse(database().hasTrack(1));
        assertNull(shadowOf(notifications).getNotification(11556));
        assertEquals(2, server.getRequestCount());
        assertTrue(((ArrayList<?>) last("Data_Mp3_Track").getSerializableExtra("Data_Mp3_Track")).isEmpty());
    }

    @Test
    public void cancelGoesByTrackAndLastsUntilQueuedAgain() {
        // Cancelling a track that was never queued must not block later downloads.
        cancel(0, track(9, "/song.mp3"));
        runWorker();
        Track first = track(1, "/song.mp3");
        Track second = track(2, "/song.mp3?2");
        Track third = track(3, "/song.mp3?3");
        download(first);
        download(second);
        download(third);
        // Runs just the first queued intent, so the first track is fully downloaded while the
        // others wait.
        shadowOf(worker).runOneTask();
        // The screen still lists the finished first track, so it sends index 1 for the second.
        cancel(1, second);
        // Read without idling the main looper, because the shadow records a broadcast as soon as
        // it is sent.
        ArrayList<?> pending = (ArrayList<?>) last("Data_Mp3_Track").getSerializableExtra("Data_Mp3_Track");
        assertEquals(1, pending.size());
        assertEquals(third.getUrl(), ((Track) pending.get(0)).getUrl());
        download(second);
        runWorker();

        assertTrue(database().hasTrack(2));
        assertTrue(database().hasTrack(3));
    }

    @Test
    public void failuresDeleteOnlyTheirOwnFile() {
        download(track(1, "/song.mp3"));
        download(track(2, "/missing.mp3"));
        download(track(3, "/broken.mp3"));
        // All three run in order: one succeeds, one gets a 404, and one is cut off mid-body.
        runWorker();

        assertEquals(2, last("ERROR_DOWNLOAD").getIntExtra("ERROR_DOWNLOAD", -1));
        assertTrue(new File(database().getPathById(1)).exists());
        // Only the successful file remains: neither failure may delete it or leave its own file.
        assertEquals(1, folder().list().length);
        assertFalse(database().hasTrack(3));
    }

    @Test
    public void nothingIsFetchedWithoutConnection() {
        // With no active network info, the download queued next must send no request.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        download(track(1, "/song.mp3"));
        runWorker();

        assertEquals(0, server.getRequestCount());
    }
}
