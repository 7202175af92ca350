// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// the timeline handed to PlayerCore.Listener; nothing here reads it.
package unnamed;

/**
 * This class has no windows or periods, unlike the engine's timeline.
 */
public class MediaTimeline {
}
