// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// the track selector; MediaPlayer picks the track itself.
package unnamed;

public class AudioTrackSelector {

    /**
     * The factory is dropped here, while the engine's selector uses it to build adaptive
     * selections.
     */
    public AudioTrackSelector(AdaptiveSelection.Factory factory) {
    }
}
