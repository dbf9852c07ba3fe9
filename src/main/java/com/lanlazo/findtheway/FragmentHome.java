/*
 * Runs a tile-flipping picture game: a column of five selectors on the left, a square grid of
 * face-down pieces in the middle and a target image on the right, all sized from the measured
 * layout. Picking a selector deals a fresh board. Tapping a piece flips it to show the tile for
 * that selector's map and a randomly drawn terrain. Once every piece is turned, the finish
 * sequence plays and then picks the next selector in turn. A single MediaPlayer field holds the
 * current effect and is released before each new sound, while the looping music lives in
 * MainActivity's static backgroundSound.
 */
package com.lanlazo.findtheway;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Random;

public class FragmentHome extends Fragment {
    private static final String LOG_TAG = "DevLog";
    Resources resources;
    Context context;
    RelativeLayout topLayout;
    /**
     * Width of each side strip left over once a height-by-height square is taken from the middle.
     */
    int screenWidth, screenHeight, sidezoneW;
    Random rand;
    boolean resInitialized = false, firstRun = true;
    ImageView[] selectors = new ImageView[5];
    boolean selectorTouchBlock = false;
    /**
     * At most one effect player is held at a time; every place that plays a sound releases this
     * one first.
     */
    MediaPlayer soundEffect = null;
    /**
     * One row per selector, with nine entries each, one per piece of the three-by-three board and
     * indexed by the piece's tag. Each value picks the tile drawable "piece_<value>_<terrain>".
     */
    int[][] maps = {{5, 4, 0, 1, 3, 5, 3, 0, 2}, {0, 5, 4, 4, 2, 1, 3, 0, 2}, {6, 4, 0, 5, 3, 5, 3, 0, 2}, {4, 5, 6, 1, 1, 4, 2, 3, 2}, {4, 0, 0, 3, 0, 5, 0, 0, 2}};
    boolean pieceTouchBlock = false;
    /**
     * Side length of the board in pieces. The maps rows and hiddens each hold nine entries, so
     * level * level has to stay within nine.
     */
    int level = 3, terrain;
    /**
     * Face-down image numbers, reshuffled by mixHiddens() on every deal so each piece gets a
     * different one.
     */
    int[] hiddens = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    RelativeLayout piecesLayout;
    /**
     * previousSelector is -1 while nothing has been chosen yet; correct counts the pieces whose
     * flip has finished on the current board.
     */
    int previousSelector = -1, currentSelector = 0, correct;
    String thisPackageName;
    View currentPiece;
    ImageView target, finalizeImg;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.empty_layout, container, false);
        topLayout = view.findViewById(R.id.cleanLayoutTop);
        topLayout.post(new Runnable() {
            @Override
            public void run() {
                initialize();
            }
        });
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        // The first resume is skipped because the posted initialize() already calls
        // initResources().
        if (!firstRun) initResources();
        firstRun = false;
    }

    public void onStop() {
        super.onStop();
        if (resInitialized) freeResources();
    }

    /**
     * Clears the background drawable and releases the effect player; the background music in
     * MainActivity is left as it is.
     */
    public void freeResources() {
        topLayout.setBackgroundDrawable(null);

        if (soundEffect != null) {
            soundEffect.release();
            soundEffect = null;
        }
        resInitialized = false;
    }

    public void initResources() {
        topLayout.setBackgroundResource(R.drawable.ftw_background);
        resInitialized = true;
    }

    public void initialize() {
        rand = new Random();
        context = getActivity();
        resources = getResources();
        thisPackageName = context.getPackageName();

        // A player left from an earlier creation of this view is stopped and released, so only one
        // music loop runs.
        if (MainActivity.backgroundSound != null) {
            if (MainActivity.backgroundSound.isPlaying())
                MainActivity.backgroundSound.stop();
            MainActivity.backgroundSound.release();
            MainActivity.backgroundSound = null;
        }

        // MediaPlayer.create returns null when the player can't be created, hence the null check
        // before starting.
        MainActivity.backgroundSound = MediaPlayer.create(context, getResources().getIdentifier("background_sound", "raw", thisPackageName));
        if (MainActivity.backgroundSound != null) {
            MainActivity.backgroundSound.setLooping(true);
            MainActivity.backgroundSound.start();
        }

        screenWidth = topLayout.getWidth();
        screenHeight = topLayout.getHeight();
        // For example, 1280 by 720 gives (1280 - 720) / 2 = 280-pixel strips on each side.
        sidezoneW = (screenWidth - screenHeight) / 2;

        LinearLayout selectorsLayout = new LinearLayout(context);
        selectorsLayout.setOrientation(LinearLayout.VERTICAL);
        selectorsLayout.setLayoutParams(new RelativeLayout.LayoutParams(sidezoneW, RelativeLayout.LayoutParams.MATCH_PARENT));
        selectorsLayout.setX(0);
        topLayout.addView(selectorsLayout);

        // Zero height with weight 1 splits the column's height equally among the five selectors.
        LinearLayout.LayoutParams selectorsLP = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        for (int i = 0; i < selectors.length; i++) {
            selectors[i] = new ImageView(context);
            selectors[i].setLayoutParams(selectorsLP);
            selectors[i].setImageResource(resources.getIdentifier("selector_" + i, "drawable", thisPackageName));
            // The index stored here is read back by selectorClicked() to choose the map row and
            // the sound and image names.
            selectors[i].setTag(i);
            // Selectors start half-size and dim; selectorClicked() animates the chosen one up to
            // full size and opacity.
            selectors[i].setScaleX(0.5f);
            selectors[i].setScaleY(0.5f);
            selectors[i].setAlpha(0.5f);
            // Turns off the system click sound, so only the game's own sounds play.
            selectors[i].setSoundEffectsEnabled(false);

            selectorsLayout.addView(selectors[i]);

            selectors[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectorClicked((ImageView) v);
                }
            });
        }

        // Full-size container for the pieces, emptied and refilled by each setup().
        piecesLayout = new RelativeLayout(context);
        piecesLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        topLayout.addView(piecesLayout);

        // Child order sets drawing order: finalizeImg, added after the pieces, passes over them,
        // and target is drawn above both. finalizeImg waits one full screen width off the left
        // edge.
        finalizeImg = new ImageView(context);
        finalizeImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        finalizeImg.setX(-screenWidth);
        topLayout.addView(finalizeImg);

        target = new ImageView(context);
        target.setLayoutParams(new RelativeLayout.LayoutParams(sidezoneW, RelativeLayout.LayoutParams.MATCH_PARENT));
        target.setX(screenWidth - sidezoneW);
        topLayout.addView(target);

        initResources();

        // A random first selector. It always passes the check in selectorClicked() because
        // previousSelector is set back to -1 here, also when the view is made again.
        previousSelector = -1;
        // Picks a random starting selector.
        selectorClicked(selectors[rand.nextInt(selectors.length)]);
    }

    /**
     * Deals a new board: reshuffles the face-down images, draws a terrain from 0 to 4, and
     * replaces every piece in piecesLayout.
     */
    public void setup() {
        mixHiddens();

        // correct restarts at zero so the finish check counts only this board's flips.
        selectorTouchBlock = false;
        correct = 0;

        // For example, a height of 720 at level 3 gives 240-pixel pieces and nine of them.
        int hiddenInc = 0, pieceSide = screenHeight / level, noofpieces = level * level, offsetX;
        terrain = rand.nextInt(5);

        piecesLayout.removeAllViews();

        RelativeLayout.LayoutParams pieceLP = new RelativeLayout.LayoutParams(pieceSide, pieceSide);
        View piece;
        // posY starts one row above the top so that the row-start branch at i = 0 brings it to 0.
        // Tracing with side 240: i = 0 → (0, 0), i = 1 → (240, 0), i = 2 → (480, 0), i = 3 → (0,
        // 240).
        int posY = -pieceSide, posX = 0, limit = level;

        // Centres the grid horizontally; with 1280 by 720 this is (1280 - 720) / 2 = 280, the same
        // as sidezoneW.
        offsetX = (screenWidth - limit * pieceSide) / 2;

        for (int i = 0; i < noofpieces; i++) {
            piece = new View(context);
            piece.setLayoutParams(pieceLP);
            // Drawing each piece at 95% leaves a small gap between neighbours.
            piece.setScaleY(0.95f);
            piece.setScaleX(0.95f);

            posX += pieceSide;
            if (i % limit == 0) {
                posY += pieceSide;
                posX = 0;
            }

            piece.setY(posY);
            piece.setX(posX + offsetX);

            // The tag is the piece's position in reading order, used as the column index into
            // maps.
            piece.setTag(i);

            piece.setBackgroundResource(resources.getIdentifier("piece_hidden_" + hiddens[hiddenInc], "drawable", thisPackageName));
            hiddenInc++;

            piece.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one piece flips at a time; the flag is cleared when the second half of
                    // the flip ends.
                    if (!pieceTouchBlock) {
                        pieceTouchBlock = true;

                        currentPiece = v;
                        // Removing the listener means each piece can be flipped only once.
                        v.setOnClickListener(null);

                        if (soundEffect != null) {
                            soundEffect.release();
                            soundEffect = null;
                        }

                        soundEffect = MediaPlayer.create(context, resources.getIdentifier("open_" + rand.nextInt(2), "raw", thisPackageName));
                        if (soundEffect != null) soundEffect.start();

                        // The first half turns the piece edge-on. The face is swapped when that
                        // half ends, and the second half, delayed by 250 ms, turns it back, so the
                        // swap happens while the piece is invisible.
                        ObjectAnimator flip1 = ObjectAnimator.ofFloat(v, "rotationX", 0, 90);
                        flip1.setDuration(250);
                        flip1.start();
                        flip1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // The tile comes from currentSelector's map row and the tapped
                                // piece's tag. For example, selector 1, tag 2 and terrain 3 give
                                // maps[1][2] = 4, so "piece_4_3".
                                currentPiece.setBackgroundResource(resources.getIdentifier("piece_" + maps[currentSelector][Integer.parseInt(currentPiece.getTag().toString())] + "_" + terrain, "drawable", thisPackageName));
                            }
                        });

                        ObjectAnimator flip2 = ObjectAnimator.ofFloat(v, "rotationX", 90, 0);
                        flip2.setDuration(250);
                        flip2.setStartDelay(250);
                        flip2.start();
                        flip2.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                pieceTouchBlock = false;
                                // A piece is counted only when its second half finishes, and only
                                // if a selector chosen mid-flip has not dealt a new board since.
                                if (v.getParent() == piecesLayout) correct++;

                                // With level 3, the ninth finished flip starts the finish
                                // sequence.
                                if (correct == level * level)
                                    finalized();
                            }
                        });
                    }
                }
            });

            piece.setSoundEffectsEnabled(false);

            piecesLayout.addView(piece);
        }
    }

    /**
     * Plays the selector's finish sound and shows its target image, then slides finalizeImg from
     * off the left edge to off the right edge over 10 seconds. After that it moves on to the next
     * selector.
     */
    public void finalized() {
        if (soundEffect != null) {
            soundEffect.release();
            soundEffect = null;
        }

        soundEffect = MediaPlayer.create(context, resources.getIdentifier("finalized_" + currentSelector, "raw", thisPackageName));
        if (soundEffect != null) soundEffect.start();

        // Selector taps are ignored for the whole 10-second slide.
        selectorTouchBlock = true;

        target.setImageResource(resources.getIdentifier("target_" + currentSelector, "drawable", thisPackageName));
        finalizeImg.setImageResource(resources.getIdentifier("selector_" + currentSelector, "drawable", thisPackageName));

        ObjectAnimator showFinalizedImg = ObjectAnimator.ofFloat(finalizeImg, "x", -screenWidth, screenWidth);
        showFinalizedImg.setDuration(10000);
        showFinalizedImg.start();
        showFinalizedImg.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                int nextSelector = currentSelector + 1;
                // Wraps around, so selector 4 is followed by 0.
                if (nextSelector == selectors.length) nextSelector = 0;

                // The block must be cleared before the call, or selectorClicked() would reject it.
                // nextSelector always differs from previousSelector, so the other check passes
                // too.
                selectorTouchBlock = false;
                selectorClicked(selectors[nextSelector]);
            }
        });
    }

    /**
     * Ignores a tap on the selector already in play and any tap while selectorTouchBlock is set.
     * Otherwise it switches currentSelector, plays a change sound, animates both selectors and the
     * target, and deals a new board through setup().
     */
    public void selectorClicked(ImageView v) {
        int clickedSelector = Integer.parseInt(v.getTag().toString());

        if (clickedSelector != previousSelector && !selectorTouchBlock) {
            currentSelector = clickedSelector;
            selectorTouchBlock = true;

            if (soundEffect != null) {
                soundEffect.release();
                soundEffect = null;
            }

            soundEffect = MediaPlayer.create(context, resources.getIdentifier("change_" + rand.nextInt(2), "raw", thisPackageName));
            if (soundEffect != null) soundEffect.start();

            ObjectAnimator hideShowTarget = ObjectAnimator.ofFloat(target, "x", screenWidth - sidezoneW, screenWidth);
            hideShowTarget.setDuration(250);
            // One reversed repeat slides the target out to the right edge for 250 ms and back for
            // 250 ms.
            hideShowTarget.setRepeatCount(1);
            hideShowTarget.setRepeatMode(ValueAnimator.REVERSE);
            hideShowTarget.start();
            hideShowTarget.addListener(new AnimatorListenerAdapter() {
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    // The image is switched at the turn, while the target is off screen, to the
                    // "_off" variant for the new selector.
                    target.setImageResource(resources.getIdentifier("target_" + currentSelector + "_off", "drawable", thisPackageName));
                }
            });

            ObjectAnimator enlargeSelectorX = ObjectAnimator.ofFloat(v, "scaleX", 0.5f, 1.0f);
            enlargeSelectorX.setDuration(500);
            enlargeSelectorX.setInterpolator(new BounceInterpolator());
            enlargeSelectorX.start();

            ObjectAnimator enlargeSelectorY = ObjectAnimator.ofFloat(v, "scaleY", 0.5f, 1.0f);
            enlargeSelectorY.setDuration(500);
            enlargeSelectorY.setInterpolator(new BounceInterpolator());
            enlargeSelectorY.start();

            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(v, "alpha", 0.5f, 1.0f);
            alphaIn.setDuration(500);
            alphaIn.start();

            // On the very first choice there is no earlier selector to shrink back.
            if (previousSelector != -1) {
                ObjectAnimator shrinkSelectorX = ObjectAnimator.ofFloat(selectors[previousSelector], "scaleX", 1.0f, 0.5f);
                shrinkSelectorX.setDuration(500);
                shrinkSelectorX.setInterpolator(new BounceInterpolator());
                shrinkSelectorX.start();

                ObjectAnimator shrinkSelectorY = ObjectAnimator.ofFloat(selectors[previousSelector], "scaleY", 1.0f, 0.5f);
                shrinkSelectorY.setDuration(500);
                shrinkSelectorY.setInterpolator(new BounceInterpolator());
                shrinkSelectorY.start();

                ObjectAnimator alphaOut = ObjectAnimator.ofFloat(selectors[previousSelector], "alpha", 1.0f, 0.5f);
                alphaOut.setDuration(500);
                alphaOut.start();
            }

            // This must be updated before setup(); the flip handlers read currentSelector, and
            // later taps compare against previousSelector.
            previousSelector = currentSelector;

            Handler handler = new Handler();
            // After 500 ms, the length of the selector animations, the flag is cleared again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectorTouchBlock = false;
                }
            }, 500);

            setup();
        }
    }

    /**
     * In-place Fisher–Yates shuffle of the nine face-down image numbers, run at the start of every
     * deal.
     */
    public void mixHiddens() {
        int index, temp;
        for (int i = hiddens.length - 1; i > 0; i--) {
            index = rand.nextInt(i + 1);

            temp = hiddens[index];
            hiddens[index] = hiddens[i];
            hiddens[i] = temp;
        }
    }
}
