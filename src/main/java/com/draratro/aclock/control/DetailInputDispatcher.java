/*
 * Handles gestures on the detail screen, where a device panel and an info tab slide vertically
 * together. Taps test, in order, the lens link, the camera link, the share footer and the area
 * above the tab. Pans drag the panel, while flings and the back key settle it with a TWEEN_MISC_1
 * tween. deviceY caches the panel position shared by all these paths; getMisc1 exposes it and
 * setTweenMisc1 applies each tween step, moving the tab and fading the background and share asset.
 * startInfoYTween turns touch off in InputManager, and the open or close callback turns it back
 * on.
 */
package com.draratro.aclock.control;

import android.media.MediaExtractor;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Sine;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draratro.aclock.AlphaClockApplicationClass;
import com.draratro.aclock.data.CameraData;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.LensData;
import com.draratro.aclock.ui.DetailDevices;
import com.draratro.aclock.ui.DetailInfoTab;
import com.draratro.aclock.ui.Footer;

import jp.zalleza.gdx.control.InputDispatcher;

/**
 * Detail画面のインプットコントローラ.
 */
public class DetailInputDispatcher extends InputDispatcher {

    /**
     * Fetched again from the application's default tracker before each use.
     */
    private Tracker mTracker;

    public static final float INFO_TWEEN_DURATION = 0.3f;
    public static final TweenEquation INFO_TWEEN_EASE = Sine.OUT;

    /**
     * Last panel position returned by DetailDevices, kept so that fling and the tween can compare
     * it with the top and bottom limits.
     */
    private float deviceY = 0.0f;

