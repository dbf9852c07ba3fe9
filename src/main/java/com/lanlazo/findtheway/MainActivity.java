package com.lanlazo.findtheway;

import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Hosts one screen at a time: the puzzle (FragmentHome) or the gifts (FragmentGifts), chosen from
 * the options menu.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_puzzle) show(new FragmentHome());
        else if (item.getItemId() == R.id.menu_gifts) show(new FragmentGifts());
        else return super.onOptionsItemSelected(item);
        return true;
    }

    /** A new instance each time, with no back stack, so an old screen is never shown again. */
    private void show(Fragment screen) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, screen).commit();
    }
}
