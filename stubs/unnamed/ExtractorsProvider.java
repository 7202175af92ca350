// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// the container parsers; MediaPlayer parses on its own.
package unnamed;

/**
 * This class supplies no parsers, whereas the engine's factory supplies container extractors.
 */
public class ExtractorsProvider {
}
