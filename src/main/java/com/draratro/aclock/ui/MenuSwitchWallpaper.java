/*
 * A menu row with a title and description, looked up by key, plus an on button and an off button
 * placed to the right of the title. setButtonOnCheck keeps the two buttons in opposite checked
 * states, and the hit methods test a point against each button using the row's own position.
 */
package com.draratro.aclock.ui;

import com.draratro.aclock.control.ResourceManager;

public class MenuSwitchWallpaper extends MenuRowWithDescription {

	public static final float BUTTON_Y = 90;

 public static final float BUTTON_ON_X = 533;
 public static final float BUTTON_OFF_X = 598;

	private ButtonOn buttonOn;
	private ButtonOff buttonOff;

    public static final String TITLE_FIELD = "MenuSwitchWallpaper_TITLE";
    public static final String DESCRIPTION_FIELD = "MenuSwitchWallpaper_DESCRIPTION";

	public MenuSwitchWallpaper() {
		super(TITLE_FIELD, DESCRIPTION_FIELD);

		ResourceManager rs = ResourceManager.getInstance();
		// Tablets use the small-menu scale, and other devices use the horizontal screen scale.
		float rs_ratio = rs.isTablet() ? ResourceManager.getTabletSmallMenuScale() : ResourceManager.getXScale();

		buttonOn = new ButtonOn(null);
  buttonOn.setChecked(true);
		// This centres the button on the title's height, then shifts it up by 96 scaled units; for
		// example, a 40 title and 30 button at scale 1 give 5 + 96 = 101.
		buttonOn.setY((title.getHeight() - buttonOn.getHeight()) / 2 + 96 * rs_ratio);
		buttonOn.setX(title.getX() + title.getWidth() + 5 * rs_ratio);

		buttonOff = new ButtonOff(null);
		buttonOff.setChecked(false);
		buttonOff.setY((title.getHeight() - buttonOn.getHeight()) / 2 + 96 * rs_ratio);
		// The off button sits 5 scaled units to the right of the on button, at the same height.
		buttonOff.setX(buttonOn.getX() + buttonOn.getWidth() + 5 * rs_ratio);

		addActor(buttonOn);
		addActor(buttonOff);
	}

	public boolean buttonOnHit(float x, float y) {
		return buttonOn.hit(getX(), getY(), x, y);
	}

	public boolean buttonOffHit(float x, float y) {
		return buttonOff.hit(getX(), getY(), x, y);
	}

	public void setButtonOnCheck(boolean isOn) {
		buttonOn.setChecked(isOn);
		buttonOff.setChecked(!isOn);
	}
}