    /**
     * Runs at the end of a tween toward getTopY.
     */
    private TweenCallback infoCloseCallback = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            infoClose();
        }
    };

    /**
     * Runs at the end of a tween toward getBottomY.
     */
    private TweenCallback infoOpenCallback = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            infoOpen();
        }
    };

	@Override
	public boolean tap(float x, float y, int count, int button) {
        ResourceManager rs = ResourceManager.getInstance();
        DetailDevices devices = rs.getDetailDevices();
        Footer footer = rs.getFooter();

        float screenHeight = rs.getScreenHeight();
        // Flips y to a bottom-origin value for the hit tests; for example, on a 1920-high screen a
        // touch 100 from the top becomes 1820.
        y = screenHeight - y;

        Heritage currentHeritage = rs.getCurrentHeritage();
        MediaExtractor extractor = new MediaExtractor();

        // The branches are exclusive, so only the first region hit acts on a tap.
        if (devices.lensLinkHit(x, y)) {
            LensData lensData = currentHeritage.getLensData();
            // Add Analytics
            mTracker = AlphaClockApplicationClass.getDefaultTracker();
            mTracker.setScreenName("detail");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UX")
                    .setAction("lens link tap")
                    .setLabel(currentHeritage.getId() + " : " + lensData.getId())
                    .build());

            rs.getMainActivity().startBrowserView(lensData.getLink().localText());
        }
        else if (devices.camerainkHit(x, y)) {
            CameraData cameraData = currentHeritage.getCameraData();
            mTracker = AlphaClockApplicationClass.getDefaultTracker();
            mTracker.setScreenName("detail");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UX")
                    .setAction("camera link tap")
                    .setLabel(currentHeritage.getId() + " : " + cameraData.getId())
                    .build());

            rs.getMainActivity().startBrowserView(cameraData.getLink().localText());
        }
        else if (footer.hit(x, y)) {
            // The message is the heritage name as a single line, the photo's share URI and the
            // hashtag, joined by spaces.
            String shareMessage = rs.getCurrentHeritage().getName().localTextNoNewLine() + " "
                                + rs.getCurrentHeritagePhoto().getShareUri() + " #a_clock";
            EventManager.getInstance().startShareIntent(shareMessage);
            footer.tapBright();
        }
        else {
            // Only taps above the info tab move the panel: a panel at or past the top limit starts
            // opening, one at or past the bottom limit starts closing, and positions in between do
            // nothing.
            if (y > rs.getInfoTab().getY()) {
                deviceY = devices.getY();
                if (deviceY >= devices.getTopY()) {
                    deviceOpen();
                }
                if (deviceY <= devices.getBottomY()) {
                    deviceClose();
                }
            }
        }

		// The base tap still runs for every tap, whatever branch was taken.
		return super.tap(x, y, count, button);
	}


	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		// The pan's vertical delta moves the panel directly, so the panel and tab follow the
		// finger.
		moveDetail(deltaY);
		return super.pan(x, y, deltaX, deltaY);
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
	    DetailDevices devices = ResourceManager.getInstance().getDetailDevices();

		// At or past either limit, no tween runs; only the close or open steps run (mode, touch,
		// tab mark). Between the limits, the sign of the fling's vertical velocity picks the
		// direction.
		if (deviceY >= devices.getTopY()) {
		    infoClose();
		}
		else if (deviceY <= devices.getBottomY()) {
		    infoOpen();
		}
		else {
		    startInfoYTween(velocityY);
		}

		return super.fling(velocityX, velocityY, button);
	}

	@Override
	public boolean backKeyUp() {
        // Returns true so that InputManager does not finish the activity when back is pressed in
        // detail mode.
        deviceClose();
		return true;
	}

	public void moveDetail(float velocityY) {
		DetailInfoTab infoTab = ResourceManager.getInstance().getInfoTab();
		DetailDevices devices = ResourceManager.getInstance().getDetailDevices();

        // addMoveY returns the resulting panel position; the tab is placed one tab height below
        // it, so the tab's top edge meets the panel.
        deviceY = devices.addMoveY(velocityY);
        float infoY = deviceY - infoTab.getHeight();

        infoTab.setY(infoY);
        applyDeviceYPercent();
	}


	public void infoClose() {
        // The main mode routes input to the main dispatcher, so closing hands control back to the
        // main screen.
        EventManager.getInstance().setMode(EventManager.MODE_MAIN);

	    // Turns touch back on after startInfoYTween turned it off.
	    InputManager.getInstance().setTouchable(true);

	    ResourceManager.getInstance().getInfoTab().tabMarkBottom();
	}

	public void infoOpen() {
        mTracker = AlphaClockApplicationClass.getDefaultTracker();
        mTracker.setScreenName("DETAIL");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("product info view")
                .setLabel(ResourceManager.getInstance().getCurrentHeritage().getId())
                .build());

	    // Unlike infoClose, this leaves the event mode unchanged, so input keeps going to this
	    // dispatcher.
	    InputManager.getInstance().setTouchable(true);

        ResourceManager.getInstance().getInfoTab().tabMarkUp();
	}

    public void applyDeviceYPercent() {
        DetailDevices devices = ResourceManager.getInstance().getDetailDevices();
        // The single movement percentage drives both opacities, so the background and the share
        // asset fade together with the panel.
        float deviceYPercent = devices.getMoveYPercent();

        ResourceManager.getInstance().getMainView().setDetailBGOpacity(deviceYPercent);
        ResourceManager.getInstance().getFooter().setShareAssetOpacity(deviceYPercent);
    }

	public void deviceOpen() {
	    DetailDevices devices = ResourceManager.getInstance().getDetailDevices();
		// Refreshes deviceY so that the tween starts from where the panel actually is.
		deviceY = devices.getY();
        startInfoYTween(1f);
	}

	public void deviceClose() {
	    DetailDevices devices = ResourceManager.getInstance().getDetailDevices();
        deviceY = devices.getY();
        startInfoYTween(-1f);
	}

	public void startInfoYTween(float velocityY) {
	    // Touch stays off until infoOpenCallback or infoCloseCallback runs at the end of the
	    // tween.
	    InputManager.getInstance().setTouchable(false);

	    DetailDevices devices = ResourceManager.getInstance().getDetailDevices();
	    float toVal;
	    TweenCallback callback;

	    // Only the sign matters: a positive value (1 from deviceOpen) targets getBottomY and ends
	    // in infoOpen; zero or a negative value (-1 from deviceClose) targets getTopY and ends in
	    // infoClose.
	    if (velocityY > 0f) {
	        toVal = devices.getBottomY();
	        callback = infoOpenCallback;
	    }
	    else {
	        toVal = devices.getTopY();
	        callback = infoCloseCallback;
	    }

	    // Animates over 0.3 seconds with Sine.OUT easing toward the chosen limit.
	    tweenStarter(TWEEN_MISC_1, INFO_TWEEN_DURATION, toVal, INFO_TWEEN_EASE, callback, 0f, 0, 0f);
	}

    @Override
    public float getMisc1() {
        return deviceY;
    }

    @Override
    public void setTweenMisc1(float val) {
        DetailInfoTab infoTab = ResourceManager.getInstance().getInfoTab();
        DetailDevices devices = ResourceManager.getInstance().getDetailDevices();

        // setMoveY returns the position actually applied, which is cached in deviceY, but the tab
        // is placed from the raw tween value.
        deviceY = devices.setMoveY(val);
        infoTab.setY(val - infoTab.getHeight());

        applyDeviceYPercent();
    }
}
