// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// the buffering policy; MediaPlayer buffers on its own.
package unnamed;

/**
 * This class holds no buffering policy, whereas the engine's load control decides when to buffer.
 */
public class BufferControl {
}
