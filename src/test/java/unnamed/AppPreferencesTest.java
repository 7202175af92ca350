/*
 * Runs under Robolectric and checks AppPreferences through its static getters and setters against
 * one application context. The first test reads every getter before anything is stored and expects
 * its default. The second test stores a non-default value through each setter, expects each setter
 * to return true, and reads the values back. Three of those values are read straight from the
 * preferences file by key instead of through a getter. The defaults test depends on Robolectric
 * giving each test a fresh application, so values written by the other test never carry over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    /**
     * JUnit builds a new instance of the class for each test, so this field holds the application
     * of the run that is in progress.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void gettersGiveDefaultsBeforeAnythingIsStored() {
        assertFalse(AppPreferences.getShufflePlay(ctx));
        // Not every default is zero or false: replay mode starts at 1, the download count at 10,
        // and the two string settings start as null.
        assertEquals(1, AppPreferences.getReplayingPlay(ctx));
        assertEquals(0, AppPreferences.getLastPlayedDate(ctx));
        assertEquals(0, AppPreferences.getNumLaunch(ctx));
        assertFalse(AppPreferences.getIs5Stars(ctx));
        assertNull(AppPreferences.getApiPlayerSoundcloud(ctx));
        assertEquals(10, AppPreferences.getNumberOfExistsDownload(ctx));
        assertNull(AppPreferences.getStartAppId(ctx));
        assertFalse(AppPreferences.getStartAppIdIsUse(ctx));
        assertFalse(AppPreferences.getShowMessageToApp(ctx));
    }

    @Test
    public void settersStoreUnderTheirKeysAndGettersReadThemBack() {
        // Every value stored here differs from its default, so a getter that ignored the stored
        // value and returned the default would fail below.
        assertTrue(AppPreferences.setSaveLoadingMp3(ctx, true));
        assertTrue(AppPreferences.setShufflePlay(ctx, true));
        assertTrue(AppPreferences.setReplayingPlay(ctx, 2));
        assertTrue(AppPreferences.setLastPlayedDate(ctx, 20261216));
        assertTrue(AppPreferences.setTagFragment(ctx, 4));
        assertTrue(AppPreferences.setNumLaunch(ctx, 3));
        assertTrue(AppPreferences.setIs5Stars(ctx, true));
        assertTrue(AppPreferences.setApiPlayerSoundcloud(ctx, "client"));
        assertTrue(AppPreferences.setNumberOfExistsDownload(ctx, 25));
        assertTrue(AppPreferences.setShowMessageToApp(ctx, true));

        // Opening the file by name fixes both the store name and the exact key spellings, such as
        // "NeumberOfExistsDownload", so renaming a key breaks this test as well as access to data
        // stored earlier.
        SharedPreferences file = ctx.getSharedPreferences("com.example.musicplayer", Context.MODE_PRIVATE);
        assertTrue(file.getBoolean("save_LoadingMp3", false));
        assertEquals(4, file.getInt("tag_fragment", 0));
        // The same value is also checked through the getter below, which shows that the setter and
        // getter use the same key.
        assertEquals(25, file.getInt("NeumberOfExistsDownload", 0));
        assertTrue(AppPreferences.getShufflePlay(ctx));
        assertEquals(2, AppPreferences.getReplayingPlay(ctx));
        assertEquals(20261216, AppPreferences.getLastPlayedDate(ctx));
        assertEquals(3, AppPreferences.getNumLaunch(ctx));
        assertTrue(AppPreferences.getIs5Stars(ctx));
        assertEquals("client", AppPreferences.getApiPlayerSoundcloud(ctx));
        assertEquals(25, AppPreferences.getNumberOfExistsDownload(ctx));
        assertTrue(AppPreferences.getShowMessageToApp(ctx));
    }
}
