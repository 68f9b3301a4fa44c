/*
 * Shows a single Play button under MediaManager's title and plays MediaManager's url through one
 * MediaPlayer that lives as long as the activity.
 */
package com.wellaren.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ca.imm.guide.arrima.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ExceptionLogger;
import com.wellaren.manager.MediaManager;

import java.io.IOException;

/**
 * Plays the media of the media manager: at once when auto-play is set, else on its Play button.
 */
public final class MediaPlayerActivity extends AppCompatActivity {
    /**
     * One player serves every play: each play resets it, and onDestroy releases it.
     */
    private final MediaPlayer player = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MediaManager media = ((ApplicationContext) getApplicationContext()).mediaManager;
        setTitle(media.title);
        Button play = new Button(this);
        play.setText(R.string.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(media.url);
            }
        });
        setContentView(play);
        if (media.autoPlay) {
            play(media.url);
        }
    }

    private void play(String url) {
        try {
            // setDataSource is only allowed in the idle state, so reset is needed before a second
            // tap can load again.
            player.reset();
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer prepared) {
                    prepared.start();
                }
            });
            // Prepares off the main thread; the listener starts playback once the player is ready.
            player.prepareAsync();
        } catch (IOException | RuntimeException ex) {
            ExceptionLogger.log(ex);
        }
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
