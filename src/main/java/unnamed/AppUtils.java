/*
 * Static helpers that check whether a network is connected and make a folder on external storage.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class AppUtils {

    public static boolean isConnected(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return network != null && network.isConnected();
    }

    /** Makes the folder under external storage; true when it exists afterwards. */
    public static boolean createFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs also returns false for a folder that already exists, so the result is checked
        // with isDirectory instead.
        folder.mkdirs();
        return folder.isDirectory();
    }
}
