// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// the bandwidth meter; nothing here reads its values.
package unnamed;

/**
 * This class measures nothing, whereas the engine's meter estimates bandwidth from transfers.
 */
public class BandwidthTracker {
}
