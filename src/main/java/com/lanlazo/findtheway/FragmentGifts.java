/*
 * Lays out twenty closed gift images in a centred grid of four rows by five columns once the
 * layout has its measured size, with the closed images and the reveal order each shuffled afresh.
 * Touching a closed gift swaps in the image of the next entry of the shuffled package list and
 * stores that name in the view's tag. From then on a click on it launches the named app if the
 * device has it, or opens its store page. The lifecycle callbacks only toggle resInitialized and
 * call the empty setup().
 */
package com.lanlazo.findtheway;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class FragmentGifts extends Fragment {
    private static final String LOG_TAG = "DevLog";
    Resources resources;
    Context context;
    RelativeLayout topLayout;
    int screenWidth, screenHeight, elementSide;
    Random rand;
    boolean resInitialized = false, firstRun = true, touchBlock = false;
    ImageView[] elements = new ImageView[20];
    String thisPackageName;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.empty_layout, container, false);
        topLayout = view.findViewById(R.id.cleanLayoutTop);
        // Posting defers initialize() until the layout has been measured, so getWidth() and
        // getHeight() on topLayout return its real size instead of zero.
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
        // The first resume is skipped because the posted initialize() calls initResources() itself
        // when it finishes; later resumes call it here.
        if (!firstRun) initResources();
        firstRun = false;
    }

    public void onPause() {
        super.onPause();
        if (resInitialized) freeResources();
    }

    public void initResources() {
        resInitialized = true;
        setup();
    }

    public void freeResources() {
        resInitialized = false;
    }

    /**
     * Closed-gift image numbers, one per element, reshuffled in place by mixIncs() so the grid
     * shows them in a random order.
     */
    int[] giftIncs = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};

    public void initialize() {
        // rand has to exist before mixArray() and mixIncs(), which both draw from it.
        rand = new Random();
        context = getActivity();
        resources = getResources();
        thisPackageName = context.getPackageName();

        topLayout.setBackgroundColor(0xFFA32C28);

        screenHeight = topLayout.getHeight();
        screenWidth = topLayout.getWidth();
        // A quarter of the height per side gives four rows; with five columns that is exactly the
        // twenty elements. For example, a height of 800 gives 200-pixel gifts.
        elementSide = screenHeight / 4;

        mixArray();
        packageInc = 0;

        View.OnTouchListener giftTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!touchBlock) {
                    // packageInc starts at 0 for each new set of gifts. Each gift loses this
                    // listener after its first ACTION_DOWN, so a set has at most 20 reveals, one per
                    // entry of packages.
                    switch (event.getActionMasked()) {
                        // The opened image is the drawable named "gift_" plus the package entry,
                        // and the tag keeps that entry for the click handler below.
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) v).setImageResource(resources.getIdentifier("gift_" + packages[packageInc], "drawable", thisPackageName));
                            v.setTag(packages[packageInc]);

                            // Dropping the touch listener keeps a later touch on this gift from
                            // advancing packageInc a second time.
                            v.setOnTouchListener(null);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tag holds only the short entry from packages, so the
                                    // fixed prefix is added to form the full application id.
                                    String currentPackageName = "com.lanlazo." + v.getTag().toString();
                                    if (isAppInstalled(currentPackageName)) {
                                        PackageManager pm = context.getPackageManager();
                                        Intent intent = pm.getLaunchIntentForPackage(currentPackageName);
                                        startActivity(intent);
                                    } else {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("market://details?id=" + currentPackageName));
                                        startActivity(i);
                                    }
                                }
                            });

                            packageInc++;
                            break;
                    }
                }
                // Returning true consumes every event on a closed gift, including those arriving
                // while touchBlock is set.
                return true;
            }
        };

        mixIncs();

        int cols = 0;
        int rows = 0;
        // Centres the five columns. With a width of 1280 and a side of 200, (1280 - 1000) / 2 =
        // 140 pixels on each side.
        int offsetX = (screenWidth - elementSide * 5) / 2;
        // One params object serves all twenty views; each view's position comes from setX/setY
        // rather than from layout rules.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(elementSide, elementSide);

        for (int i = 0; i < elements.length; i++) {
            elements[i] = new ImageView(context);
            elements[i].setLayoutParams(lp);
            elements[i].setX(elementSide * cols + offsetX);
            elements[i].setY(elementSide * rows);

            elements[i].setImageResource(resources.getIdentifier("gift_" + giftIncs[i], "drawable", thisPackageName));

            elements[i].setOnTouchListener(giftTouchListener);

            // Columns wrap after five. For example, i = 7 lands at row 1, column 2, which is x = 2
            // * side + offsetX and y = side.
            cols++;
            if (cols == 5) {
                rows++;
                cols = 0;
            }

            topLayout.addView(elements[i]);
        }

        initResources();
    }

    public void setup() {
    }

    /**
     * Twenty entries, one per element; mixArray() shuffles them in place, and packageInc walks
     * through them in that shuffled order.
     */
    String[] packages = {"surpriseeggsgame", "gamesforgirls", "gamesforboys", "toddlercargames", "toddlerdrawingandcoloring",
            "toddlercars", "olaoloplayer", "freegamesforkids", "toddlercarpuzzle", "toddleranimalsounds", "fruitconnect",
            "drawingcoloring", "toddlermusicgame", "abcanimalsmemory", "animalsoundsandpictures", "carsoundsandpictures",
            "findtheway", "matchshapes", "trafficlights", "christmasadventure"};

    /**
     * Fisher–Yates shuffle: each position from the end swaps with a random index at or below it,
     * so every ordering is equally likely.
     */
    public void mixArray() {
        String temp;
        int index;
        for (int i = packages.length - 1; i > 0; i--) {
            index = rand.nextInt(i + 1);

            temp = packages[index];
            packages[index] = packages[i];
            packages[i] = temp;
        }
    }

    /**
     * Index into packages of the next gift to reveal; initialize() sets it back to 0.
     */
    int packageInc = 0;

    /**
     * Same in-place Fisher–Yates shuffle as mixArray(), applied to the closed-image numbers.
     */
    public void mixIncs() {
        int temp, index;
        for (int i = giftIncs.length - 1; i > 0; i--) {
            index = rand.nextInt(i + 1);

            temp = giftIncs[index];
            giftIncs[index] = giftIncs[i];
            giftIncs[i] = temp;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package of that name is installed, which
     * is the only case reported as false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
