/*
 * Adds a pair of on/off toggle buttons to a described row, placed just right of the title and
 * centered vertically on it. setButtonOnCheck keeps exactly one of the two checked, and the hit
 * methods pass the row's position so the buttons can test points given in the parent's
 * coordinates. The no-argument constructor makes the wallpaper switch.
 */
package com.draratro.aclock.ui;

import com.draratro.aclock.control.ResourceManager;

/**
 * AClock
 *
 */
public class MenuRowWithRadioButton extends MenuRowWithDescription {

	public static final float BUTTON_Y = 90f;
	public static final float BUTTON_ON_X = 533f;
	public static final float BUTTON_OFF_X = 598f;

	public static final String TITLE_FIELD_SWITCH_WALLPAPER = "MenuSwitchWallpaper_TITLE";
	public static final String DESCRIPTION_FIELD_SWITCH_WALLPAPER = "MenuSwitchWallpaper_DESCRIPTION";

	public static final String TITLE_FIELD_SWITCH_MUSIC = "MenuSwitchMusic_TITLE";
	public static final String DESCRIPTION_FIELD_SWITCH_MUSIC = "MenuSwitchMusic_DESCRIPTION";

	private ButtonOn buttonOn;
	private ButtonOff buttonOff;

	/**
	 * コンストラクタ
	 */
	public MenuRowWithRadioButton() {

		this(TITLE_FIELD_SWITCH_WALLPAPER, DESCRIPTION_FIELD_SWITCH_WALLPAPER);
	}

	/**
	 *
	 * @param titleResourceId
	 * @param descriptionFieldName
	 */
	public MenuRowWithRadioButton(String titleResourceId, String descriptionFieldName) {

		super(titleResourceId, descriptionFieldName);

		ResourceManager rs = ResourceManager.getInstance();
				
		float xScale = 1f;

		if(rs.isTablet()) {
			xScale = ResourceManager.getTabletSmallMenuScale();
		} else {
			xScale = ResourceManager.getXScale();
		}
		
		buttonOn = new ButtonOn(null);
		buttonOn.setChecked(true);
		// Vertical center is TITLE_Y*xScale plus half the difference in height between the title
		// and the on button. Horizontally, each button sits 5*xScale right of the previous actor's
		// right edge.
		buttonOn.setY(TITLE_Y * xScale +(title.getHeight() - buttonOn.getHeight()) / 2f);		
		buttonOn.setX(title.getX() + title.getWidth() + 5f * xScale);
		
		buttonOff = new ButtonOff(null);
		buttonOff.setChecked(false);
		buttonOff.setY(TITLE_Y * xScale +(title.getHeight() - buttonOn.getHeight()) / 2f);				
		buttonOff.setX(buttonOn.getX() + buttonOn.getWidth() + 5f * xScale);
		
		addActor(buttonOn);
		addActor(buttonOff);	
	}

	public boolean buttonOnHit(float x, float y) {
		// Passes the row's own X and Y so the button can offset its bounds into the parent's
		// space.
		return buttonOn.hit(this.getX(), this.getY(), x, y);		
	}
	
	public boolean buttonOffHit(float x, float y) {
		return buttonOff.hit(this.getX(), this.getY(), x, y);	
	}
	
	public void setButtonOnCheck(boolean isOnMode) {
		// Setting both buttons together keeps them opposite, so the pair always shows one checked
		// state.
		buttonOn.setChecked(isOnMode);				
		buttonOff.setChecked(!isOnMode);		
	}
}
