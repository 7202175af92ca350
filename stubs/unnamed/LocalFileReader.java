// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// the reader of a local file: open() checks that the file at the request's Uri can be read.
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public class LocalFileReader implements DataReader {
    private Uri uri;

    public void open(DataRequest request) throws ReadException {
        uri = request.uri;
        // The file is closed again at once and no bytes are read, while the engine's reader keeps
        // it open for reading.
        try (RandomAccessFile file = new RandomAccessFile(uri.getPath(), "r")) {
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }

    public Uri getUri() {
        return uri;
    }

    public static class ReadException extends IOException {
        public ReadException(IOException cause) {
            super(cause);
        }
    }
}
