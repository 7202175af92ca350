// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// a media source; it keeps the Uri that StreamPlayer hands to MediaPlayer.
package unnamed;

import android.net.Uri;
import android.os.Handler;

public class StreamSource implements PlayableSource {
    private final Uri uri;

    public StreamSource(Uri uri, Object readerFactory, ExtractorsProvider extractors, Handler eventHandler,
            Object eventListener) {
        // Only the Uri is kept; the engine's source loads and reports events through the other
        // arguments.
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
