/*
 * Looks up rows of downloads.db by id or URL. open must be called first. A missing row gives false
 * or null, and among duplicate rows the first one found wins.
 */
package unnamed;

import android.content.Context;

/** The downloaded tracks and the files they were saved to. */
public class DownloadDatabase extends TrackDatabase {

    public DownloadDatabase(Context ctx) {
        super(ctx, "downloads.db");
    }

    public boolean hasTrack(int id) {
        return find("id", String.valueOf(id)) != null;
    }

    public String getPathById(int id) {
        return pathOf(find("id", String.valueOf(id)));
    }

    public String getPathByUrl(String url) {
        return pathOf(find("url", url));
    }

    private static String pathOf(Track track) {
        return track == null ? null : track.getPath();
    }
}
