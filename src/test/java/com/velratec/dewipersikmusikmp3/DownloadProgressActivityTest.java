/*
 * Checks the round trip between DownloadProgressActivity and AudioDownloadService. Robolectric
 * records startService calls instead of running them, so the test hands each recorded intent to
 * the service itself. It then idles the main looper to deliver the service's broadcasts to the
 * activity's receiver.
 */
package com.velratec.dewipersikmusikmp3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.velratec.dewipersikmusikmp3.service.AudioDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.ExtraKeys;
import unnamed.Track;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressActivityTest {

    @Test
    public void listsPendingTracksAndCancelsChosenOne() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AudioDownloadService> controller = Robolectric.buildService(AudioDownloadService.class).create();
        AudioDownloadService service = controller.get();
        // Offline, the worker fetches nothing, so both tracks stay pending.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        service.onStartCommand(new Intent().putExtra(ExtraKeys.TRACK_EXTRA, new Track(1, "First", "http://localhost/1.mp3")), 0, 1);
        service.onStartCommand(new Intent().putExtra(ExtraKeys.TRACK_EXTRA, new Track(2, "Second", "http://localhost/2.mp3")), 0, 2);

        ListView list = Robolectric.buildActivity(DownloadProgressActivity.class).setup().get().getListView();
        // This is the intent the activity's onResume sent to ask for the pending list.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        assertEquals("First", list.getItemAtPosition(0));
        // First is plain while Second carries "0 %", so the last percent broadcast named Second's
        // URL.
        assertEquals("Second 0 %", list.getItemAtPosition(1));

        // Clicks row 0, which makes the activity send a cancel intent for the first track.
        list.performItemClick(null, 0, 0);
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(0, cancel.getIntExtra("STOP_ID_KEY", -1));
        service.onStartCommand(cancel, 0, 4);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the cancelled track leaves the list, and the remaining row keeps its percent text.
        assertEquals(1, list.getCount());
        assertEquals("Second 0 %", list.getItemAtPosition(0));
        controller.destroy();
    }
}
