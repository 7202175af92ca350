/*
 * Plays audio tracks, either a single track or a position in a playlist, as a service that is both
 * started and bound. Activities bind through PlayerBinder and call methods such as playFromList,
 * playTrack, togglePlayPause and seekTo, while the notification buttons restart the service with
 * action strings that onStartCommand maps to the same operations. Each switch to another track
 * runs releasePlayer, then getStreamUrl, then playUrl: the old player is torn down, the URL is
 * replaced by a downloaded file's path when DownloadDatabase has one, and initPlayer builds a
 * fresh player once audio focus is granted. The player listener, the phone-state receiver and the
 * focus callback keep the static playing flag and buffering in step with the player and redraw the
 * foreground notification.
 */
package com.velratec.dewipersikmusikmp3.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.velratec.dewipersikmusikmp3.PlayerActivity;
import com.velratec.dewipersikmusikmp3.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

import unnamed.AdaptiveSelection;
import unnamed.AppPreferences;
import unnamed.ArtworkUtils;
import unnamed.AudioTrackSelector;
import unnamed.BandwidthTracker;
import unnamed.BufferControl;
import unnamed.DataReader;
import unnamed.DataRequest;
import unnamed.DownloadDatabase;
import unnamed.ExtractorsProvider;
import unnamed.HistoryDatabase;
import unnamed.LocalFileReader;
import unnamed.MediaTimeline;
import unnamed.PlayableSource;
import unnamed.PlaybackError;
import unnamed.PlaybackSettings;
import unnamed.PlayerCore;
import unnamed.PlayerFactory;
import unnamed.PlayerUtil;
import unnamed.StreamPlayer;
import unnamed.StreamReaderFactory;
import unnamed.StreamSource;
import unnamed.Track;
import unnamed.TrackGroups;
import unnamed.TrackSelections;

