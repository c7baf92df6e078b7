/*
 * Handles gestures on the main wallpaper screen. touchDown stores which region the touch began in
 * as target, and tap, pan and fling then act on that stored target, not on the position of the
 * later event. From there a gesture shrinks the main view toward the list, drags the wallpaper
 * image, pulls the menu in from the left edge or scrolls the time shift clock. Taps open the
 * detail view, list, menu or time shift, and the back key only closes a visible time shift.
 */
package com.draratro.aclock.control;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draratro.aclock.AlphaClockApplicationClass;
import com.draratro.aclock.ui.List;
import com.draratro.aclock.ui.MainView;
import com.draratro.aclock.ui.Menu;
import com.draratro.aclock.ui.TimeShiftUI;

import java.util.Calendar;

import jp.zalleza.gdx.control.InputDispatcher;

public class MainInputDispatcher extends InputDispatcher {
    public static final String LOG = MainInputDispatcher.class.getSimpleName();
    public static final int TARGET_MAIN_RIGHT = 0;
    public static final int TARGET_MAIN_CENTER = 1;
    public static final int TARGET_MAIN_LEFT = 2;
    public static final int TARGET_MAIN_TIMESHIFT = 3;
    /**
     * Fraction of the screen width used for each edge band. With a width of 1000, the right band
     * is x between 950 and 1000 and the left band is x below 50.
     */
    public static final float SCROLL_AREA_PERCENT = 0.05f;
    /**
     * Pan deltas are scaled by this before they shrink the main view. A 100 pixel drag changes the
     * shrink by the amount for 70.
     */
    private static final float SHURINK_FINGER_RATIO = 0.7f;

    /**
     * Region chosen at touchDown. It stays in force for every later event of the same gesture
     * until the next touchDown.
     */
    private int target = TARGET_MAIN_RIGHT;
    private float menuMoveTotal = 0f;
    private Tracker mTracker;

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        // Order matters. A visible time shift wins. A touch above the info tab sets the detail mode
        // and leaves target unchanged from the previous gesture. Only then are the edge bands
        // checked.
        ResourceManager rs = ResourceManager.getInstance();

