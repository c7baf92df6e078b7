/*
 * On/off button that shows the "off" label. It is built from text textures that the shared asset
 * manager must already hold under the off-label keys.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.gdx.scene2d.TextTexture;

public class ButtonOff extends ButtonOnOff {
	
	public ButtonOff(ChangeListener changeListener) {

		// The disabled label is the up image and there is no pressed image. The active label is
		// the checked image, so checking the button swaps which label is shown.
		super(new TextureRegionDrawable(new TextureRegion(ResourceManager.getInstance().getAssetManager().get(LABEL_OFF_DISABLE, TextTexture.class))),
			null,
			new TextureRegionDrawable(new TextureRegion(ResourceManager.getInstance().getAssetManager().get(LABEL_OFF_ACTIVE, TextTexture.class))));
		
	}
}