public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Static, so there is one per process. onCreate installs it as the default CookieHandler for
     * all HTTP connections in the app.
     */
    private static final CookieManager cookieManager = new CookieManager();
    boolean buffering = false;
    /**
     * Public and static, so it can be read without binding. It is mostly set from player state
     * changes, and togglePlayPause also sets it directly.
     */
    public static boolean playing;
    /**
     * Boxed, so getTrackIndex throws on unboxing if it is called before playFromList has set an
     * index; getTrackIndexObject returns it as is.
     */
    private Integer trackIndex;
    private ArrayList<Track> playlist;
    private Track currentTrack;
    private boolean hasError;
    private int retryCount;
    private MediaController mediaController;
    private MediaSession mediaSession;
    boolean enabled = true;
    /**
     * 2 replays the current track when it ends, 1 advances with playNext, and any other value
     * stops at the end. It starts from AppPreferences in onCreate.
     */
    private int repeatMode;
    boolean shuffle;
    private StreamPlayer player;
    private AudioManager audioManager;
    /**
     * Kept apart from resumeAfterCall, so that a focus loss and a phone call each resume only the
     * playback that they paused.
     */
    private boolean resumeAfterFocusLoss;
    private boolean resumeAfterCall;
    /**
     * Static, holding the resolved URL or local path of the track being played.
     */
    private static String currentUrl;
    Notification notification;
    NotificationManager notificationManager;
    Intent initIntent;
    private final String tag = "NotificationService";
    private final IBinder binder = new PlayerBinder();

    static {
        // Cookies are stored only when they come from the server that set them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        currentUrl = "";
    }

    /**
     * Gives a bound client the service instance itself, so the client calls its public methods
     * directly.
     */
    public class PlayerBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    /**
     * Acts only when playing is true. stopForeground(true) also removes the notification, and
     * resumePlayback brings it back through updateNotification.
     */
    public void pausePlayback() {
        if (player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    ExoPlayerService.playing = false;
                    stopForegroundNotification();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not set playing itself; the listener sets it when the player reports the ready state.
     */
    public void resumePlayback() {
        if (player != null) {
            try {
                player.setPlayWhenReady(true);
                updateNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { //Detecting phone state
            // Any state other than idle, ringing or in a call, pauses playback. Idle resumes only
            // what the call paused.
            if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) { //Phone call idle
                //resume audio if needed
                if (resumeAfterCall) {
                    resumeAfterCall = false;
                    resumePlayback();
                }
            } else { //Phone ringing or call in progress
                //Pause audio
                resumeAfterCall = resumeAfterCall || playing;
                pausePlayback();
            }
        }
    };

    /**
     * Rebuilds both notification layouts and re-posts them with startForeground, which also keeps
     * the service in the foreground. It reads currentTrack's title, so a track must be set before
     * any call.
     */
    private void updateNotification() {

        RemoteViews bigView = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
        RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.status_bar);

        smallView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        smallView.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        bigView.setImageViewBitmap(R.id.status_bar_album_art,
                ArtworkUtils.getDefaultArtwork(this));



        // While buffering, or with no player, the play button keeps the image from the layout.
        if (player != null && !buffering) {
            if (playing) {
                smallView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                bigView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
            } else {
                smallView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                bigView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            }
        }


        smallView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        bigView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction("com.velratec.dewipersikmusikmp3.service.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All four service PendingIntents use request code 0 but different actions, so the system
        // keeps them as distinct intents.
        PendingIntent pendingMain = PendingIntent.getActivity(this, 0, notificationIntent, 0);


        Intent prevIntent = new Intent(this, ExoPlayerService.class);
        prevIntent.setAction("com.velratec.dewipersikmusikmp3.service.prev");
        PendingIntent pendingPrev = PendingIntent.getService(this, 0, prevIntent, 0);


        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.velratec.dewipersikmusikmp3.service.play");
        PendingIntent pendingPlay = PendingIntent.getService(this, 0, playIntent, 0);


        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.velratec.dewipersikmusikmp3.service.next");
        PendingIntent pendingNext = PendingIntent.getService(this, 0, nextIntent, 0);


        Intent closeIntent = new Intent(this, ExoPlayerService.class);
        closeIntent.setAction("com.velratec.dewipersikmusikmp3.service.stopforeground");
        PendingIntent pendingClose = PendingIntent.getService(this, 0, closeIntent, 0);


        smallView.setOnClickPendingIntent(R.id.status_bar_play, pendingPlay);
        bigView.setOnClickPendingIntent(R.id.status_bar_play, pendingPlay);

        smallView.setOnClickPendingIntent(R.id.status_bar_next, pendingNext);
        bigView.setOnClickPendingIntent(R.id.status_bar_next, pendingNext);

        smallView.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrev);
        bigView.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrev);

        smallView.setOnClickPendingIntent(R.id.status_bar_collapse, pendingClose);
        bigView.setOnClickPendingIntent(R.id.status_bar_collapse, pendingClose);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // channel_01 is created in onCreate, so it exists before this builder uses it on
            // Android 8 and later.
            notification = new Notification.Builder(this,"channel_01").build();
            notification.contentView = smallView;
            notification.bigContentView = bigView;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.ic_launcher;
            notification.contentIntent = pendingMain;

        }
        else{

            notification = new Notification.Builder(this).build();
            notification.contentView = smallView;
            notification.bigContentView = bigView;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.ic_launcher;
            notification.contentIntent = pendingMain;

        }


        // Id 111 is reused, so every call replaces the same notification.
        startForeground(111, notification);

    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        // All loss codes are negative: -1 for loss, -2 for transient loss, -3 for can-duck. A loss
        // pauses and records whether playback was requested at that moment; a gain resumes it.
        if (focusChange <= 0) {//LOSS_AUDIOFOCUS

            try {
                // Records whether playback had been requested, not the playing flag, so a focus
                // loss during buffering still resumes later.
                this.resumeAfterFocusLoss = player != null && player.getPlayWhenReady();
                pausePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resumeAfterFocusLoss) {
            resumeAfterFocusLoss = false;
            resumePlayback();
        }
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Boolean getBuffering() {
        return buffering;
    }

    public void onCreate() {
        super.onCreate();
        // A new player is built lazily by initPlayer when the first track is played.
        player = null;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //Get SDK integer version so we don't run into issues with old OS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Set the notification channel ID so notifications can show up if we use Android 8.0 (Oreo)
            final String channelId = "channel_01";
            //Create a notification channel
            NotificationChannel channel = new NotificationChannel(channelId, "default", NotificationManager.IMPORTANCE_LOW);
            //No LED color
            channel.setLightColor(Color.TRANSPARENT);
            //Hide the notification on the lock screen
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            //Apply the notification preferences
            notificationManager.createNotificationChannel(channel);
        }
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        initIntent = new Intent("com.velratec.dewipersikmusikmp3.service.init");
        // The stored settings are what the player starts with.
        shuffle = AppPreferences.getShufflePlay(this);
        repeatMode = AppPreferences.getReplayingPlay(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        // Unregistered in onDestroy; without that, the registration would outlive the service.
        registerReceiver(phoneStateReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null) {
            initMediaSession();
        }

        // START_STICKY restarts deliver a null intent, which does nothing here.
        if (intent != null) {
            if (intent.getAction().equals("com.velratec.dewipersikmusikmp3.service.startforeground")) {
                updateNotification();
            } else if (intent.getAction().equals("com.velratec.dewipersikmusikmp3.service.prev")) {
                playPrevious();
            } else if (intent.getAction().equals("com.velratec.dewipersikmusikmp3.service.play")) {
                ExoPlayerService.this.togglePlayPause();
            } else if (intent.getAction().equals("com.velratec.dewipersikmusikmp3.service.next")) {
                playNext();
            } else if (intent.getAction().equals("com.velratec.dewipersikmusikmp3.service.stopforeground")) {
                // The close button stops playback and then the service; onDestroy then releases
                // the focus, player and session.
                if (player != null) {
                    player.stop();
                    player.seekTo(1L);
                    playing = false;
                    player.release();
                }
                stopForeground(true);


                stopSelf();
            }


            // The same actions are also forwarded to the media session's transport controls. The
            // session callbacks in initMediaSession only call the base methods, so the playback
            // work comes from the branch above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (intent.getAction().equals("com.velratec.dewipersikmusikmp3.service.startforeground")) {

                } else if (intent.getAction().equals("com.velratec.dewipersikmusikmp3.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals("com.velratec.dewipersikmusikmp3.service.play")) {
                    mediaController.getTransportControls().play();

                } else if (intent.getAction().equals("com.velratec.dewipersikmusikmp3.service.next")) {
                    mediaController.getTransportControls().skipToNext();
                } else if (intent.getAction().equals("com.velratec.dewipersikmusikmp3.service.stopforeground")) {
                    NotificationManager nm = (NotificationManager)
                            getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels id 7953, which differs from the 111 that updateNotification posts.
                    nm.cancel(7953);
                }
            }
        }

        // Asks the system to restart the service after it is killed; the restart intent is null.
        return START_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        if (player != null) {
            player.release();
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        unregisterReceiver(phoneStateReceiver);
    }


    public Track getCurrentTrack() {
        return this.currentTrack;
    }

    public ArrayList<Track> getPlaylist() {
        return this.playlist;
    }

    public int getTrackIndex() {
        return trackIndex;
    }


    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * index must be valid for tracks. currentTrack is set before releasePlayer because
     * releasePlayer redraws the notification, which reads currentTrack's title.
     */
    public void playFromList(ArrayList<Track> tracks, Integer index) {
        trackIndex = index;
        playlist = tracks;
        hasError = false;
        this.currentTrack = tracks.get(trackIndex);
        releasePlayer();
        currentUrl = getStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    /**
     * playlist and trackIndex are left as they were.
     */
    public void playTrack(Track track) {
        hasError = false;
        this.currentTrack = track;
        releasePlayer();
        currentUrl = getStreamUrl(this.currentTrack);
        releasePlayer();

        playUrl(currentUrl);

    }

    /**
     * The lookup uses currentTrack's id, while the row added is track; callers pass currentTrack,
     * so each id is stored at most once.
     */
    public void saveToHistory(Track track) {
        HistoryDatabase db = new HistoryDatabase(this);
        db.open();
        if (db.findById(this.currentTrack.getId()) == null) {
            db.add(track);
        }

        db.close();

    }

    /**
     * The parameter shadows the static currentUrl. Only when no player existed does this build and
     * prepare a source; otherwise the existing player is just told to play.
     */
    public void playUrl(String currentUrl) {
        saveToHistory(currentTrack);
        Boolean initialized = false;
        if (player == null) {
            initialized = true;
        }
        // If focus is refused, initPlayer leaves player null, so prepare throws below and the
        // catch stops the service.
        initPlayer();
        if (initialized) {
            try {
                // A valid URL is streamed; anything else is taken as a local path, such as a
                // download path from DownloadDatabase.
                if (URLUtil.isValidUrl(currentUrl)) {

                    BandwidthTracker bandwidthMeter = new BandwidthTracker();
                    StreamReaderFactory dataSourceFactory = new StreamReaderFactory(this, PlayerUtil.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);
                    ExtractorsProvider extractorsFactory = new ExtractorsProvider();

                    StreamSource audioSource = new StreamSource(Uri.parse(currentUrl),
                            dataSourceFactory, extractorsFactory, null, null);


                    player.prepare(audioSource);
                    player.setPlayWhenReady(true);
                } else {
                    File localFile = new File(currentUrl);
                    // If the file is missing, nothing is prepared, so nothing plays and no error
                    // is set.
                    if (localFile.exists()) {

                        player.prepare(createSource(Uri.parse(currentUrl)));
                        player.setPlayWhenReady(true);

                    }

                }

            } catch (java.lang.Exception e) {
                e.printStackTrace();
                // The notification is posted before stopSelf, with the play button left as in the
                // layout because player is still set at this point.
                updateNotification();
                if (player != null) {
                    player.release();
                }
                player = null;
                hasError = true;
                stopSelf();
            }

        } else {

            player.setPlayWhenReady(true);
        }

    }

    public int getCurrentPosition() {
        if (player != null) {
            // Player times are long milliseconds; the int cast holds up to about 24 days.
            return (int) player.getCurrentPosition();
        }
        return 0;

    }

    public int getDuration() {

        if (player != null) {
            return (int) player.getDuration();
        }
        return 0;

    }

    public boolean isBuffering() {
        return buffering;
    }

    public void seekTo(int i) {
        if (player != null) {
            player.seekTo(i);
        }
    }


    public boolean isPlaying() {
        if (playing) {
            return true;
        }
        return false;
    }

    /**
     * Unlike resumePlayback, this sets playing at once instead of waiting for the listener.
     */
    public void togglePlayPause() {
        if (player != null) {
            if (playing) {
                player.setPlayWhenReady(false);
                playing = false;
            } else {
                player.setPlayWhenReady(true);
                playing = true;
            }
            updateNotification();
        }
    }

    /**
     * Without shuffle, the index wraps from the last track to 0. With shuffle, a different index
     * is drawn whenever the list has more than one track.
     */
    public void playNext() {
        // A track started with playTrack has no list to move in.
        if (playlist == null) {
            return;
        }
        int tempIndex = 0;
        releasePlayer();
        if (!shuffle) {
            // For example, with 3 tracks and index 2, the index becomes 3 and then wraps to 0.
            tempIndex = trackIndex;
            trackIndex += 1;
            hasError = false;

            if (trackIndex >= this.playlist.size()) {
                trackIndex = 0;
            }
        } else {

            Random rand = new Random();
            tempIndex = rand.nextInt(this.playlist.size());
            // The loop cannot spin forever: with one track the condition fails at once and index 0
            // is kept.
            while (tempIndex == trackIndex && this.playlist.size() > 1) {
                tempIndex = rand.nextInt(this.playlist.size());
            }

            trackIndex = tempIndex;
        }
        this.currentTrack = this.playlist.get(trackIndex);


        releasePlayer();
        currentUrl = getStreamUrl(currentTrack);
        playUrl(currentUrl);
    }


    /**
     * Ignores shuffle and always steps back, wrapping; with 5 tracks, index 0 becomes -1 and then
     * 4.
     */
    public void playPrevious() {
        if (playlist == null) {
            return;
        }

        releasePlayer();
        hasError = false;
        this.trackIndex -= 1;
        if (trackIndex < 0) {
            trackIndex = this.playlist.size() - 1;
        }

        this.currentTrack = this.playlist.get(trackIndex);

        releasePlayer();
        currentUrl = getStreamUrl(currentTrack);
        playUrl(currentUrl);
    }



    /**
     * Every caller plays a track right after, so the service keeps running; updateNotification
     * keeps it in the foreground.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.seekTo(1L);
            playing = false;
            player.release();
            player = null;
        }

        // Runs even when no player existed, so it also refreshes the notification for the newly
        // chosen track.
        updateNotification();
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public void stopForegroundNotification() {
        stopForeground(true);
    }

    public Integer getTrackIndexObject() {
        return trackIndex;
    }

    public int getRetryCount() {
        return retryCount;
    }


    /**
     * Asks for audio focus on every call and builds a player only if it is granted and none
     * exists. The listener attached below drives playing, buffering and the repeat behaviour.
     */
    public void initPlayer() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            retryCount = 0;
            if (this.player == null) {

                BandwidthTracker bandwidthMeter = new BandwidthTracker();
                AdaptiveSelection.Factory audioTrackSelectionFactory = new AdaptiveSelection.Factory(bandwidthMeter);
                AudioTrackSelector audioTrackSelector = new AudioTrackSelector(audioTrackSelectionFactory);
                player = PlayerFactory.create(this, audioTrackSelector, new BufferControl());

                player.addListener(new PlayerCore.Listener() {
                    @Override
                    public void onTimelineChanged(MediaTimeline timeline, Object manifest) {

                        // playing stays false until the player reports the ready state.
                        playing = false;
                        updateNotification();
                    }

                    @Override
                    public void onTracksChanged(TrackGroups trackGroups, TrackSelections trackSelections) {
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackSettings playbackParameters) {
                    }

                    @Override
                    public void onPlaybackEvent(int i) {
                    }

                    @Override
                    public void onPlaybackUpdate() {

                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        if (playbackState == 4) { // ended
                            playing = false;
                            if (repeatMode == 2) {
                                hasError = false;
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            } else if (repeatMode == 1) {

                                // playNext releases this player and builds a new one from inside
                                // its own callback.
                                playNext();
                            }
                            updateNotification();


                        } else if (playbackState == 2) { // buffering
                            playing = false;
                            ExoPlayerService.this.buffering = true;
                            updateNotification();
                        } else if (playbackState == 3) { // ready
                            playing = true;
                            ExoPlayerService.this.buffering = false;
                            hasError = false;

                            updateNotification();


                        }
                    }

                    @Override
                    public void onPlayerError(PlaybackError error) {
                        error.printStackTrace();
                        hasError = true;
                        buffering = false;
                        // Releasing and clearing the player makes the next playUrl build and
                        // prepare a new one.
                        player.release();
                        player = null;
                        playing = false;
                        updateNotification();

                        // Stopping the service ends playback after any player error; there is no
                        // retry here.
                        stopSelf();

                    }
                });
            }
        }
    }


    private void initMediaSession() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Called from onStartCommand only while mediaSession is null, so repeated starts reuse
            // one session.
            mediaSession = new MediaSession(getApplicationContext(), "Player Session");
            mediaController = new MediaController(getApplicationContext(), mediaSession.getSessionToken());

            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                }

                @Override
                public void onPause() {
                    super.onPause();
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                }
            });
        }

    }



    @Override
    public boolean onUnbind(Intent intent) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null) {
            mediaSession.release();
            return super.onUnbind( intent );
        }else{
            return super.onUnbind(intent);
        }

    }

    /**
     * The reader is opened here, so a missing or unreadable file fails before prepare. The factory
     * then hands back that same opened reader on every create call.
     */
    private PlayableSource createSource(Uri uri) {
        DataRequest dataSource = new DataRequest(uri);
        final LocalFileReader extractorInput = new LocalFileReader();
        try {
            extractorInput.open(dataSource);
        } catch (LocalFileReader.ReadException ex) {
            ex.printStackTrace();
            // playUrl reports it as a playback error.
            throw new IllegalStateException(ex);
        }
        DataReader.Factory factory = new DataReader.Factory() {
            @Override
            public DataReader create() {
                return extractorInput;
            }
        };

        return new StreamSource(extractorInput.getUri(), factory, new ExtractorsProvider(), null, null);

    }


    public String getStreamUrl(Track currentTrack) {
        DownloadDatabase db = new DownloadDatabase(this);
        db.open();
        String offlineUrl;
        // An id of -111 marks a track found by URL rather than by id in the download table.
        if (currentTrack.getId() != -111) {
            offlineUrl = db.getPathById(currentTrack.getId());
        } else {
            offlineUrl = db.getPathByUrl(currentTrack.getUrl());
        }


        String url = null;
        if (offlineUrl != null) {
            url = offlineUrl;
        } else {

            url = currentTrack.getUrl();
            //anything that is not a direct link is taken as a SoundCloud track id
            if (
                    url.contains("archive.org") ||
                            url.contains("mediafire.com") ||
                            url.contains("google.com") ||
                            url.contains("dropbox.com") ||
                            url.contains("http://") ||
                            url.contains("https://")
                    ) {

            } else {
                url = "https://api.soundcloud.com/tracks/" + currentTrack.getUrl() + "/stream?client_id=" + AppPreferences.getApiPlayerSoundcloud(ExoPlayerService.this);
            }

        }
        db.close();
        return url;
    }
}
