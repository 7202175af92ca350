// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// the player interface and the listener that hears its states
// (2 preparing, 3 ready, 4 ended) and errors.
package unnamed;

/**
 * This interface declares no player methods, unlike the engine's player interface.
 */
public interface PlayerCore {
    interface Listener {
        void onTimelineChanged(MediaTimeline timeline, Object manifest);

        void onTracksChanged(TrackGroups trackGroups, TrackSelections trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlaybackParametersChanged(PlaybackSettings playbackParameters);

        void onPlaybackEvent(int event);

        void onPlaybackUpdate();

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(PlaybackError error);
    }
}
