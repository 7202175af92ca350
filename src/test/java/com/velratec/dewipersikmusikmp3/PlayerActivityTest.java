/*
 * Runs the launcher path end to end. A real ExoPlayerService instance plays a track, and its
 * binder is registered with the shadow application so PlayerActivity's bindService connects to
 * that instance. The test then checks the shown title and that onDestroy unbinds.
 */
package com.velratec.dewipersikmusikmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import com.velratec.dewipersikmusikmp3.service.ExoPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.Track;

/** Starts the app as its launcher does: PlayerActivity bound to ExoPlayerService. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void launcherBindsPlayerServiceAndShowsCurrentTitle() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(PlayerActivity.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        // Every data source gets a 60000 ms duration and a 10 ms preparation delay, so playTrack
        // can prepare without a real stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        ExoPlayerService service = Robolectric.buildService(ExoPlayerService.class).create().get();
        service.playTrack(new Track(1, "Dewi Song", "http://localhost/1.mp3"));
        // Maps the service component to this instance's binder, so the activity's connection
        // receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExoPlayerService.class), service.onBind(null));

        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        // The connection callback is posted to the main looper, so the title only appears after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = controller.get().findViewById(R.id.player_title);
        assertEquals("Dewi Song", title.getText().toString());
        System.out.println("PlayerActivity shows: " + title.getText());

        controller.destroy();
        // The activity is its own ServiceConnection, so finding it among the unbound connections
        // shows that onDestroy unbound it.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(controller.get()));
    }
}
