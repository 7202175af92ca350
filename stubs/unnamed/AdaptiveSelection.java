// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// adaptive track selection; nothing here reads it.
package unnamed;

public class AdaptiveSelection {

    public static class Factory {
        /**
         * The tracker is ignored here, while the engine's adaptive factory uses it to decide which
         * quality to select.
         */
        public Factory(BandwidthTracker bandwidthTracker) {
        }
    }
}
