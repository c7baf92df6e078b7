/*
 * Handles gestures on the thumbnail list screen. A drag keeps a running offset in moveTotal and
 * slides the header and list by it. On release, listMoveUp either commits a one-step shift at once
 * or tweens moveTotal toward a full step or back to zero; listMoveCallback then commits the shift
 * and re-enables touch. A tap on the center thumbnail chooses between random mode, download,
 * re-entering the current heritage, switching wallpaper and deletion, while the on/off buttons
 * toggle wallpaper change. The back key returns to the main view through a chain of fade
 * callbacks.
 */
package com.draratro.aclock.control;

import android.util.Log;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draratro.aclock.AlphaClockApplicationClass;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.HeritageFile;
import com.draratro.aclock.data.ThumbnailData;
import com.draratro.aclock.db.HeritageOperator;
import com.draratro.aclock.ui.ButtonOff;
import com.draratro.aclock.ui.ButtonOn;
import com.draratro.aclock.ui.Header;
import com.draratro.aclock.ui.HeaderInfo;
import com.draratro.aclock.ui.ListThumbnail;
import com.draratro.aclock.ui.MainView;
import com.draratro.aclock.ui.SettingCover;

import jp.zalleza.android.util.CallBack;
import jp.zalleza.android.util.FileUtil;
import jp.zalleza.android.util.StringUtil;
import jp.zalleza.gdx.control.InputDispatcher;

public class ListInputDispatcher extends InputDispatcher {
	public static final String LOG = ListInputDispatcher.class.getSimpleName();
	/**
	 * Duration in seconds and easing of the snap tween that listMoveUp starts on TWEEN_MISC_1.
	 */
	public static float LIST_TWEEN_DURATION = 0.25f;
	public static TweenEquation LIST_TWEEN_EASE = Sine.IN;

	/**
	 * Horizontal drag offset of the list, positive when dragged right. listMove clamps it to plus
	 * or minus getMovableWidth, and switchOffsetNum resets it to zero.
	 */
	private float moveTotal = 0;
	private float tweenVelocityX = 0;
	/**
	 * Set by a long press on the center thumbnail so that the tap reported for the same touch is
	 * ignored; touchDown clears it for the next touch.
	 */
	private boolean isLongPressed = false;

	/**
	 * Runs when the snap tween ends: commits the shift if moveTotal reached a full step, or just
	 * zeroes it, then gives touch back, since listMoveUp disabled it.
	 */
	private TweenCallback listMoveCallback = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			switchOffsetNum();

