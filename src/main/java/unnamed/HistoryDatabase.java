/*
 * Stores played tracks in history.db. After open, findById returns the first row with that id, or
 * null.
 */
package unnamed;

import android.content.Context;

/** The tracks that have been played. */
public class HistoryDatabase extends TrackDatabase {

    public HistoryDatabase(Context ctx) {
        super(ctx, "history.db");
    }

    public Track findById(int id) {
        return find("id", String.valueOf(id));
    }
}
