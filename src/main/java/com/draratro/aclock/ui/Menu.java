/*
 * Builds the options menu as a group of rows with its own slide-in animation. The constructor
 * creates the logo, two switch rows, the storage row, three link rows, two border lines and the
 * share row. It then stacks them from the bottom up and places the group so the logo's top sits a
 * fixed margin below the top of the screen. After that it registers itself with the
 * ResourceManager and as a resize listener. moveX slides each child in from the left at its own
 * rate and fades the header, info tab and footer buttons as the logo arrives. resized only moves
 * the group vertically.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class Menu extends GroupEx {

	public static final String LOG = Menu.class.getSimpleName();

	public static final float LOGO_MARGIN_X= 55f;
	public static final float LOGO_MARGIN_TABLET_X= 81f;
	public static final float LOGO_MARGIN_BOTTOM= 100f;
	public static final float LOGO_MARGIN_BOTTOM_TABLET= 57f;

	public static final float MOVE_X_STEP = 0.125f;
	public static final float BORDER_WIDTH = 580f;

	public static final float TOP_MARGIN = 84f;

	private ImageEx menuLogo;
	private MenuRowWithRadioButton switchWallpaper;
	private MenuRowWithRadioButton switchMusic;
	private MenuChangeDirectory changeDirectory;
	private MenuLink term_of_use;
	private MenuLink about_a;
	private MenuLink faq;
	private MenuShareThisApp shareThisApp;

	private ImageEx border1;
	private ImageEx border2;

	/**
	 * Resting X of the logo and of both borders once fully slid in. The constructor starts them
	 * there, and moveX never lets them pass it.
	 */
	private float logoVisibleX = 0;
	private float borderVisibleX = 0;

	private float leftX = 0;

	public Menu() {

		ResourceManager rs = ResourceManager.getInstance();
		PreferenceManager pm = PreferenceManager.getInstance();
		AssetManager as = ResourceManager.getInstance().getAssetManager();

		float xScale;
		float yScale;

		// Tablets take tablet-specific scales. xScale sizes and spaces almost everything in both
		// directions; yScale is used only to scale TOP_MARGIN when placing the whole group.
		boolean isTablet = rs.isTablet();
		if(isTablet) {
			xScale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			xScale = ResourceManager.getXScale();
		}

		if(isTablet) {
			yScale = ResourceManager.getTabletSmallMenuScale();
		} else {
			yScale  = ResourceManager.getYScale();
		}

		float shortSideScale = ResourceManager.getShortSideScale();

		float screenHeight = Gdx.graphics.getHeight();

		logoVisibleX = isTablet ? LOGO_MARGIN_TABLET_X * xScale : LOGO_MARGIN_X * xScale;
		borderVisibleX = 70f * xScale;

		//---------------------------------------------------------------------

		menuLogo = new ImageEx(as.get("image/menu_logo.png", TextureEx.class));
		// Both sides are scaled by xScale, so the logo keeps the aspect ratio of its texture.
		menuLogo.setWidth(menuLogo.getWidth() * xScale);
		menuLogo.setHeight(menuLogo.getHeight() * xScale);
		menuLogo.layout();

		// ロゴ表示位置
		menuLogo.setX(logoVisibleX);

		addActor(menuLogo);

		//---------------------------------------------------------------------

		switchWallpaper = new MenuRowWithRadioButton();
		switchWallpaper.setButtonOnCheck(pm.isWallpaperChange());
		addActor(switchWallpaper);

		switchMusic = new MenuRowWithRadioButton(
				MenuRowWithRadioButton.TITLE_FIELD_SWITCH_MUSIC,
				MenuRowWithRadioButton.DESCRIPTION_FIELD_SWITCH_MUSIC
		);
		switchMusic.setButtonOnCheck(pm.isPlayMusicOnApp());
		addActor(switchMusic);

		changeDirectory = new MenuChangeDirectory();
		addActor(changeDirectory);

		//---------------------------------------------------------------------

		leftX = -ResourceManager.getInstance().getScreenWidth();

		TextureEx borderTex =
				ResourceManager.getInstance().getAssetManager().get(
						"image/border_1px.png", TextureEx.class);
		// The wrap mode is set on the one texture fetched from the asset manager, so it covers
		// both borders built from it.
		borderTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

		border1 = new ImageEx(borderTex);
		// A one-pixel border image becomes a line by stretching its width to BORDER_WIDTH times
		// xScale.
		border1.setWidth(BORDER_WIDTH * xScale);
		border1.setX(borderVisibleX);
		addActor(border1);

		term_of_use = new MenuLink(MenuLink.LINK_TERM_OF_USE);
		addActor(term_of_use);

		about_a = new MenuLink(MenuLink.LINK_ABOUT_A);
		addActor(about_a);

		faq = new MenuLink(MenuLink.LINK_FAQ);
		addActor(faq);

		border2 = new ImageEx(borderTex);
		border2.setX(borderVisibleX);
		border2.setWidth(BORDER_WIDTH * xScale);
		addActor(border2);

		shareThisApp = new MenuShareThisApp();
		addActor(shareThisApp);

		//---------------------------------------------------------------------
		// Y座標の配置
		//---------------------------------------------------------------------

		border2.setY(shareThisApp.getY() + shareThisApp.getHeight() + 20f * xScale);

		// Layout runs bottom-up. border2 sits 20*xScale above the top of shareThisApp, at whatever
		// Y that row already has. Every later actor's Y is the previous actor's top plus a gap, so
		// the order of these statements is the stacking order. Tablets use shortSideScale for the
		// gaps and phones use xScale.
		if(isTablet) {
			faq.setY(border2.getY() + border2.getHeight() + 21f * shortSideScale);
		} else {
			faq.setY(border2.getY() + border2.getHeight());
		}

		about_a.setY(faq.getY() + faq.getHeight());

		term_of_use.setY(about_a.getY() + about_a.getHeight());

		if(isTablet) {
			border1.setY(term_of_use.getY() + term_of_use.getHeight() + 21f * shortSideScale);
		} else {
			border1.setY(term_of_use.getY() + term_of_use.getHeight() + 17f * xScale);
		}

		if(isTablet) {
			changeDirectory.setY(border1.getY() + border1.getHeight() + 10f * shortSideScale);
		} else {
			changeDirectory.setY(border1.getY() + border1.getHeight() + 12f * xScale);
		}

		switchMusic.setY(changeDirectory.getY() + changeDirectory.getHeight());

		switchWallpaper.setY(switchMusic.getY() + switchMusic.getHeight());

		// ロゴ表示位置
		if(isTablet) {
			menuLogo.setY(switchWallpaper.getY() + switchWallpaper.getHeight() + LOGO_MARGIN_BOTTOM_TABLET * shortSideScale);
		} else {
			menuLogo.setY(switchWallpaper.getY() + switchWallpaper.getHeight() + LOGO_MARGIN_BOTTOM * xScale);
		}

		// メニュービューの表示位置
		this.setY(screenHeight -( TOP_MARGIN * yScale + menuLogo.getY() + menuLogo.getHeight()));

		// The group's Y has just been set so the logo's top lands TOP_MARGIN*yScale below the
		// screen top. For example, height 1920, yScale 1 and a logo top of 1500 in the group give
		// Y = 1920 - (84 + 1500) = 336. Registration comes only after this layout is finished.
		ResourceManager.getInstance().setMenu(this);

		rs.addResizeListener(this);
	}

	/**
	 * Repeats the constructor's group-Y formula with the new height. Children are not re-laid, so
	 * the logo's Y inside the group is still the one from construction.
	 */
	@Override
	public void resized(float width, float height, boolean isVertical) {

		float yScale  = ResourceManager.getInstance().isTablet() ? ResourceManager.getTabletSmallMenuScale() : ResourceManager.getYScale();

		// メニュービューの表示位置
		this.setY(height -( TOP_MARGIN * yScale + menuLogo.getY() + menuLogo.getHeight()));
	}

	/**
	 * 移動させる
	 * @param dx
	 */
	public void moveX(float dx) {

		// Each child's X is -W + W*dx/d, plus its resting offset where it has one, capped at its
		// rest position. So each child is one screen width left of rest at dx 0 and arrives at dx
		// = d. The divisors are 0.125 for the logo and 0.25 for wallpaper. They are 0.375 for
		// music, directory and border1, 0.5 for terms, 0.625 for about, 0.75 for border2 and faq,
		// and 0.875 for share. This staggers the slide-in, and every child is in place from dx
		// 0.875.
		float screenWidth = ResourceManager.getInstance().getScreenWidth();
		ResourceManager rs = ResourceManager.getInstance();

		float logoX = -screenWidth + (screenWidth * dx / MOVE_X_STEP) + logoVisibleX;

		if(logoX > logoVisibleX) {
			logoX = logoVisibleX;
		}

		// ロゴの表示位置からの移動率
		float movePercent = 1f - (logoX - logoVisibleX) / -screenWidth;

		// For dx between 0 and 0.125, movePercent runs from 0 to 1. At dx 0.0625, logoX -
		// logoVisibleX is -W/2, giving movePercent 0.5 and opacity 0.5. From dx 0.125 on, opacity
		// is 0.
		rs.getHeader().setOpacity(1f - movePercent);
		rs.getInfoTab().setOpacity(1f - movePercent);
		rs.getFooter().setButtonsOpacity(1f - movePercent);

		menuLogo.setX(logoX);

		// 壁紙切替
		float switchX = -screenWidth + ( screenWidth * dx / 0.250f);

		if(switchX > 0) {
			switchX = 0;
		}
		switchWallpaper.setX(switchX);

		// 音楽再生切替
		float switchMusicX = -screenWidth + ( screenWidth * dx / 0.375f);

		if(switchMusicX > 0) {
			switchMusicX = 0;
		}
		switchMusic.setX(switchMusicX);

		// データ保存先切替
		float changeX = -screenWidth + ( screenWidth * dx / 0.375f);

		if(changeX > 0) {
			changeX = 0;
		}
		changeDirectory.setX(changeX);

		// Border
		float border1X = -screenWidth + ( screenWidth * dx / 0.375f) + borderVisibleX;

		if(border1X > borderVisibleX) {
			border1X = borderVisibleX;
		}
		border1.setX(border1X);

		// 利用規約リンク
		float termX = -screenWidth + ( screenWidth * dx / 0.500f);

		if(termX > 0) {
			termX = 0;
		}
		term_of_use.setX(termX);

		float aboutAX = -screenWidth + ( screenWidth * dx / 0.625f);
		if(aboutAX > 0) {
			aboutAX = 0;
		}
		about_a.setX(aboutAX);

		// Border
		float border2X = -screenWidth + ( screenWidth * dx / 0.750f) + borderVisibleX;

		if(border2X > borderVisibleX) {
			border2X = borderVisibleX;
		}
		border2.setX(border2X);

		float faqX = -screenWidth + ( screenWidth * dx / 0.750f );
		if(faqX > 0) {
			faqX = 0;
		}
		faq.setX(faqX);

		float shareThisX = -screenWidth + ( screenWidth * dx / 0.875f);

		if(shareThisX > 0) {
			shareThisX = 0;
		}
		shareThisApp.setX(shareThisX);
	}

	/**
	 * オプションメニューのテキストのラベルを変更する.
	 */
	public void setUseDirectoryName(boolean isExternal) {
		// Only the directory row's description changes; the row's position and size stay as laid
		// out.
		changeDirectory.changeCurrentDirectoryDescription(isExternal);
	}

	//---

	/**
	 * @return the switchWallpaper
	 */
	public MenuRowWithRadioButton getSwitchWallpaper() {
		return switchWallpaper;
	}

	/**
	 * @return the switchMusic
	 */
	public MenuRowWithRadioButton getSwitchMusic() {
		return switchMusic;
	}

	/**
	 * @return the changeDirectory
	 */
	public MenuChangeDirectory getChangeDirectory() {
		return changeDirectory;
	}

	/**
	 * @return the term_of_use
	 */
	public MenuLink getTerm_of_use() {
		return term_of_use;
	}

	/**
	 * @return the about_a
	 */
	public MenuLink getAbout_a() {
		return about_a;
	}

	/**
	 * @return the faq
	 */
	public MenuLink getFaq() {
		return faq;
	}

	/**
	 * @return the shareThisApp
	 */
	public MenuShareThisApp getShareThisApp() {
		return shareThisApp;
	}
}
