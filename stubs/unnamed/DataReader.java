// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// a reader of media data, made by its Factory.
package unnamed;

/**
 * This interface declares none of the open, read and close methods of the engine's data source.
 */
public interface DataReader {
    interface Factory {
        DataReader create();
    }
}
