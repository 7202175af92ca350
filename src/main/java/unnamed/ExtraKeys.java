/*
 * Holds one shared intent extra key, used to queue a track for download.
 */
package unnamed;

public class ExtraKeys {
    /** Intent key of the track to download; not "Data_Mp3_Track", which asks for a broadcast. */
    public static final String TRACK_EXTRA = "TRACK_EXTRA";
}
