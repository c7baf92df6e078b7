/*
 * Device panel that adds a camera logo under the base class's raised device image and can replace
 * both pictures from a heritage's camera data.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.draratro.aclock.data.CameraData;
import com.draratro.aclock.data.Heritage;

import jp.zalleza.gdx.TextureUtils;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class DaydreamCameraInfo extends DaydreamDeviceInfoBase  {

	
	private ImageEx cameraLogo;

	public DaydreamCameraInfo(TextureEx deviceImageTexutre, TextureEx cameraLogoTexture, float toSetScale) {
		super(deviceImageTexutre, toSetScale);
		cameraLogo = new ImageEx(cameraLogoTexture);
		// The logo uses the same scale as the picture. It is centred on the picture's width and
		// stays at y 0, under the raised picture.
		cameraLogo.setWidth(cameraLogo.getTextureWidth() * toSetScale * DEVICE_SCALE);
		cameraLogo.setHeight(cameraLogo.getTextureHeight() * toSetScale * DEVICE_SCALE);
		cameraLogo.setX((deviceImage.getWidth() - cameraLogo.getWidth()) / 2f);
		addActor(cameraLogo);
	}
	
	
	public void setCameraInfo(Heritage heritage) {
		CameraData cData = heritage.getCameraData();
		// Both pixmaps are read from v2_index.zip entries named by the camera data and swapped
		// into the existing images.
		Pixmap cDataPixmap =
				TextureUtils.loadPixmapFromZip("v2_index.zip", cData.getImagePath(), false, 1);
		Pixmap cLogoPixmap =
				TextureUtils.loadPixmapFromZip("v2_index.zip", cData.getLogoPath(), false, 1);
		deviceImage.swapTextureData(cDataPixmap);
		cameraLogo.swapTextureData(cLogoPixmap);
	}


}
