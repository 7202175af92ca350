/*
 * Exercises ExoPlayerService against Robolectric's ShadowMediaPlayer. setUp records every data
 * source a player is given and every player created, so the last entries are the track now playing
 * and its player. Idling the main looper for a set time lets preparation, seeks and the end of a
 * track happen. Notification state is read by inflating the foreground notification's views.
 */
package com.velratec.dewipersikmusikmp3.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velratec.dewipersikmusikmp3.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppPreferences;
import unnamed.DownloadDatabase;
import unnamed.HistoryDatabase;
import unnamed.Track;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<DataSource> sources = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Each source gets 10000 ms of duration and a 10 ms preparation delay, so idle(100)
        // finishes preparing and idle(10000) reaches the end of the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 10);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private ExoPlayerService start() {
        return Robolectric.buildService(ExoPlayerService.class).create().get();
    }

    private static void idle(long millis) {
        // Advances the fake clock, running the player callbacks that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ArrayList<Track> tracks(int count) {
        ArrayList<Track> tracks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            tracks.add(new Track(i, "Track " + i, "http://localhost/" + i + ".mp3"));
        }
        return tracks;
    }

    private void assertPlaying(String source) {
        // The last source set on any player, compared in DataSource form, is the one playing now.
        assertEquals(DataSource.toDataSource(source), sources.get(sources.size() - 1));
    }

    private MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    private static void command(ExoPlayerService service, String action) {
        // Every command reuses start id 1. The action is the package prefix plus the given name.
        service.onStartCommand(new Intent("com.velratec.dewipersikmusikmp3.service." + action), 0, 1);
    }

    /** The foreground notification's small view, as the status bar shows it. */
    private View notificationView(ExoPlayerService service) {
        // Fails unless the service last went foreground under id 111. The view is then built from
        // the RemoteViews as the status bar would build it.
        assertEquals(111, shadowOf(service).getLastForegroundNotificationId());
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
    }

    private String shownTitle(ExoPlayerService service) {
        return ((TextView) notificationView(service).findViewById(R.id.status_bar_track_name)).getText().toString();
    }

    private int shownPlayIcon(ExoPlayerService service) {
        ImageView play = notificationView(service).findViewById(R.id.status_bar_play);
        // Gives the resource id the drawable was created from, so it can be compared with the play
        // and pause icons.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsListAndTrackAndSavesHistoryOnce() {
        ExoPlayerService service = start();
        // Plays three tracks starting at index 1, so the source must be 1.mp3.
        service.playFromList(tracks(3), 1);
        idle(100);

        assertPlaying("http://localhost/1.mp3");
        assertTrue(service.isPlaying());
        assertTrue(lastPlayer().isPlaying());
        assertEquals(10000, service.getDuration());
        service.seekTo(4000);
        // Runs the seek's completion at the current fake time, before the position is read.
        idle(0);
        assertEquals(4000, service.getCurrentPosition());
        assertEquals("Track 1", shownTitle(service));
        assertEquals(R.drawable.apollo_holo_dark_pause, shownPlayIcon(service));
        // The channel must exist, or getNotificationChannel returns null, and it must not be
        // blocked.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, app.getSystemService(NotificationManager.class)
                .getNotificationChannel("channel_01").getImportance());

        Track single = new Track(9, "Single", "http://localhost/9.mp3");
        service.playTrack(single);
        // Playing the same track twice adds one history row, so the table holds 2: Track 1 from
        // the list and Single.
        service.playTrack(single);
        idle(100);
        assertPlaying("http://localhost/9.mp3");
        assertEquals("Single", shownTitle(service));
        HistoryDatabase history = new HistoryDatabase(app);
        assertEquals(2, DatabaseUtils.queryNumEntries(history.getReadableDatabase(), "tracks"));
    }

    @Test
    public void playsDownloadedFileAndSoundCloudId() throws IOException {
        File file = new File(app.getFilesDir(), "saved.mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Track saved = new Track(5, "Saved", "http://localhost/5.mp3");
        // The saved row pairs id 5 and its URL with this local file.
        saved.setPath(file.getPath());
        DownloadDatabase db = new DownloadDatabase(app);
        db.open();
        db.add(saved);
        db.close();
        AppPreferences.setApiPlayerSoundcloud(app, "key");
        ExoPlayerService service = start();

        // Same id with a different URL: the file is found by id.
        service.playTrack(new Track(5, "Saved", "http://elsewhere/5.mp3"));
        idle(100);
        assertPlaying(file.getPath());
        assertTrue(service.isPlaying());
        // An id with no row but the saved URL: the file is found by URL.
        service.playTrack(new Track(-111, "Saved", "http://localhost/5.mp3"));
        assertPlaying(file.getPath());
        // A URL made only of digits, with a stored API key, is played as a SoundCloud stream built
        // from that id and key.
        service.playTrack(new Track(6, "Cloud", "12345"));
        assertPlaying("https://api.soundcloud.com/tracks/12345/stream?client_id=key");
    }

    @Test
    public void nextAndPreviousWrapAndStoredShuffleMoves() {
        ExoPlayerService service = start();
        service.playFromList(tracks(3), 2);
        // From the last of three tracks, next wraps to index 0 and previous wraps back to 2.
        service.playNext();
        assertEquals(0, service.getTrackIndex());
        service.playPrevious();
        assertEquals(2, service.getTrackIndex());
        assertPlaying("http://localhost/2.mp3");

        AppPreferences.setShufflePlay(app, true);
        // A new service is built after shuffle is stored, so it starts with that setting.
        ExoPlayerService shuffled = start();
        shuffled.playFromList(tracks(2), 0);
        for (int i = 1; i <= 20; i++) {
            shuffled.playNext();
            // A shuffled next is expected to move off the current track, so with two tracks it
            // alternates 1, 0, 1 and so on.
            assertEquals(i % 2, shuffled.getTrackIndex());
        }
        // Out of three tracks, twenty draws all in list order would be a one-in-a-million chance.
        shuffled.playFromList(tracks(3), 0);
        int outOfOrder = 0;
        for (int i = 0; i < 20; i++) {
            int before = shuffled.getTrackIndex();
            shuffled.playNext();
            assertTrue(before != shuffled.getTrackIndex());
            // Counts draws that differ from plain order. From index 2, the in-order next would be
            // 0.
            outOfOrder += shuffled.getTrackIndex() == (before + 1) % 3 ? 0 : 1;
        }
        assertTrue(outOfOrder > 0);
    }

    @Test
    public void pauseResumeAndToggle() {
        ExoPlayerService service = start();
        service.playFromList(tracks(1), 0);
        idle(100);

        service.pausePlayback();
        assertFalse(service.isPlaying());
        assertFalse(lastPlayer().isPlaying());
        // Pausing also takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
        service.resumePlayback();
        assertTrue(service.isPlaying());
        assertTrue(lastPlayer().isPlaying());
        // The play action toggles, so while playing it pauses and the notification switches to the
        // play icon.
        command(service, "play");
        assertFalse(service.isPlaying());
        assertFalse(lastPlayer().isPlaying());
        assertEquals(R.drawable.apollo_holo_dark_play, shownPlayIcon(service));
    }

    @Test
    public void endOfTrackFollowsStoredThenSetRepeatMode() {
        // Stored before the service is built, so the first end of track follows value 2, and index
        // 0 plays again.
        AppPreferences.setReplayingPlay(app, 2);
        ExoPlayerService service = start();
        service.playFromList(tracks(2), 0);
        idle(100);

        // Ten seconds is the whole track, so this idle reaches its end.
        idle(10000);
        assertEquals(0, service.getTrackIndex());
        assertTrue(service.isPlaying());
        assertTrue(lastPlayer().isPlaying());
        service.setRepeatMode(1);
        // After setRepeatMode(1), the end moves on to index 1, which needs another 100 ms to
        // prepare before it plays.
        idle(10000);
        assertEquals(1, service.getTrackIndex());
        idle(100);
        assertTrue(service.isPlaying());
        service.setRepeatMode(0);
        idle(10000);
        // After setRepeatMode(0), the end of the last track stays at index 1 and stops.
        assertEquals(1, service.getTrackIndex());
        assertFalse(service.isPlaying());
        assertFalse(lastPlayer().isPlaying());
    }

    @Test
    public void notificationActions() {
        ExoPlayerService service = start();
        service.playFromList(tracks(3), 0);
        idle(100);

        command(service, "next");
        assertEquals(1, service.getTrackIndex());
        command(service, "prev");
        assertEquals(0, service.getTrackIndex());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Leaves the service running, as checked just above, but ends the foreground state and
        // releases the player to END.
        command(service, "stopforeground");
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lastPlayer()).getState());
        // Brings the notification back with the track still at index 0.
        command(service, "startforeground");
        assertEquals("Track 0", shownTitle(service));

        ExoPlayerService single = start();
        single.playTrack(new Track(9, "Single", "http://localhost/9.mp3"));
        // With a single track, next and prev leave it in place.
        command(single, "next");
        command(single, "prev");
        assertEquals("Single", shownTitle(single));
    }

    @Test
    public void phoneStateAndAudioFocusLossPauseUntilOver() {
        ExoPlayerService service = start();
        service.playFromList(tracks(1), 0);
        idle(100);

        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
        idle(10);
        assertFalse(service.isPlaying());
        assertFalse(lastPlayer().isPlaying());
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
        idle(10);
        assertTrue(service.isPlaying());
        assertTrue(lastPlayer().isPlaying());

        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        assertFalse(lastPlayer().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        assertTrue(lastPlayer().isPlaying());
    }

    @Test
    public void playerErrorClearsPlayer() {
        // Setting this source on a player throws the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost/bad.mp3"), new IOException("unplayable"));
        ExoPlayerService service = start();
        service.playTrack(new Track(1, "Bad", "http://localhost/bad.mp3"));
        idle(100);

        assertFalse(service.isPlaying());
        // The failed player is released to END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lastPlayer()).getState());
        // The player is gone, so toggling has nothing to start.
        service.togglePlayPause();
        assertFalse(service.isPlaying());
    }
}
