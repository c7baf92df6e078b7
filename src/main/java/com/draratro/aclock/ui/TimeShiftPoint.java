/*
 * Shows a marker image tied to one HeritagePhoto that can be highlighted. changeActive and
 * changeNormal swap between two preloaded textures and set matching opacities. brightStart jumps
 * to full opacity and tweens back toward the normal level. getPhotoInRange returns the photo only
 * when its range check passes.
 */
package com.draratro.aclock.ui;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Expo;

import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.HeritagePhoto;

import java.util.Calendar;

import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class TimeShiftPoint extends ImageEx {
	public static final float NORMAL_OPACITY = 0.35f;
	public static final float ACTIVE_OPACITY = 1f;
	public static final float RIGHT_MARGIN = 20f;
	private HeritagePhoto photo;
	private TextureEx normalTexture;
	private TextureEx activeTexture;

	public TimeShiftPoint() {
		super(ResourceManager.getInstance().getAssetManager().get("image/timeshift_point.png",
				TextureEx.class));

		setOpacity(NORMAL_OPACITY);

		// On tablets the scale is the short-side scale, not the smaller tablet scale that
		// TimeShiftClock uses.
		setScale(ResourceManager.getInstance().isTablet() ? ResourceManager.getShortSideScale()
				: ResourceManager.getXScale());

		normalTexture = ResourceManager.getInstance().getAssetManager()
				.get("image/timeshift_point.png", TextureEx.class);
		activeTexture = ResourceManager.getInstance().getAssetManager()
				.get("image/timeshift_point_active.png", TextureEx.class);
	}

	public void changeActive() {
		swapTexture(activeTexture);

		setOpacity(ACTIVE_OPACITY);
	}

	public void changeNormal() {
		swapTexture(normalTexture);

		setOpacity(NORMAL_OPACITY);
	}

	/**
	 * Sets only y; x is left to the caller.
	 */
	public void setPos(float y, HeritagePhoto photo) {
		this.setY(y);
		this.photo = photo;
	}

	/**
	 * Needs a photo set through setPos or setPhoto; returns null when calendarInRange is false.
	 */
	public HeritagePhoto getPhotoInRange(Calendar compareCal, Calendar baseCal) {
		HeritagePhoto rtn = null;

		if (photo.calendarInRange(compareCal, baseCal)) {
			rtn = photo;
		}

		return rtn;
	}

	/**
	 * Sets full opacity first so the opacity tween, which targets NORMAL_OPACITY with Expo.OUT
	 * easing, starts from a visible flash.
	 */
	public Tween brightStart() {
		setOpacity(ACTIVE_OPACITY);
		return super.tweenStarter(TWEEN_OPACITY, 0.5f, NORMAL_OPACITY, Expo.OUT, null, 0f, 0,
				0f);
	}

	public HeritagePhoto getPhoto() {
		return photo;
	}

	public void setPhoto(HeritagePhoto photo) {
		this.photo = photo;
	}

}
