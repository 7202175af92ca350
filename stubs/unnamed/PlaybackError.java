// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// the error that PlayerCore.Listener.onPlayerError receives.
package unnamed;

public class PlaybackError extends Exception {
    /**
     * This error carries only a message, whereas the engine's error also gives its type.
     */
    public PlaybackError(String message) {
        super(message);
    }
}
