/*
 * These tests drive FragmentHome's puzzle by clicking its selectors and pieces and then advancing
 * the clock with idle. Animations move one frame at a time, so the delays set how far a flip or a
 * finish sequence has gone. Each test then reads the fragment's fields: currentSelector,
 * piecesLayout, target, maps, terrain, correct, finalizeImg and soundEffect.
 */
package com.lanlazo.findtheway;

import static com.lanlazo.findtheway.Screens.drawable;
import static com.lanlazo.findtheway.Screens.home;
import static com.lanlazo.findtheway.Screens.idle;
import static com.lanlazo.findtheway.Screens.screen;
import static com.lanlazo.findtheway.Screens.shown;
import static com.lanlazo.findtheway.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {
    /** The board holds 9 pieces, each showing a different hidden image. */
    private static void assertHiddenBoard(FragmentHome home) {
        // Background ids come from shown(), which gives the resource each drawable was created
        // from.
        Set<Integer> images = new HashSet<>();
        for (int i = 0; i < home.piecesLayout.getChildCount(); i++) {
            images.add(shown(home.piecesLayout.getChildAt(i).getBackground()));
        }
        Set<Integer> hidden = new HashSet<>();
        for (int i = 0; i < 9; i++) hidden.add(drawable("piece_hidden_" + i));
        assertEquals(hidden, images);
    }

    @Test
    public void choosingASelectorMakesItCurrentAndDealsANewBoard() throws Exception {
        FragmentHome home = home();
        // The next of the five selectors, wrapping around: for example, previous 4 gives (4 + 1) %
        // 5 = 0.
        int previous = home.currentSelector, chosen = (previous + 1) % 5;
        View oldPiece = home.piecesLayout.getChildAt(0);

        home.selectors[chosen].performClick();
        idle(600);
        assertEquals(chosen, home.currentSelector);
        // The chosen selector grows to full scale and alpha, and the previous one shrinks to half
        // scale.
        assertEquals(1f, home.selectors[chosen].getScaleX(), 0.01f);
        assertEquals(1f, home.selectors[chosen].getAlpha(), 0.01f);
        assertEquals(0.5f, home.selectors[previous].getScaleY(), 0.01f);
        assertEquals(drawable("target_" + chosen + "_off"), shown(home.target.getDrawable()));
        // A different view at position 0 shows that the board was dealt again.
        assertNotEquals(oldPiece, home.piecesLayout.getChildAt(0));
        assertHiddenBoard(home);

        View piece = home.piecesLayout.getChildAt(0);
        // Clicking the current selector again keeps the same piece views, so the board is not
        // dealt again.
        home.selectors[chosen].performClick();
        idle(600);
        assertSame(piece, home.piecesLayout.getChildAt(0));
        assertEquals(1f, home.selectors[chosen].getScaleX(), 0.01f);
    }

    @Test
    public void aTappedPieceTurnsOnceAndAloneToItsRouteImage() throws Exception {
        FragmentHome home = home();
        // The tap on piece 5 comes while piece 4 is still turning, so it is ignored.
        View piece = home.piecesLayout.getChildAt(4), other = home.piecesLayout.getChildAt(5);
        int otherImage = shown(other.getBackground());

        piece.performClick();
        other.performClick();
        idle(300);
        // The route image is named from the current selector's map entry for cell 4 and the
        // terrain.
        String route = "piece_" + home.maps[home.currentSelector][4] + "_" + home.terrain;
        assertEquals(drawable(route), shown(piece.getBackground()));
        idle(300);
        // The count rises only once the turn ends, somewhere after 300 ms and by 600 ms.
        assertEquals(1, home.correct);

        // Tapping a piece that has already turned does not count it again.
        piece.performClick();
        idle(600);
        assertEquals(1, home.correct);
        assertEquals(otherImage, shown(other.getBackground()));
    }

    @Test
    public void aSelectorChosenMidFlipStartsItsBoardWithNothingCounted() throws Exception {
        FragmentHome home = home();
        // Here the selector changes 100 ms into the flip, and the flip that was cut short must not
        // add to the new board's count.
        home.piecesLayout.getChildAt(0).performClick();
        idle(100);
        home.selectors[(home.currentSelector + 1) % 5].performClick();
        idle(600);
        assertEquals(0, home.correct);
    }

    @Test
    public void aFinishedRouteLightsTheTargetThenMovesToTheNextSelector() throws Exception {
        FragmentHome home = home();
        home.selectors[4].performClick();
        idle(600);
        // Nine taps, each given 600 ms to finish, complete selector 4's route.
        for (int i = 0; i < 9; i++) {
            home.piecesLayout.getChildAt(i).performClick();
            idle(600);
        }
        assertEquals(drawable("target_4"), shown(home.target.getDrawable()));
        assertEquals(drawable("selector_4"), shown(home.finalizeImg.getDrawable()));

        // After 4000 ms the finish image is inside the screen's horizontal range, and selector
        // clicks are ignored meanwhile.
        idle(4000);
        assertTrue(home.finalizeImg.getX() > -home.screenWidth && home.finalizeImg.getX() < home.screenWidth);
        home.selectors[2].performClick();
        assertEquals(4, home.currentSelector);

        // The finish then moves on to (4 + 1) % 5 = 0, with the count reset and the board hidden
        // again.
        idle(6000);
        assertEquals(0, home.currentSelector);
        assertEquals(0, home.correct);
        assertHiddenBoard(home);
    }

    @Test
    public void leavingDropsTheBackgroundAndEffectAndComingBackRestoresTheBackground() throws Exception {
        ActivityController<MainActivity> app = start();
        idle(600);
        FragmentHome home = (FragmentHome) screen(app.get());
        home.piecesLayout.getChildAt(0).performClick();
        // The tap creates the sound effect player that leaving must release.
        MediaPlayer effect = home.soundEffect;
        assertNotNull(effect);

        app.pause().stop();
        assertNull(home.topLayout.getBackground());
        assertNull(home.soundEffect);
        // After stop, the effect player is released: it is in the END state and the field is
        // cleared.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(effect).getState());

        app.restart().start().resume();
        assertEquals(drawable("ftw_background"), shown(home.topLayout.getBackground()));
    }
}
