/*
 * Panel that lays out a camera panel, a plus image and a lens panel in a row, with a title centred
 * above them. All of these come from an AssetManager that must already hold the listed keys. The
 * constructor places each actor from the sizes of the ones before it. The plus needs the camera's
 * width and centre, the lens needs the plus's right edge, and the title needs the finished width.
 * setDeviceInfo later refreshes both panels from a heritage's camera and lens data.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.assets.AssetManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.CameraData;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.LensData;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class DaydreamDevicesInfo extends GroupEx {

	public static final float TITLE_MARGIN = 10f;
	public static final float DEVICE_MARGIN = 47f;
	
	public static final float TITLE_FONT_SIZE = 48.1f;
	public static final float TITLE_LINEHEIGHT = 49.399998f;
	public static final float TITLE_MAX_HEIGHT = 110f;
	public static final float TITLE_LETTER_SPACE = -3.25f;
	public static final float TITLE_MAX_WIDTH = 610f;

	private TextImageEx title;
	private DaydreamDeviceInfo cameraInfo;
	private ImageEx devicePlus;
	private DaydreamDeviceInfo lenseInfo;
	private float centerBaseHeight;
	
	
	public static TextImageExLoader.TextImageExParameter getTitleParameter(String stringTitle, float toSetScale) {
		return new TextImageExLoader.TextImageExParameter(-1,
			  DaydreamDevicesInfo.TITLE_FONT_SIZE * toSetScale,
			  DaydreamDevicesInfo.TITLE_LETTER_SPACE * toSetScale,
			  DaydreamDevicesInfo.TITLE_LINEHEIGHT * toSetScale,
			  ResourceManager.getInstance().getTypefaceSSTLight(),
			  DaydreamDevicesInfo.TITLE_MAX_WIDTH * toSetScale,
			  DaydreamDevicesInfo.TITLE_MAX_HEIGHT * toSetScale,
			  true, Align.CENTER, Valign.MIDDLE, stringTitle);
	}

	public DaydreamDevicesInfo(AssetManager assetMngr, float toSetScale) {
		title = assetMngr.get("devices_title", TextImageEx.class);
		addActor(title);
		
		cameraInfo = new DaydreamDeviceInfo(
				assetMngr.get("device_image_camera", TextureEx.class),
				assetMngr.get("device_name_camera", TextImageEx.class), toSetScale);
		addActor(cameraInfo);
		
		devicePlus = new ImageEx(assetMngr.get("image/daydream_plus.png", TextureEx.class));
		addActor(devicePlus);
		devicePlus.setWidth(devicePlus.getTextureWidth() * toSetScale);
		devicePlus.setHeight(devicePlus.getTextureHeight() * toSetScale);
		devicePlus.setX(cameraInfo.getWidth() + (DaydreamDevicesInfo.DEVICE_MARGIN * toSetScale));
		// The plus is centred on the camera picture's middle, then its y is multiplied by 0.9,
		// which lowers it by a tenth of that offset.
		devicePlus.setY(((cameraInfo.getCenterY() - (devicePlus.getHeight() / 2f)) * 0.9f));
		
		lenseInfo = new DaydreamDeviceInfo(
				assetMngr.get("device_image_lenses", TextureEx.class),
				assetMngr.get("device_name_lenses", TextImageEx.class), toSetScale);
		// At scale 1, with a 200-wide camera panel and a 40-wide plus, the plus starts at x 247
		// and the lens panel at x 334.
		lenseInfo.setX(devicePlus.getX() + devicePlus.getWidth() + (DaydreamDevicesInfo.DEVICE_MARGIN * toSetScale));
		addActor(lenseInfo);
		
		setWidth(lenseInfo.getX() + lenseInfo.getWidth());
		// The title sits one margin above the lens panel's top and is centred across the full row
		// width, which must already be set.
		title.setY(lenseInfo.getHeight() + (DaydreamDevicesInfo.TITLE_MARGIN * toSetScale));
		title.setX((getWidth() - title.getWidth()) / 2f);
		// Twice the lens picture's vertical centre, measured from the panel's bottom.
		centerBaseHeight = lenseInfo.getCenterY() * 2;
		setHeight(title.getY() + title.getHeight());
	}


	public void setDeviceInfo(Heritage heritage) {
		CameraData cData = heritage.getCameraData();
		cameraInfo.setDeviceInfo(cData.getImagePath(), cData.getName());
		
		LensData lData = heritage.getLensData();
		lenseInfo.setDeviceInfo(lData.getImagePath(), lData.getName());
	}


	public float getCenterBaseHeight() {
		return centerBaseHeight;
	}


	public void setCenterBaseHeight(float centerBaseHeight) {
		this.centerBaseHeight = centerBaseHeight;
	}
}
