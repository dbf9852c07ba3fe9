package com.lanlazo.findtheway;

import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;

/**
 * Hosts one screen at a time in the content area, the puzzle (FragmentHome) at the start.
 */
public class MainActivity extends Activity {
    /** The looping music, created and replaced by FragmentHome. */
    static MediaPlayer backgroundSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) show(new FragmentHome());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (backgroundSound != null) backgroundSound.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (backgroundSound != null) backgroundSound.start();
    }

    /** A new instance each time, with no back stack, so an old screen is never shown again. */
    private void show(Fragment screen) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, screen).commit();
    }
}
