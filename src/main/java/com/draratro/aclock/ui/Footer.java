/*
 * Builds the bottom bar as one touch-enabled group: a gradient background stretched to the screen
 * width, a share mark and "share" text image that start fully transparent, list and menu buttons
 * with their own hit tests, and a centred time-shift mark. The constructor takes every texture and
 * the share text image from the ResourceManager's AssetManager, so those assets must already be
 * loaded before a Footer is built. It then registers itself with ResourceManager as the footer and
 * as a resize listener, and resized() re-places the pieces horizontally. The opacity methods
 * cross-fade between the share assets and the buttons.
 */
package com.draratro.aclock.ui;

import aurelienribon.tweenengine.TweenEquation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.scene2d.TouchableGroupEx;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class Footer extends TouchableGroupEx {

	private ImageEx bg;

	/**
	 * AssetManager key under which the share text image is fetched in the constructor.
	 */
	public static final String SHARE_TEXT = "Footer_share_text";
	private static final float SHARE_MARK_MARGIN = 20f;
	public static final float SHARE_MARK_SMARTPHONE_Y = 82f;
	public static final float SHARE_MARK_TABLET_Y = 26f;
	public static final float SHARE_THIS_PHOTO_Y = 94f;
	public static final float SHARE_THIS_PHOTO_TABLET_Y = 26f;
	private ImageEx shareMark;
	private TextImageEx shareThisPhoto;
	private ImageEx listButton;
	private ImageEx menuButton;
	private ImageEx timeShiftMark;

	
	
	// ** GETTER and SETTER ***********************
	public ImageEx getListButton() {
		return listButton;
	}

	public void setListButton(ImageEx listButton) {
		this.listButton = listButton;
	}

	public ImageEx getMenuButton() {
		return menuButton;
	}

	public void setMenuButton(ImageEx menuButton) {
		this.menuButton = menuButton;
	}

	/**
	 * Scale is the tablet short-side scale on tablets and the X scale on phones. The argument
	 * order matches HeaderInfo's parameters, which use named constants, so this asks for a font
	 * size of 36.4 and a line height of 37.7, no letter spacing, and a box of 270 by 39, all
	 * multiplied by that scale. The text is left-aligned and vertically centred.
	 */
	public static TextImageExLoader.TextImageExParameter getShareTextParameter(String shareText) {

		float scale;
		// summary>
		// タブレット用にスケールする
		// </summary>
		ResourceManager resourceManager = ResourceManager.getInstance();
		if (resourceManager.isTablet()) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getXScale();
		}

		TextImageExLoader.TextImageExParameter param = new TextImageExLoader.TextImageExParameter(
				-1, 36.399998f * scale, 0, 37.699997f * scale, ResourceManager.getInstance()
						.getTypefaceSSTLight(), 270 * scale, 39 * scale, true, Align.LEFT, Valign.MIDDLE, shareText);
		return param;
	}

	public Footer() {

		float scale;
		ResourceManager resourceManager = ResourceManager.getInstance();
		AssetManager assetManager = resourceManager.getAssetManager();
		boolean isTablet = resourceManager.isTablet();
		/**
		 * タブレット用にスケールする
		 */
		if (resourceManager.isTablet()) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getXScale();
		}
		float screenWidth = ResourceManager.getInstance().getScreenWidth();

		// bg
		bg = new ImageEx(assetManager.get("image/gradient_footer.png", TextureEx.class));
		// On phones the texture is scaled by screen width over texture width, which keeps its
		// aspect ratio. For example, a 640-wide texture on a 1080 screen gives 1.6875. On tablets
		// the height follows the short side instead, while the width is still stretched to the
		// full screen.
		float scaleX = 1f;
		if (resourceManager.isTablet()) {
			scaleX = resourceManager.getShortSidePixel() / bg.getWidth();
		} else {
			scaleX =  screenWidth/ bg.getWidth();
		}

		bg.setHeight(bg.getHeight() * scaleX);
		bg.setWidth(screenWidth);
		bg.layout();
		addActor(bg);

		// shareMark
		shareMark = new ImageEx(assetManager.get("image/share_mark.png", TextureEx.class));
		shareMark.setWidth(shareMark.getWidth() * scale);
		shareMark.setHeight(shareMark.getHeight() * scale);
		shareMark.setY((isTablet ? SHARE_MARK_TABLET_Y : SHARE_MARK_SMARTPHONE_Y) * scale);
		shareMark.setOpacity(0f);
		addActor(shareMark);

		// shareThisPhoto
		shareThisPhoto = assetManager.get(SHARE_TEXT, TextImageEx.class);
		// Centres the text vertically on the share mark, then raises it by 3 scaled pixels.
		shareThisPhoto
				.setY(
				(shareMark.getY() + (shareMark.getHeight() - shareThisPhoto.getHeight()) / 2f) + 3f * scale);
		// Centres the text, gap and mark as one block. For example, text 300, mark 50 and gap 20
		// make 370, so on a 1080 screen the text starts at 355.
		float shareAllWidth = shareThisPhoto.getDrawnWidth() + shareMark.getWidth() + SHARE_MARK_MARGIN * scale;
		shareThisPhoto.setX((screenWidth - shareAllWidth) / 2f);
		shareThisPhoto.setOpacity(0f);
		addActor(shareThisPhoto);

		// 再計算
		shareMark.setX(shareThisPhoto.getX() + shareThisPhoto.getDrawnWidth() + SHARE_MARK_MARGIN * scale);

		listButton = new ImageEx(assetManager.get("image/btn_list.png", TextureEx.class)) {

			@Override
			public Actor hit(float x, float y, boolean touchable) {
				// Flips y against the screen height, then tests the point against this button's
				// own bounds, ignoring the touchable argument. It returns null for any point
				// outside.
				y = Gdx.graphics.getHeight() - y;
				if (getX() <= x && x <= getX() + getWidth() && getY() <= y && y <= getY() + getHeight()) {
					return this;
				}
				return null;
			}
		};

		listButton.setHeight(listButton.getHeight() * scale);
		listButton.setWidth(listButton.getWidth() * scale);
		// The list button sits flush against the right edge; the menu button's X is never set
		// here.
		listButton.setX(screenWidth - listButton.getWidth());
		listButton.layout();
		listButton.setTouchable(Touchable.enabled);

		addActor(listButton);

		menuButton = new ImageEx(assetManager.get("image/btn_menu.png", TextureEx.class)) {

			@Override
			public Actor hit(float x, float y, boolean touchable) {
				y = Gdx.graphics.getHeight() - y;
				if (getX() <= x && x <= getX() + getWidth() && getY() <= y && y <= getY() + getHeight()) {
					return this;
				}
				return null;
			}
		};
		menuButton.setHeight(menuButton.getHeight() * scale);
		menuButton.setWidth(menuButton.getWidth() * scale);
		menuButton.layout();
		menuButton.setTouchable(Touchable.enabled);
		addActor(menuButton);

		// TimeShift
		timeShiftMark = new ImageEx(assetManager.get("image/btn_timeshift.png", TextureEx.class));
		// The time-shift mark is scaled through its texture base scale rather than by setting
		// width and height, and layout() must run before getWidth() is read for centring.
		timeShiftMark.setTextureBaseScale(scale);
		timeShiftMark.layout();
		timeShiftMark.setX((screenWidth - timeShiftMark.getWidth()) / 2f);

		addActor(timeShiftMark);

		// The group takes its size from the scaled background.
		setHeight(bg.getHeight());
		setWidth(bg.getWidth());
		resourceManager.setFooter(this);
		resourceManager.addResizeListener(this);
	}

	/**
	 * Always uses the tablet short-side scale, and gaps the text and mark by 35 scaled units using
	 * getWidth(). The background is only widened here; its height stays as built.
	 */
	@Override
	public void resized(float newWidth, float newHeight, boolean isVertical) {

		float scale = ResourceManager.getTabletSmallShortSideScale();

		bg.setWidth(newWidth);
		bg.layout();
		shareThisPhoto.setX((newWidth - (shareThisPhoto.getWidth() + shareMark.getWidth() + 35 * scale)) / 2f);
		shareMark.setX(shareThisPhoto.getX() + shareThisPhoto.getWidth() + 35 * scale);
		listButton.setX(newWidth - listButton.getWidth());
		timeShiftMark.setX((newWidth - timeShiftMark.getWidth()) / 2f);
	}

	/**
	 * ボタンのfadeIn
	 */
	public void buttonFadeIn(float duration, TweenEquation ease) {
		// Starts the same fade on all three buttons, passing null and 0 for the other arguments.
		menuButton.startFadeIn(duration, null, ease, 0);
		listButton.startFadeIn(duration, null, ease, 0);
		timeShiftMark.startFadeIn(duration, null, ease, 0);
	}

	public void setButtonsOpacity(float opacity) {
		menuButton.setOpacity(opacity);
		listButton.setOpacity(opacity);
		timeShiftMark.setOpacity(opacity);
	}

	/**
	 * Cross-fades, so the two sides always sum to 1: an opacity of 0.3 shows the share assets at
	 * 0.3 and the buttons at 0.7.
	 */
	public void setShareAssetOpacity(float opacity) {
		shareMark.setOpacity(opacity);
		shareThisPhoto.setOpacity(opacity);
		menuButton.setOpacity(1 - opacity);
		listButton.setOpacity(1 - opacity);
		timeShiftMark.setOpacity(1 - opacity);
	}
}
