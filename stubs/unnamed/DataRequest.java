// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// a request for the data at a Uri.
package unnamed;

import android.net.Uri;

/**
 * Only the Uri is carried; the engine's request also gives a position, a length and flags.
 */
public class DataRequest {
    public final Uri uri;

    public DataRequest(Uri uri) {
        this.uri = uri;
    }
}
