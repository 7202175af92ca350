// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// the player. It hands playback on to android.media.MediaPlayer and tells its listeners
// the states the service reads: 2 while preparing, 3 when ready, 4 at the end, and errors.
package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;

public class StreamPlayer implements PlayerCore, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final int IDLE = 1, PREPARING = 2, READY = 3, ENDED = 4;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = IDLE;
    private boolean released;

    StreamPlayer() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare(PlayableSource source) {
        try {
            mediaPlayer.setDataSource(source.getUri().toString());
            mediaPlayer.prepareAsync();
            setState(PREPARING);
        } catch (IOException e) {
            // Reported later, as an engine reports a source it cannot load.
            handler.post(() -> onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        }
    }

    /** Listeners hear every change, with the current state; playing again after the end is READY. */
    public void setPlayWhenReady(boolean playWhenReady) {
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        if (canSeek()) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (playWhenReady && state == ENDED) {
            setState(READY);
        } else if (changed) {
            setState(state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        return canSeek() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Gives 0 while the duration is unknown, where the engine's player gives its unset-time
     * constant.
     */
    public long getDuration() {
        return canSeek() ? mediaPlayer.getDuration() : 0;
    }

    /** Ignored while the MediaPlayer cannot seek: before it is prepared and after stop. */
    public void seekTo(long positionMs) {
        // The engine's player instead keeps a seek made before preparing and applies it once
        // ready.
        if (canSeek()) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public void stop() {
        if (canSeek()) {
            mediaPlayer.stop();
        }
        // Listeners are not told of this return to idle, though the engine's player reports the
        // idle state to them.
        state = IDLE;
    }

    public void release() {
        if (!released) {
            released = true;
            handler.removeCallbacksAndMessages(null);
            mediaPlayer.release();
        }
    }

    private boolean canSeek() {
        return state == READY || state == ENDED;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = READY;
        for (Listener listener : listeners) {
            listener.onTimelineChanged(new MediaTimeline(), null);
        }
        if (playWhenReady) {
            mediaPlayer.start();
        }
        setState(READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = IDLE;
        PlaybackError error = new PlaybackError("MediaPlayer error " + what + ", " + extra);
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
        return true;
    }

    private void setState(int state) {
        this.state = state;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
