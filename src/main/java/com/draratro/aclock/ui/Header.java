/*
 * Builds the top bar: a 45%-opaque gradient plus five HeaderInfo pages laid side by side one
 * screen width apart, with slot 2 the one on screen. Slots are tracked by each page's offsetNum.
 * addEachOffsetNum rotates the slots and wraps pages that fall off an end, while moveX slides
 * every page by an eased share of the screen width. resetOffset puts the pages back in array
 * order. The header registers itself with ResourceManager as the header and as a resize listener.
 */
package com.draratro.aclock.ui;

import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.ThumbnailData;

import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;

public class Header extends GroupEx {

	public static final String LOG = Header.class.getSimpleName();
	private ImageEx bg;
	private HeaderInfo centerInfo;
	private TweenEquation ease = Sine.INOUT;
	/**
	 * The five pages in creation order; slot arithmetic assumes exactly five.
	 */
	private Array<HeaderInfo> headerInfos = new Array<HeaderInfo>();

	// ** GETTER and SETTER ***********************
	public HeaderInfo getCenterInfo() {
		return centerInfo;
	}

	public void setCenterInfo(HeaderInfo centerInfo) {
		this.centerInfo = centerInfo;
	}

	public Array<HeaderInfo> getHeaderInfos() {
		return headerInfos;
	}

	public void setHeaderInfos(Array<HeaderInfo> headerInfos) {
		this.headerInfos = headerInfos;
	}

	public Header() {

		float screenWidth = Gdx.graphics.getWidth();

		ResourceManager resourceManager = ResourceManager.getInstance();
		resourceManager.getShortSidePixel();
		/**
		 * headerのbg
		 */
		bg = new ImageEx(Gdx.files.internal("image/gradient_header.png"));
		// Same scaling rule as the footer background: short side on tablets, screen width on
		// phones.
		float scaleX = 1f;
		if (resourceManager.isTablet()) {
			scaleX = resourceManager.getShortSidePixel() / bg.getWidth();
		} else {
			scaleX =  screenWidth/ bg.getWidth();
		}
		float height = bg.getHeight();
		bg.setHeight(height * scaleX);
		bg.setWidth(screenWidth);
		bg.layout();
		//ここで透明度を指定
		bg.setOpacity(0.45f);
		addActor(bg);

		// 各インフォメーションの初期設定
		int thumbnailDataHead = resourceManager.getThumbnailHeadNumber();
		for (int i = 0; i < 5; i++) {
			HeaderInfo info = new HeaderInfo(i);
			// Equals (i - 2) times the screen width, so page 0 sits at -2W and page 2 at 0, on
			// screen.
			float setX = (-screenWidth * 2f) + (i * screenWidth);
			info.setX(setX);
			headerInfos.add(info);
			// Aligns the page's top with the background's top.
			info.setY(bg.getHeight() - info.getHeight());

			if (i == 2) {
				centerInfo = info;
			}
			ThumbnailData thumbnailData = resourceManager.getThumbnailData(thumbnailDataHead + i);
			// ランダム追加　
			info.setThumbnailData(thumbnailData,false);
			if (thumbnailData.isRandam()) {
				if (i == 2) {
					info.setVisible(true);
				}
			}
			addActor(info);
		}

		ResourceManager.getInstance().setHeader(this);
		setHeight(bg.getHeight());
		// Pins the header to the top of the screen.
		setY(resourceManager.getScreenHeight() - getHeight());
		resourceManager.addResizeListener(this);
	}

	@Override
	public void resized(float newWidth, float newHeight, boolean isVertical) {

		float scaleX = newWidth / bg.getTextureWidth();
		bg.setWidth(newWidth);
		bg.layout();

		// Re-places each page from its current offsetNum, using the new Gdx width.
		for (HeaderInfo info : headerInfos) {
			info.computeX();
		}
		setY(newHeight - getHeight());
	}

	public float getHeaderInfoHeight() {
		return headerInfos.get(0).getHeight();
	}

	/**
	 * 世界遺産の情報を表示させる。
	 * 
	 * @param heritageName
	 * @param country
	 */
	public void setCurrentInfo(String heritageName, String country) {
		centerInfo.setInfo(heritageName, country);
	}

	/**
	 * Shifts every page's slot by num. A page pushed past 4 wraps to 0, and one pushed below 0
	 * wraps to 4, not modulo. Each wrapped page takes the given thumbnail data with labels. For
	 * example, with num 1 the page in slot 4 goes to 0 with new data, and the page in slot 1
	 * becomes centerInfo. X is not updated here, so computeX or moveX must follow.
	 */
	public void addEachOffsetNum(int num, ThumbnailData thumbnailData) {
		for (HeaderInfo info : headerInfos) {
			int offsetNum = info.getOffsetNum();
			if (offsetNum + num > 4) {
				info.setOffsetNum(0);
				info.setThumbnailData(thumbnailData);
			} else if (offsetNum + num < 0) {
				info.setOffsetNum(4);
				info.setThumbnailData(thumbnailData);
			} else {
				if (offsetNum + num == 2) {
					centerInfo = info;
				}
				info.setOffsetNum(offsetNum + num);
			}
		}
	}

	/**
	 * Slot numbers follow the array's order, so the first page becomes slot 0 and the third page
	 * becomes the centre.
	 */
	public void resetOffset() {
		int num = 0;
		for (HeaderInfo info : headerInfos) {
			info.setOffsetNum(num);
			if (num == 2) {
				centerInfo = info;
			}
			info.computeX();
			num++;
		}
	}

	/**
	 * Returns the last page in array order whose data is random, or null if there is none.
	 */
	public HeaderInfo getRandomHeaderInfo() {
		HeaderInfo rtnInfo = null;
		for (HeaderInfo info : headerInfos) {
			if (info.getThumbnailData().isRandam()) {
				rtnInfo = info;
			}
		}
		return rtnInfo;
	}

	/**
	 * The ease is applied to the size of the drag and the sign is restored afterwards, so left and
	 * right drags are symmetric. For example, -0.5 with Sine.INOUT gives -W/2. Each page's X is
	 * recomputed from its slot, so repeated calls do not add up.
	 */
	public void moveX(float percent) {
		float screenWidth = Gdx.graphics.getWidth();

		float marginAddX = 0f;
		if (percent < 0) {
			marginAddX = -screenWidth * ease.compute(-percent);
		} else {
			marginAddX = screenWidth * ease.compute(percent);
		}

		for (HeaderInfo info : headerInfos) {
			info.moveX(marginAddX);
		}
	}
}
