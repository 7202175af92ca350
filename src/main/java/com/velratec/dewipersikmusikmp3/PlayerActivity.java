/*
 * Shows the title of ExoPlayerService's current track. The service stays bound from onCreate to
 * onDestroy. The title is refreshed both when the binding connects and on every resume, since the
 * first resume can come before the connection.
 */
package com.velratec.dewipersikmusikmp3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.velratec.dewipersikmusikmp3.service.ExoPlayerService;

/**
 * The launcher, and what the player notification opens: binds ExoPlayerService and shows the
 * current track's title.
 */
public class PlayerActivity extends Activity implements ServiceConnection {

    private ExoPlayerService service;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        title = findViewById(R.id.player_title);
        bindService(new Intent(this, ExoPlayerService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showTrack();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((ExoPlayerService.PlayerBinder) binder).getService();
        showTrack();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so showTrack does nothing until the service connects again.
        service = null;
    }

    private void showTrack() {
        // With no service or no current track, the previous text stays.
        if (service != null && service.getCurrentTrack() != null) {
            title.setText(service.getCurrentTrack().getTitle());
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }
}
