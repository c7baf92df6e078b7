/*
 * Group that holds one scaled device picture raised above its origin and is sized to the picture's
 * width and top edge, leaving room below for subclass content.
 */
package com.draratro.aclock.ui;

import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class DaydreamDeviceInfoBase extends GroupEx {
	
	public static final float DEVICE_Y = 68f;
    public static final float DEVICE_SCALE = 1f;
    
    
	protected ImageEx deviceImage;
	
	public DaydreamDeviceInfoBase(TextureEx deviceImageTexutre, float toSetScale) {
		// The picture scale is toSetScale times a factor of 1, so at scale 2 the picture sits at y
		// 136.
		float dScale = toSetScale * DaydreamDeviceInfo.DEVICE_SCALE;
		deviceImage = new ImageEx(deviceImageTexutre);
		deviceImage.setWidth(deviceImage.getTextureWidth() * dScale);
		deviceImage.setHeight(deviceImage.getTextureHeight() * dScale);
		addActor(deviceImage);
		deviceImage.setY(DaydreamDeviceInfoBase.DEVICE_Y * dScale);
		setHeight(deviceImage.getY() + deviceImage.getHeight());
		setWidth(deviceImage.getWidth());
	}


	public void resize(int currentWidth, int currentHeight) {
	}

}
