/*
 * Decodes the launcher icon resource into a new Bitmap on every call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velratec.dewipersikmusikmp3.R;

public class ArtworkUtils {

    public static Bitmap getDefaultArtwork(Context ctx) {
        return BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
    }
}
