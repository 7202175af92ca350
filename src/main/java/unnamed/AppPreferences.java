/*
 * Reads and writes the app's settings in one private SharedPreferences file through static get/set
 * pairs, so callers need only a Context and no instance. Each setter opens an editor, puts a
 * single key and commits it, returning whether the write reached storage. Each getter reads the
 * same key and falls back to a fixed default when nothing was stored. A setter and its getter work
 * together only while they use the identical key string and value type.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps no state of its own; every value lives in the preferences file, so a value written by one
 * call is what any later getter in the app reads.
 */
public class AppPreferences{

    // Sets a boolean pref
    public static boolean setSaveLoadingMp3(Context ctx, boolean set) {
        // MODE_PRIVATE limits the file to this app, and every method here opens the file by this
        // same name, so renaming it in one place would hide values already saved.
        SharedPreferences.Editor preferences = ctx.getSharedPreferences("com.example.musicplayer",
                Context.MODE_PRIVATE).edit();
        preferences.putBoolean("save_LoadingMp3", set);
        // commit writes synchronously and blocks the calling thread until the disk write ends,
        // returning false if it failed.
        return preferences.commit();
    }
    public static boolean setShufflePlay(Context ctx, boolean set) {
        SharedPreferences.Editor preferences = ctx.getSharedPreferences("com.example.musicplayer",
                Context.MODE_PRIVATE).edit();
        preferences.putBoolean("is_shuffle_play", set);
        return preferences.commit();
    }
    public static boolean getShufflePlay(Context ctx)
    {
        SharedPreferences preferences = ctx.getSharedPreferences("com.example.musicplayer", Context.MODE_PRIVATE);
        // Returns false until setShufflePlay has stored a value.
        return preferences.getBoolean("is_shuffle_play", false);
    }

    /**
     * Stores an int rather than a flag, so more than two modes can be kept.
     */
    public static boolean setReplayingPlay(Context ctx, int set) {
        SharedPreferences.Editor preferences = ctx.getSharedPreferences("com.example.musicplayer",
                Context.MODE_PRIVATE).edit();
        preferences.putInt("is_replaying_play", set);
        return preferences.commit();
    }
    public static int getReplayingPlay(Context ctx)
    {
        SharedPreferences preferences = ctx.getSharedPreferences("com.example.musicplayer", Context.MODE_PRIVATE);
        // A missing value reads as 1, so storing 1 cannot be told apart from never storing
        // anything.
        return preferences.getInt("is_replaying_play", 1);
    }

    public static boolean setLastPlayedDate(Context ctx, int set) {
        SharedPreferences.Editor preferences = ctx.getSharedPreferences("com.example.musicplayer",
                Context.MODE_PRIVATE).edit();
        preferences.putInt("last_played_date", set);
        return preferences.commit();
    }

    public static int getLastPlayedDate(Context ctx)
    {
        SharedPreferences preferences = ctx.getSharedPreferences("com.example.musicplayer", Context.MODE_PRIVATE);
        // Yields 0 when no value has been stored yet.
        return preferences.getInt("last_played_date", 0);
    }

    public static boolean setTagFragment(Context ctx, int set) {
        SharedPreferences.Editor preferences = ctx.getSharedPreferences("com.example.musicplayer",
                Context.MODE_PRIVATE).edit();
        // Written as an int under its own key, separate from every other setting here.
        preferences.putInt("tag_fragment", set);
        return preferences.commit();
    }

    public static boolean setNumLaunch(Context ctx, int set) {
        SharedPreferences.Editor preferences = ctx.getSharedPreferences("com.example.musicplayer",
                Context.MODE_PRIVATE).edit();
        preferences.putInt("num_launch", set);
        return preferences.commit();
    }
    public static int getNumLaunch(Context ctx)
    {
        SharedPreferences preferences = ctx.getSharedPreferences("com.example.musicplayer", Context.MODE_PRIVATE);
        // Returns 0 before the first setNumLaunch call; for example, a caller that stores the read
        // value plus one would store 1 on the first launch.
        return preferences.getInt("num_launch", 0);
    }
    public static boolean setIs5Stars(Context ctx, boolean set) {
        SharedPreferences.Editor preferences = ctx.getSharedPreferences("com.example.musicplayer",
                Context.MODE_PRIVATE).edit();
        preferences.putBoolean("is_5_stars", set);
        return preferences.commit();
    }
    public static boolean getIs5Stars(Context ctx)
    {
        SharedPreferences preferences = ctx.getSharedPreferences("com.example.musicplayer", Context.MODE_PRIVATE);
        return preferences.getBoolean("is_5_stars", false);
    }


    public static boolean setApiPlayerSoundcloud(Context ctx, String set) {
        SharedPreferences.Editor preferences = ctx.getSharedPreferences("com.example.musicplayer",
                Context.MODE_PRIVATE).edit();
        preferences.putString("api_player_soundcloud", set);
        return preferences.commit();
    }
    public static String getApiPlayerSoundcloud(Context ctx)
    {
        SharedPreferences preferences = ctx.getSharedPreferences("com.example.musicplayer", Context.MODE_PRIVATE);
        // Returns null when no value was stored, so callers must check for null before using the
        // result.
        return preferences.getString("api_player_soundcloud", null);
    }

    public static boolean setNumberOfExistsDownload(Context ctx, int set)
    {
        SharedPreferences.Editor preferences = ctx.getSharedPreferences("com.example.musicplayer",
                Context.MODE_PRIVATE).edit();
        // This key string must match the one in getNumberOfExistsDownload exactly; if only one
        // copy changes, the getter falls back to 10.
        preferences.putInt("NeumberOfExistsDownload", set);
        return preferences.commit();
    }

    public static int getNumberOfExistsDownload(Context ctx)
    {
        SharedPreferences preferences = ctx.getSharedPreferences("com.example.musicplayer", Context.MODE_PRIVATE);
        // Falls back to 10 when nothing was stored.
        return preferences.getInt("NeumberOfExistsDownload", 10);
    }

    public static String getStartAppId(Context ctx)
    {
        SharedPreferences preferences = ctx.getSharedPreferences("com.example.musicplayer", Context.MODE_PRIVATE);
        // Returns null when the key is absent; no setter here writes it.
        return preferences.getString("StartAppID", null);
    }
    public static boolean getStartAppIdIsUse(Context ctx)
    {
        SharedPreferences preferences = ctx.getSharedPreferences("com.example.musicplayer", Context.MODE_PRIVATE);
        // Returns false when the key has never been stored.
        return preferences.getBoolean("StartAppID_IsUse", false);
    }

    public static boolean setShowMessageToApp(Context ctx, boolean set) {
        SharedPreferences.Editor preferences = ctx.getSharedPreferences("com.example.musicplayer",
                Context.MODE_PRIVATE).edit();
        preferences.putBoolean("showMessageToAPP", set);
        return preferences.commit();
    }

    public static boolean getShowMessageToApp(Context ctx)
    {
        SharedPreferences preferences = ctx.getSharedPreferences("com.example.musicplayer", Context.MODE_PRIVATE);
        // Returns false until setShowMessageToApp stores true.
        return preferences.getBoolean("showMessageToAPP", false);
    }
}