        float screenHeight = rs.getScreenHeight();
        float screenWidth = rs.getScreenWidth();
        if (rs.getTimeShiftUI().isVisible()) {
            target = TARGET_MAIN_TIMESHIFT;
        } else if (y < screenHeight - rs.getInfoTab().getY()) {
            EventManager.getInstance().setMode(EventManager.MODE_DETAIL);
        } else if (x > screenWidth - screenWidth * SCROLL_AREA_PERCENT && x < screenWidth) {
            rs.getList().setDescriptionMode(!PreferenceManager.getInstance().isWallpaperChange());
            target = TARGET_MAIN_RIGHT;
        } else if (x < screenWidth * SCROLL_AREA_PERCENT) {
            target = TARGET_MAIN_LEFT;
        } else {
            target = TARGET_MAIN_CENTER;
        }
        return super.touchDown(x, y, pointer, button);
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        ResourceManager rs = ResourceManager.getInstance();
        float screenHeight = rs.getScreenHeight();
        InputManager im = InputManager.getInstance();
        switch (target) {
        case TARGET_MAIN_RIGHT:
        case TARGET_MAIN_CENTER:
        case TARGET_MAIN_LEFT:
            // Each of the three non-time-shift targets handles a tap the same way, chosen by
            // position: above the info tab it opens detail, then it checks the list and menu
            // buttons, and anywhere else it opens time shift. Touch is disabled for each
            // transition and re-enabled elsewhere.
            if (y < screenHeight - rs.getInfoTab().getY()) {
                EventManager.getInstance().setMode(EventManager.MODE_DETAIL);
                im.getDetailInputDispatcher().startInfoYTween(-1);
            } else if (rs.getFooter().getListButton().hit(x, y, true) != null) {
                im.setTouchable(false);
                rs.getList().setDescriptionMode(!PreferenceManager.getInstance().isWallpaperChange());
                rs.getList().setVisible(true);
                MainView mainView = rs.getMainView();
                mainView.startShrink(true);
            } else if (rs.getFooter().getMenuButton().hit(x, y, true) != null) {
                im.setTouchable(false);
                EventManager.getInstance().setMode(EventManager.MODE_MENU);
                rs.getList().setDescriptionMode(!PreferenceManager.getInstance().isWallpaperChange());
                im.getMenuInputDispatcher().menuIn();
            } else {
                im.setTouchable(false);
                mTracker = AlphaClockApplicationClass.getDefaultTracker();
                mTracker.setScreenName("timeshift");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("timeshift start")
                        .setLabel(rs.getCurrentHeritage().getId())
                        .build());
                TimeShiftUI timeShiftUI = rs.getTimeShiftUI();
                // Both calls take the current time, so time shift starts from the present moment
                // for the current heritage.
                timeShiftUI.setBaseClock(Calendar.getInstance());
                timeShiftUI.setHeritagePoint(rs.getCurrentHeritage(), Calendar.getInstance());
                timeShiftUI.startFadeIn();
            }
            break;
        // While time shift is visible, any tap closes it.
        case TARGET_MAIN_TIMESHIFT:
            im.setTouchable(false);
            rs.getTimeShiftUI().startFadeOut();
            break;
        }
        return super.tap(x, y, count, button);
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        switch (target) {
        // A drag from the right edge shrinks the main view toward the list.
        case TARGET_MAIN_RIGHT:
            shurinkMain(deltaX);
            break;
        case TARGET_MAIN_CENTER:
            ResourceManager.getInstance().getMainView().setViewImageMove(deltaX);
            break;
        case TARGET_MAIN_LEFT:
            // Setting menu mode during the drag makes later events go to the menu handling.
            InputManager.getInstance().getMenuInputDispatcher().menuMove(deltaX);
            EventManager.getInstance().setMode(EventManager.MODE_MENU);
            break;
        case TARGET_MAIN_TIMESHIFT:
            ResourceManager.getInstance().getTimeShiftUI().clockMove(deltaY);
            break;
        }
        return super.pan(x, y, deltaX, deltaY);
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        switch (target) {
        case TARGET_MAIN_RIGHT:
            // A release settles the shrink or the menu, and returns the time shift clock to the
            // middle.
            shurinkEnd(velocityX);
            break;
        case TARGET_MAIN_CENTER:
            ResourceManager.getInstance().getMainView().touchUp();
            break;
        case TARGET_MAIN_LEFT:
            InputManager.getInstance().getMenuInputDispatcher().menuMoveUp(velocityX);
            break;
        case TARGET_MAIN_TIMESHIFT:
            ResourceManager.getInstance().getTimeShiftUI().backToMiddle();
            break;
        }
        return super.fling(velocityX, velocityY, button);
    }

    @Override
    public boolean backKeyUp() {
        Log.d("Main", "backKeyUp");
        boolean rtn = false;
        ResourceManager rs = ResourceManager.getInstance();
        if (rs.getTimeShiftUI().isVisible()) {
            InputManager.getInstance().setTouchable(false);
            rs.getTimeShiftUI().startFadeOut();
            rtn = true;
        }
        // False when time shift is hidden, so the back key is not consumed here.
        return rtn;
    }

    public void menuMove(float deltaX) {
        Menu menu = ResourceManager.getInstance().getMenu();
        float screenWidth = Gdx.graphics.getWidth();

        // Clamps the running menu offset to between 0 and the screen width and passes it on as a
        // fraction. For example, with width 1080, total 1000 and delta 200, the total becomes 1080
        // and the menu gets 1.0.
        if (menuMoveTotal + deltaX > screenWidth) {
            menuMoveTotal = screenWidth;
        } else if (menuMoveTotal + deltaX < 0) {
            menuMoveTotal = 0;
        } else {
            menuMoveTotal = menuMoveTotal + deltaX;
        }

        menu.setVisible(true);
        menu.moveX(menuMoveTotal / screenWidth);
    }

    public void shurinkMain(float deltaX) {
        ResourceManager rs = ResourceManager.getInstance();
        MainView mainView = rs.getMainView();
        List list = rs.getList();
        // The list is shown under the main view as soon as shrinking starts.
        list.setVisible(true);

        // A zero result from the scale change hides the main view and lines the list's center
        // image up with where the wallpaper was showing. Any other result keeps the main view
        // shown.
        if (mainView.addScaleEaseDelta(deltaX * SHURINK_FINGER_RATIO) == 0) {
            list.setCenterImageX(mainView.getImageXPercentByTextureWidth());
            mainView.setVisible(false);
        } else {
            mainView.setVisible(true);
        }
    }

    public void shurinkEnd(float velocityX) {
        InputManager.getInstance().setTouchable(false);
        ResourceManager rs = ResourceManager.getInstance();
        MainView mainView = rs.getMainView();
        // At a scale of 1 or more the main view is entered again, and at 0 or less the list is
        // entered; in between, the shrink animation finishes, told true when the fling went left.
        float scale = mainView.getShrinkScale();
        if (scale >= 1) {
            EventManager.getInstance().mainViewEnter();
        } else if (scale <= 0) {
            EventManager.getInstance().listEnter();
        } else {
            mainView.startShrink(velocityX < 0);
        }
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

}
