/*
 * These tests start the app and check the declared landscape orientation, the puzzle's first
 * layout and the shared background music in MainActivity.backgroundSound.
 */
package com.lanlazo.findtheway;

import static com.lanlazo.findtheway.Screens.screen;
import static com.lanlazo.findtheway.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsThePuzzleWithLoopingMusic() throws Exception {
        MainActivity activity = start().get();
        // Flag 0 is enough here, because screenOrientation comes from the manifest entry.
        ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);

        FragmentHome home = (FragmentHome) screen(activity);
        // The first selector's parent holds five selectors.
        assertEquals(5, ((ViewGroup) home.selectors[0].getParent()).getChildCount());
        assertEquals(9, home.piecesLayout.getChildCount());
        assertTrue(MainActivity.backgroundSound.isPlaying());
        assertTrue(MainActivity.backgroundSound.isLooping());
    }

    @Test
    public void musicPausesWhileTheAppIsLeft() throws Exception {
        ActivityController<MainActivity> app = start();
        // MainActivity's onPause and onResume pause and restart the shared player, so its playing
        // state follows the activity.
        app.pause();
        assertFalse(MainActivity.backgroundSound.isPlaying());
        app.resume();
        assertTrue(MainActivity.backgroundSound.isPlaying());
    }
}
