// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// the HTTP data source factory; MediaPlayer fetches the stream itself.
package unnamed;

public class StreamReaderFactory {

    /**
     * Keeps none of its arguments and makes no readers, unlike the engine's factory.
     */
    public StreamReaderFactory(android.content.Context ctx, String userAgent, BandwidthTracker bandwidthTracker) {
    }
}
