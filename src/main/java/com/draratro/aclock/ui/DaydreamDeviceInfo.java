/*
 * Panel that stacks a device picture above a caption, sized to the picture's scaled width and top
 * edge. The constructor fixes the layout once from the initial texture and caption sizes. It also
 * records the picture's vertical centre, which DaydreamDevicesInfo reads to align neighbouring
 * actors. setDeviceInfo later replaces the picture from the zip archive and the caption text
 * without rerunning that layout.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.TextureUtils;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class DaydreamDeviceInfo extends GroupEx {
	
	public static final float DEVICE_Y = 78f;
    public static final float DEVICE_SCALE = 1f;
	public static final float LENS_FONT_SIZE = 33.8f;
	public static final float LENS_LINEHEIGHT = 33.8f;
	public static final float LENS_MAX_HEIGHT = 33.8f;
	public static final float LENS_LETTER_SPACE = 1.3f;
	public static final float LENS_MAX_WIDTH = 223f;

	
	/**
	 * Builds caption load parameters with colour -1, the medium typeface and every size scaled by
	 * toSetScale. The box holds one 33.8-unit line, so at scale 2 the caption is limited to 446 by
	 * 67.6.
	 */
	public static TextImageExLoader.TextImageExParameter getLenseNameParameter(String lenseName, float toSetScale) {
		return new TextImageExLoader.TextImageExParameter(-1,
			  DaydreamDeviceInfo.LENS_FONT_SIZE * toSetScale,
			  DaydreamDeviceInfo.LENS_LETTER_SPACE * toSetScale,
			  DaydreamDeviceInfo.LENS_LINEHEIGHT * toSetScale,
			  ResourceManager.getInstance().getTypefaceSSTMedium(),
			  DaydreamDeviceInfo.LENS_MAX_WIDTH * toSetScale,
			  DaydreamDeviceInfo.LENS_MAX_HEIGHT * toSetScale,
			  true, Align.CENTER, Valign.MIDDLE, lenseName);
	}

	protected ImageEx deviceImage;
	private TextImageEx deviceName;
	private float centerY;
	
	
	public DaydreamDeviceInfo(TextureEx deviceImageTexutre,
			TextImageEx deviceName, float toSetScale) {
		deviceImage = new ImageEx(deviceImageTexutre);
		deviceImage.setWidth(deviceImage.getTextureWidth() * toSetScale);
		deviceImage.setHeight(deviceImage.getTextureHeight() * toSetScale);
		// At scale 1 with a 200-high texture, the picture sits at y 78, the group is 278 high and
		// centerY is 178.
		deviceImage.setY(DaydreamDeviceInfo.DEVICE_Y * toSetScale);
		addActor(deviceImage);
		
		this.deviceName = deviceName;
		this.deviceName.setY(20.7f * toSetScale);
		this.deviceName.setX((deviceImage.getWidth() - deviceName.getWidth()) / 2f);
		setHeight(deviceImage.getY() + deviceImage.getHeight());
		centerY = deviceImage.getY() + (deviceImage.getHeight() / 2f);
		setWidth(deviceImage.getWidth());
		addActor(this.deviceName);
	}
	
	
	public void setDeviceInfo(String imageResName, String deviceName) {
		Pixmap pixmap = TextureUtils.loadPixmapFromZip("v2_index.zip", imageResName, false, 1);
		deviceImage.swapTextureData(pixmap);
		this.deviceName.setText(deviceName);
	}


	public float getCenterY() {
		return centerY;
	}


	public void setCenterY(float centerY) {
		this.centerY = centerY;
	}

}
