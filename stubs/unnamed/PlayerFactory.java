// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// the player factory; the player hands playback on to android.media.MediaPlayer.
package unnamed;

import android.content.Context;

public class PlayerFactory {
    public static StreamPlayer create(Context ctx, AudioTrackSelector trackSelector, BufferControl bufferControl) {
        // The track selector and buffer control are ignored here, while the engine's factory
        // builds its player around them.
        return new StreamPlayer();
    }
}
