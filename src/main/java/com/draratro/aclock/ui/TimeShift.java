/*
 * Full-screen gradient layer: a single image sized to the screen at construction and resized with
 * it through the ResourceManager resize listener.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.assets.AssetManager;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class TimeShift extends GroupEx {
	private ImageEx bg;

	public TimeShift() {
		ResourceManager rm = ResourceManager.getInstance();
		ResourceManager.getXScale();

		AssetManager am = rm.getAssetManager();

		{
			TextureEx tex = am.get("image/gradient_timeshift.png", TextureEx.class);
			bg = new ImageEx(tex);
			bg.setWidth(rm.getScreenWidth());
			bg.setHeight(rm.getScreenHeight());
			addActor(bg);
		}

		rm.addResizeListener(this);
	}

	@Override
	public void resized(float screenWidth, float screenHeight, boolean isVertical) {
		// Stretches the gradient to the new screen size and lays it out again; its position is
		// never changed here.
		bg.setWidth(screenWidth);
		bg.setHeight(screenHeight);
		bg.layout();
	}
}
