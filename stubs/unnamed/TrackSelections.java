// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// the track selections handed to PlayerCore.Listener; nothing here reads them.
package unnamed;

/**
 * This class holds no selections, unlike the engine's selection array.
 */
public class TrackSelections {
}
