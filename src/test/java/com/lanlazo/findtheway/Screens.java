package com.lanlazo.findtheway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as a device would and reads its screens, for the tests. */
final class Screens {
    static ActivityController<MainActivity> start() throws Exception {
        // MediaPlayer.create finds only the sounds that are registered here.
        for (Field sound : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.lanlazo.findtheway/" + sound.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // A new process holds no music yet.
        MainActivity.backgroundSound = null;
        // Frames then come only as the clock moves, so a long animation cannot run out at once.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle(30);
        return app;
    }

    /** Lets the app run for a while, a frame at a time as on a device. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < millis; t += 15) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
    }

    static Fragment screen(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static FragmentHome home() throws Exception {
        FragmentHome home = (FragmentHome) screen(start().get());
        idle(600);
        return home;
    }

    static int drawable(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "drawable", "com.lanlazo.findtheway");
    }

    /** The drawable resource that a view's image was made from. */
    static int shown(Drawable image) {
        return shadowOf(image).getCreatedFromResId();
    }
}
