// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// a source that StreamPlayer.prepare accepts.
package unnamed;

import android.net.Uri;

/**
 * Only a Uri is exposed; the engine's source instead loads media periods for the player.
 */
public interface PlayableSource {
    Uri getUri();
}