			InputManager.getInstance().setTouchable(true);
		}
	};
    private Tracker mTracker;
    
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		isLongPressed = false;
		return super.touchDown(x, y, pointer, button);
	}
	@Override
	public boolean tap(float tapX, float tapY, int count, int button) {
		// A long press already opened the delete check, so nothing here runs for that touch, but
		// super.tap is still called below.
		if(!isLongPressed){
		    final Heritage current = ResourceManager.getInstance().getCurrentHeritage();
		    final ResourceManager rm = ResourceManager.getInstance();
		    final EventManager em = EventManager.getInstance();
		    final ListThumbnail center = rm.getList().getCenter();
		    final ButtonOn buttonOn = rm.getList().getButtonOn();
		    final ButtonOff buttonOff = rm.getList().getButtonOff();
		    final ThumbnailData data = center.getThumbnailData();
		    final Heritage heritage = data.getHeritage();
		    final MainView mainView = rm.getMainView();
		    // The center thumbnail is hit-tested with raw tapY, but the on/off buttons and the
		    // delete button use this value flipped against the screen height.
		    final float reverseY = rm.getScreenHeight() - tapY;
			if (center.hit(tapX, tapY)) {
			    if (data.isRandam()) {
			        // When random change is already on, nothing new is started; the view shrinks
			        // back into the main screen while the header info fades in over the same
			        // duration. Touch stays disabled here and is re-enabled elsewhere.
			        if (PreferenceManager.getInstance().isWallpaperRandomChange()) {
			            InputManager.getInstance().setTouchable(false);
	                    final Header header = rm.getHeader();
	                    final HeaderInfo centerInfo = header.getCenterInfo();
	                    centerInfo.setOpacity(0);
	                    centerInfo.setVisible(true);
	                    centerInfo.startFadeIn(MainView.TWEEN_SHRINK_DURATION, null, MainView.TWEEN_SHRINK_EASE, 0);
	                    mainView.setTextureX(center.getTextureX());
	                    mainView.startShrink(false);
			        } else {
		                mTracker = AlphaClockApplicationClass.getDefaultTracker();
		                mTracker.setScreenName("list");
		                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		                mTracker.send(new HitBuilders.EventBuilder()
		                        .setCategory("UX")
		                        .setAction("heritage change")
		                        .setLabel("RANDOM")
		                        .build());
		                // The true argument starts a random heritage change rather than a specific
		                // one.
		                em.heritageChangeStart(heritage, true);
			        }
			    } else {
					if (heritage.isCommingSoon()) { // Comming Soon - do nothing
	                    Gdx.app.log(LOG, "tap heritage is comming soon");
					} else if (!heritage.isDownloaded()) { // has not downloaded - Request Download
					    Gdx.app.log(LOG, "tap heritage request download");
					    CallBack okCallback = new CallBack() {
                            @Override
                            public void callback() {
                                // Guards against a second request while a download for this
                                // heritage is already pending. Only the first entry of the file
                                // array is requested.
                                if (!heritage.isDownloadRequested()) {
                                    HeritageFile file = heritage.getFileArray().get(0);
                                    mTracker = AlphaClockApplicationClass.getDefaultTracker();
                                    mTracker.setScreenName("list");
                                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("UX")
                                            .setAction("download")
                                            .setLabel(heritage.getId())
                                            .build());
                                    em.requestHeritageDownload(heritage, file, center);
                                }
                            }
					    };
					    // The download runs only through this callback, after the external storage
					    // check passes.
					    em.exteranalStorageCheckAndDo(okCallback);
					} else if (StringUtil.eq(current.getId(), heritage.getId())) { // is Current - Shrink
					    Gdx.app.log(LOG, "tap heritage is current");
                        rm.setMenuButtonsTouchDisabled(false);
						InputManager.getInstance().setTouchable(false);
						// Re-entering the current heritage drops out of random change, setting the
						// mode back to normal before the view shrinks.
						PreferenceManager.getInstance().setWallpaperChangeMode(PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_NORMAL);
						mainView.setTextureX(center.getTextureX());
						mainView.startShrink(false);
					} else {
					    Gdx.app.log(LOG, "tap heritage switch");
					    CallBack okCallBack = new CallBack() {
		                    @Override
		                    public void callback() {
		                        FileUtil fileUtil = ResourceManager.getInstance().getFileUtil();
		                        // The heritage is marked downloaded, but its data file is checked
		                        // on disk again because it can be missing.
		                        if (fileUtil.isDataExists(
		                                heritage.getDownloadedFileId(),
		                                PreferenceManager.getInstance().isStorageExternal())) {
		                            // Delete
		                            if (center.getDeleteButton().hit(center.getX(),center.getY(),tapX,reverseY)) {
		                                ThumbnailData toDeleteData = center.getThumbnailData();
		                                EventManager.getInstance().heritageDeleteCheck(toDeleteData);
		                                return;
		                            }
		                            // CHANGE WALLPAPER!!!
		                            mTracker = AlphaClockApplicationClass.getDefaultTracker();
		                            mTracker.setScreenName("list");
		                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		                            mTracker.send(new HitBuilders.EventBuilder()
		                                    .setCategory("UX")
		                                    .setAction("heritage change")
		                                    .setLabel(heritage.getId())
		                                    .build());
		                            EventManager.getInstance().heritageChangeStart(heritage, false);
		                        } else {
		                            // The data file is gone, so the heritage and its database row
		                            // are marked not downloaded with an empty file id, and the
		                            // thumbnail shows its download state again. This happens only
		                            // when the thumbnail is still in the list.
		                            heritage.setDownloaded(false);
		                            ListThumbnail thumbnail = ResourceManager.getInstance().getList().getListThumbnailById(heritage.getId());
		                            if (thumbnail != null) {
		                                ResourceManager.getInstance().heritageRemoved(heritage.getId());
		                                HeritageOperator.getInstance().updateHeritageDownloaded(heritage.getId(), false, "");
		                                thumbnail.setDownload();
		                            }
		                        }
		                    }
					    };
					    em.exteranalStorageCheckAndDo(okCallBack);
					}
			    }
			} else if (buttonOn.isVisible() && buttonOn.hit(tapX, reverseY)) {
				mTracker = AlphaClockApplicationClass.getDefaultTracker();
				mTracker.setScreenName("list");
	            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	            mTracker.send(new HitBuilders.EventBuilder()
	                    .setCategory("UX")
	                    .setAction("switch wallpaper ON")
	                    .setLabel("")
	                    .build());
				em.setWallpaperChange(true);
			} else if (buttonOff.isVisible() && buttonOff.hit(tapX, reverseY)) {
				mTracker = AlphaClockApplicationClass.getDefaultTracker();
				mTracker.setScreenName("list");
	            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	            mTracker.send(new HitBuilders.EventBuilder()
	                    .setCategory("UX")
	                    .setAction("switch wallpaper OFF")
	                    .setLabel("")
	                    .build());
				em.setWallpaperChange(false);
			}
		}
		return super.tap(tapX, tapY, count, button);
	}

	@Override
	public boolean longPress(float longPressX, float longPressY) {
		// Returns true only when the press lands on the center thumbnail; otherwise the press is
		// left unhandled.
		boolean rtn = false;
		final ListThumbnail center = ResourceManager.getInstance().getList().getCenter();
		if(center.hit(longPressX, longPressY)){
			ThumbnailData data = center.getThumbnailData();
			EventManager.getInstance().heritageDeleteCheck(data);
			// A zero velocity makes listMoveUp snap back to zero unless the list already sits at a
			// full step, in which case the step is committed.
			listMoveUp(0f);
			rtn = true;
			isLongPressed = true;
		}
		return rtn;
	}

	@Override
    public boolean backKeyUp() {
        Log.d("List: ", "backkeyup");
	    final ResourceManager rm = ResourceManager.getInstance();
	    final InputManager im = InputManager.getInstance();
        final PreferenceManager pm = PreferenceManager.getInstance();
        final Heritage current = rm.getCurrentHeritage();
	    final ListThumbnail center = rm.getList().getCenter();
        final ThumbnailData centerData = center.getThumbnailData();
        final Heritage centerHeritage = centerData.getHeritage();
	    final Header header = rm.getHeader();
        final HeaderInfo centerInfo = header.getCenterInfo();
	    final SettingCover cover = rm.getSettingCover();
	    // The steps are chained so that each starts only after the previous fade ends: the center
	    // info fades out, then it is refilled with the current heritage while the main view
	    // shrinks, then thumbnails are rebuilt for the random setting and the cover fades away.
	    // Only after that do the tab and footer come back, main mode is set and touch is
	    // re-enabled.
	    centerInfo.startFadeOut(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                InputManager.getInstance().setTouchable(false);
                ThumbnailData currentThumbnailData = rm.getCurrentThumbnailData();
                centerInfo.setThumbnailData(currentThumbnailData, true);
                centerInfo.setVisible(true);
                rm.getMainView().startShrink(false);
                centerInfo.startFadeIn(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        rm.setThumbnails(pm.isWallpaperRandomChange());
                        rm.getSettingCover().endCircleFadeOut(new TweenCallback() {
                            @Override
                            public void onEvent(int type, BaseTween<?> source) {
                                rm.getInfoTab().setVisible(true);
                                rm.getInfoTab().startFadeIn(0.3f, null, Sine.IN, 0);
                                rm.getFooter().buttonFadeIn(0.3f, Sine.IN);
                                rm.getList().centerScaleReset();
                                EventManager.getInstance().setMode(EventManager.MODE_MAIN);
                                rm.setMenuButtonsTouchDisabled(false);
                                InputManager.getInstance().setTouchable(true);
                            }
                        });
                    }
                });
            }
	    });
        Log.d("List: ", "startCircleFadeIn");
	    // Starts at once, running alongside the center info fade-out above rather than after it.
	    cover.startCircleFadeIn(null);
        return true;
	}

	public void tapCenter() {
		InputManager.getInstance().setTouchable(false);
		ResourceManager.getInstance().getMainView().startShrink(false);
	}

	/**
	 * Clamps the accumulated drag instead of rejecting it. For example, with a movable width of
	 * 300, moveTotal 280 and x 50, moveTotal becomes 300 and s is 20.
	 */
	public void listMove(float x) {
		final float listMoveRange = ListThumbnail.getMovableWidth();
		final float prevMoveTotal = moveTotal;

		if (moveTotal + x > listMoveRange) {
			moveTotal = listMoveRange;
		} else if (moveTotal + x < -listMoveRange) {
			moveTotal = -listMoveRange;
		} else {
			moveTotal = moveTotal + x;
		}
		float s = (moveTotal - prevMoveTotal);

		innerListMove(s);
	}

	public void innerListMove(float s) {
		// The header is moved by the fraction of one thumbnail step, margin plus width, while the
		// list moves by moveTotal in pixels. For example, with a step of 200 and moveTotal -50,
		// the header gets -0.25.
		final float listMoveRange = ListThumbnail.getMarginX() + ListThumbnail.getStaticWidth();
		float percent = moveTotal / listMoveRange;

		ResourceManager.getInstance().getHeader().moveX(percent);
		ResourceManager.getInstance().getList().moveX(moveTotal);
	}

	/**
	 * Disables touch until the result is settled. At or past a full step the shift is committed at
	 * once. At exactly zero nothing moves. Otherwise the list tweens to a full step only when the
	 * fling velocity and the drag have the same sign, and back to zero otherwise. For example,
	 * with a step of 200 and moveTotal 80, velocity 5 tweens to 200 and velocity -5 tweens to 0.
	 */
	public void listMoveUp(float velocityX) {
		InputManager.getInstance().setTouchable(false);
		final float listMoveRange = ListThumbnail.getMarginX() + ListThumbnail.getStaticWidth();
		float toVal = 0;

		if (moveTotal >= listMoveRange) {
			switchOffsetNum();
			InputManager.getInstance().setTouchable(true);
		} else if (moveTotal <= -listMoveRange) {
			switchOffsetNum();
			InputManager.getInstance().setTouchable(true);
		} else if (moveTotal == 0){
			// Touch is re-enabled here directly because no tween, and so no callback, follows.
			moveTotal = 0;
			InputManager.getInstance().setTouchable(true);
		} else {
			if (velocityX > 0 && moveTotal > 0) {
				toVal = listMoveRange;
				tweenVelocityX = 1f;
			} else if (velocityX < 0 && moveTotal < 0){
				toVal = -listMoveRange;
				tweenVelocityX = -1f;
			} else {
				toVal = 0;

				if(moveTotal == 0){
					tweenVelocityX = 0f;
				} else if(moveTotal > 0) {
					tweenVelocityX = -1f;
				} else {
					tweenVelocityX = 1f;
				}

			}

			tweenStarter(TWEEN_MISC_1
					, LIST_TWEEN_DURATION
					, toVal
					, LIST_TWEEN_EASE
					, listMoveCallback
					, 0
					, 0
					, 0);
		}
	}

	public void switchOffsetNum() {
		// A right drag (positive) brings in the thumbnail before the current head and shifts
		// header and list by +1; a left drag brings in the one after the tail and shifts by -1.
		// When the snap returned to zero, only the reset below happens.
		if(moveTotal != 0){
			final ResourceManager rs = ResourceManager.getInstance();
			final boolean isTailAdd = (moveTotal > 0);
			ThumbnailData toSet = (isTailAdd) ? rs.getPrevHeadThumbnail() : rs.getNextTailThumbnail();

			switchHeaderInfoNum(moveTotal > 0, toSet);

			ResourceManager.getInstance().getList().setEachOffset(moveTotal > 0, toSet);
		}

		moveTotal = 0;
	}

	public void switchHeaderInfoNum(boolean isAdd, ThumbnailData data) {
		Header header = ResourceManager.getInstance().getHeader();

		if (isAdd) {
			header.addEachOffsetNum(1, data);
		} else {
			header.addEachOffsetNum(-1, data);
		}
	}

	/**
	 * Along with setTweenMisc1, exposes moveTotal as the value that the TWEEN_MISC_1 snap tween
	 * reads and animates.
	 */
	@Override
	public float getMisc1() {
		return moveTotal;
	}

	@Override
	public void setTweenMisc1(float v) {
		moveTotal = v;
		// Each tween step redraws header and list from the new moveTotal. No further drag is
		// added, since the tween sets the absolute value.
		innerListMove(0f);
	}

}
