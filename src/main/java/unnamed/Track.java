/*
 * Carries a track's id, title and stream URL, fixed at construction, plus a local file path that
 * stays null until setPath is called.
 */
package unnamed;

import java.io.Serializable;

/**
 * A track travels in intent extras and lists, so it is Serializable. It keeps identity equality:
 * the services remove tracks from their lists as they are.
 */
public class Track implements Serializable {

    private final int id;
    private final String title;
    private final String url;
    /**
     * The only mutable field. TrackDatabase.find fills it from the path column, and add stores it
     * as it is, null included.
     */
    private String path;

    public Track(int id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
