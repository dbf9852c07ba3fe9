/*
 * Each test starts the app through Screens.start, switches screens by handing a menu item to the
 * activity's own menu handlers, and then reads FragmentGifts' topLayout, elements and packages
 * fields. Reveal order follows packages, and a touch is a bare ACTION_DOWN. The tests cover the
 * gift grid and the return to a fresh puzzle, the reveal order, the reset when the view is
 * rebuilt, and the intent each revealed gift starts.
 */
package com.lanlazo.findtheway;

import static com.lanlazo.findtheway.Screens.drawable;
import static com.lanlazo.findtheway.Screens.idle;
import static com.lanlazo.findtheway.Screens.screen;
import static com.lanlazo.findtheway.Screens.shown;
import static com.lanlazo.findtheway.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentGiftsTest {
    private MainActivity activity;

    /** Picks an item of the options menu that the activity makes. */
    private void choose(int menuItem) {
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill from the
        // activity's menu resource, so the real item ids can be found.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(menuItem));
        // The fragment replace is committed, not run at once, so the looper must idle before
        // screen() returns the new fragment.
        idle(30);
    }

    private FragmentGifts gifts() throws Exception {
        activity = start().get();
        choose(R.id.menu_gifts);
        return (FragmentGifts) screen(activity);
    }

    private static void touch(View gift) {
        // A single down event with zero times and coordinates is enough for these tests to count
        // as a touch.
        gift.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void theMenuSwitchesBetweenTheGiftsAndAFreshPuzzle() throws Exception {
        activity = start().get();
        Fragment firstHome = screen(activity);
        choose(R.id.menu_gifts);
        FragmentGifts gifts = (FragmentGifts) screen(activity);
        // The background must be this exact opaque colour drawable.
        assertEquals(0xFFA32C28, ((ColorDrawable) gifts.topLayout.getBackground()).getColor());
        assertEquals(20, gifts.topLayout.getChildCount());
        // Sets keep distinct values, so 20 gifts at 5 distinct x and 4 distinct y positions form a
        // 5 by 4 grid (5 × 4 = 20).
        Set<Integer> images = new HashSet<>(), closed = new HashSet<>(), columns = new HashSet<>(), rows = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            View gift = gifts.topLayout.getChildAt(i);
            images.add(shown(((ImageView) gift).getDrawable()));
            closed.add(drawable("gift_" + i));
            columns.add((int) gift.getX());
            rows.add((int) gift.getY());
        }
        // With 20 distinct names gift_0 to gift_19, set equality means each closed image appears
        // exactly once.
        assertEquals(closed, images);
        assertEquals(5, columns.size());
        assertEquals(4, rows.size());

        choose(R.id.menu_puzzle);
        FragmentHome home = (FragmentHome) screen(activity);
        // Choosing the puzzle again gives a new FragmentHome instance, not the first one.
        assertNotSame(firstHome, home);
        assertEquals(9, home.piecesLayout.getChildCount());
    }

    @Test
    public void aFirstTouchRevealsTheNextShuffledGiftOnce() throws Exception {
        FragmentGifts gifts = gifts();
        // These are the first two entries of the shuffled order that reveals follow.
        String first = gifts.packages[0], second = gifts.packages[1];
        ImageView gift = gifts.elements[0];

        touch(gift);
        assertEquals(drawable("gift_" + first), shown(gift.getDrawable()));
        assertEquals(first, gift.getTag());
        // A second touch on a revealed gift changes neither its tag nor its image.
        touch(gift);
        assertEquals(first, gift.getTag());
        assertEquals(drawable("gift_" + first), shown(gift.getDrawable()));

        touch(gifts.elements[1]);
        assertEquals(second, gifts.elements[1].getTag());
        // The two entries must differ, or the order check above could pass by chance.
        assertNotEquals(first, second);
    }

    @Test
    public void aViewMadeAgainAfterEveryRevealRevealsFromTheStart() throws Exception {
        FragmentGifts gifts = gifts();
        for (ImageView gift : gifts.elements) touch(gift);
        // commitNow runs the detach and attach at once, so the gift views are rebuilt before the
        // next touch.
        activity.getFragmentManager().beginTransaction().detach(gifts).commitNow();
        activity.getFragmentManager().beginTransaction().attach(gifts).commitNow();
        idle(30);
        touch(gifts.elements[0]);
        // After the rebuild, the first touch again takes packages[0], so the reveal count starts
        // over.
        assertEquals(gifts.packages[0], gifts.elements[0].getTag());
    }

    @Test
    public void aRevealedGiftOpensItsAppOrItsStorePage() throws Exception {
        FragmentGifts gifts = gifts();
        for (ImageView gift : gifts.elements) touch(gift);
        for (ImageView gift : gifts.elements) {
            gift.performClick();
            // Each call takes the next started intent, so every click is checked against its own
            // intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The gift tagged findtheway opens this app's MainActivity. The others open a market
            // details URI made from the com.lanlazo. prefix and the tag.
            if (gift.getTag().equals("findtheway")) {
                assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals("market://details?id=com.lanlazo." + gift.getTag(), started.getDataString());
            }
        }
    }
}
