// Stand-in for the streaming media engine that ExoPlayerService was written against (no registry serves it here):
// its utilities; getUserAgent names the app, its version and the Android release.
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PlayerUtil {
    public static String getUserAgent(Context ctx, String name) {
        String version;
        try {
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        // Unlike the engine's utility, this appends no library name or version.
        return name + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
