/*
 * Draws a digital HH:MM clock with an AM/PM label and up and down arrows as one scene2d group, and
 * turns vertical dragging into a time offset. setBaseCal stores the reference time and renders it.
 * addMoveVelocityY clamps a drag to the band between movableYBottom and movableYTop and passes the
 * position to setMoveY. setMoveY maps the distance from baseY to an offset of up to 720 minutes
 * either way, then calls setTime to swap the digit and AM/PM textures. The constructor and resized
 * both derive baseY and the band from the screen and header sizes.
 */
package com.draratro.aclock.ui;

import android.util.SparseArray;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draratro.aclock.control.ResourceManager;

import java.util.Calendar;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.android.util.CalendarUtil;
import jp.zalleza.gdx.assets.TextTextureLoader;
import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextTexture;
import jp.zalleza.gdx.scene2d.TextureEx;

public class TimeShiftClock extends GroupEx {
	/**
	 * Design width of the digit row before scaling; the minute digits are right-aligned to it and
	 * the colon is centred in it, so the group's width ends up as WIDTH times the scale.
	 */
	public static final float WIDTH = 290f;
	public static final float TIME_FONT_SIZE = 107.899994f;
	/**
	 * Fraction of ampmWidth by which resized nudges the group away from the AM/PM side, because
	 * the label hangs outside the group's width and would otherwise pull the visible block
	 * off-centre.
	 */
	public static final float AMPM_X_MARGIN = 0.3f;
	public static final float TIME_MAX_WIDTH = 66;
	public static final float TIME_MAX_HEIGHT = 107.899994f;
	public static final float AMPM_MAX_WIDTH = 70;
	public static final float AMPM_MAX_HEIGHT = 65;
	public static final float TIME_LINEHEIGHT = 107.899994f;
	public static final float TIME_LETTER_SPACE = 0f;
	public static final float AMPM_FONT_SIZE = 39;
	public static final float AMPM_LINEHEIGHT = 65;
	public static final float AMPM_LETTER_SPACE = 0f;
	private static final float AMPM_MARGIN = 9f;
	public static final float TIME_Y = 68;

	/**
	 * Asset keys under which the digit, AM/PM and colon textures must already be loaded in the
	 * AssetManager before construction, since the constructor fetches each one by key.
	 */
	public static final String TIME_0 = "TimeShiftClock_String_0";
	public static final String TIME_1 = "TimeShiftClock_String_1";
	public static final String TIME_2 = "TimeShiftClock_String_2";
	public static final String TIME_3 = "TimeShiftClock_String_3";
	public static final String TIME_4 = "TimeShiftClock_String_4";
	public static final String TIME_5 = "TimeShiftClock_String_5";
	public static final String TIME_6 = "TimeShiftClock_String_6";
	public static final String TIME_7 = "TimeShiftClock_String_7";
	public static final String TIME_8 = "TimeShiftClock_String_8";
	public static final String TIME_9 = "TimeShiftClock_String_9";
	public static final String AM_STRING = "TimeShiftClock_String_AM";
	public static final String PM_STRING = "TimeShiftClock_String_PM";
	public static final String TIME_COLON = "TimeShiftClock_String_colon";
	/** 12hour時計のモードですか？（右側にAMPM） */
	private boolean is12hourRight = false;
	/** 12hour時計のモードですか？（左側にAMPM） */
	private boolean is12hourLeft = false;
	/** 数字のテクスチャーMap */
	private SparseArray<TextureEx> textureMap = new SparseArray<TextureEx>();
	/** AMPMの表示状態 */
	private int ampmFlg = 0;
	private TextTexture amTexture;
	private TextTexture pmTexture;
	/**
	 * Scratch calendar reused for every computed time; setMoveY returns this same instance, so a
	 * caller's reference changes on the next move.
	 */
	private Calendar calculateCal = Calendar.getInstance();
	/**
	 * Y of the group at rest; a position equal to baseY means a zero offset.
	 */
	private float baseY = 0;
	/**
	 * Clamp limits for the group's y, placed at baseY plus and minus half of movableYRange; they
	 * stay 0 when isTimeShift is false.
	 */
	private float movableYTop = 0;
	private float movableYBottom = 0;
	private float movableYRange = 0;
	/**
	 * Static AM/PM width, last written by either getAMPMTexture overload and shared by every
	 * instance; resized reads it, and it stays 1f until one of them runs.
	 */
	public static float ampmWidth = 1f;

	private ImageEx arrowTop;
	private ImageEx arrowBottom;

	private ClockDigit hour10;
	private ClockDigit hour1;
	private ImageEx colon;
	private ClockDigit minite10;
	private ClockDigit minite1;
	private ImageEx ampm;

	/** 時刻 */
	private Calendar baseCal;

	private boolean isTimeShift = false;

	/**
	 * Builds loader parameters for a single-line time glyph with colour argument -1, scaling every
	 * size by the tablet short-side scale on tablets and by the x scale otherwise.
	 */
	public static TextTextureLoader.TextTextureParameter getTimeTexture(final String t) {
		float xScale = 1f;
		if (ResourceManager.getInstance().isTablet()) {
			xScale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			xScale = ResourceManager.getXScale();
		}

		return new TextTextureLoader.TextTextureParameter(-1, // color
				TIME_FONT_SIZE * xScale, // fontSize
				TIME_LETTER_SPACE * xScale, // letterSpace
				TIME_LINEHEIGHT * xScale, // lineHeight
				ResourceManager.getInstance().getTypefaceSSTUltraLight(), TIME_MAX_WIDTH
						* xScale, TIME_MAX_HEIGHT * xScale, true, // singleLine
				Align.CENTER, Valign.MIDDLE, t);
	}

	/**
	 * Same scaling as getTimeTexture but with the AM/PM sizes, top vertical alignment and the
	 * light typeface; as a side effect it stores the scaled width in the static ampmWidth.
	 */
	public static TextTextureLoader.TextTextureParameter getAMPMTexture(final String t) {
		float xScale = 1f;
		if (ResourceManager.getInstance().isTablet()) {
			xScale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			xScale = ResourceManager.getXScale();
		}
		ampmWidth = AMPM_MAX_WIDTH * xScale;
		return new TextTextureLoader.TextTextureParameter(-1, // color
				AMPM_FONT_SIZE * xScale, // fontSize
				AMPM_LETTER_SPACE * xScale, // letterSpace
				AMPM_LINEHEIGHT * xScale, // lineHeight
				ResourceManager.getInstance().getTypefaceSSTLight(), AMPM_MAX_WIDTH
						* xScale, AMPM_MAX_HEIGHT * xScale, true, // singleLine
				Align.CENTER, Valign.TOP, t);
	}

	/**
	 * Takes an explicit scale instead of the device scale and passes false for singleLine.
	 */
	public static TextTextureLoader.TextTextureParameter getTimeTexture(final String t, final float baseScale) {
		return new TextTextureLoader.TextTextureParameter(-1, // color
				TIME_FONT_SIZE * baseScale, // fontSize
				TIME_LETTER_SPACE * baseScale, // letterSpace
				TIME_LINEHEIGHT * baseScale, // lineHeight
				ResourceManager.getInstance().getTypefaceSSTUltraLight(), TIME_MAX_WIDTH
						* baseScale, TIME_MAX_HEIGHT * baseScale, false, // singleLine
				Align.CENTER, Valign.MIDDLE, t);
	}

	/**
	 * Explicit-scale AM/PM variant; like the other overload, it overwrites the static ampmWidth.
	 */
	public static TextTextureLoader.TextTextureParameter getAMPMTexture(final String t, final float baseScale) {
		ampmWidth = AMPM_MAX_WIDTH * baseScale;
		return new TextTextureLoader.TextTextureParameter(-1, // color
				AMPM_FONT_SIZE * baseScale, // fontSize
				AMPM_LETTER_SPACE * baseScale, // letterSpace
				AMPM_LINEHEIGHT * baseScale, // lineHeight
				ResourceManager.getInstance().getTypefaceSSTLight(), AMPM_MAX_WIDTH
						* baseScale, AMPM_MAX_HEIGHT * baseScale, false, // singleLine
				Align.CENTER, Valign.TOP, t);
	}


    /**
     * Defaults to the drag-enabled mode with visible arrows.
     */
    public TimeShiftClock() {
        this(true);
    }

    /**
     * Uses the shared asset manager and the device scale, and registers for resize callbacks.
     */
    public TimeShiftClock(boolean isTimeShift) {
		this(ResourceManager.getInstance().getAssetManager(), isTimeShift,
				ResourceManager.getInstance().isTablet() ? ResourceManager.getTabletSmallShortSideScale()
						: ResourceManager.getXScale(), true);
	}

    /**
     * isTimeShift controls arrow visibility and whether a drag band is computed; baseScale
     * multiplies every design size; setResizeListener makes the group touchable and registers it
     * with ResourceManager so resized gets called.
     */
    public TimeShiftClock(AssetManager assetManager, boolean isTimeShift, float baseScale, boolean setResizeListener) {

		ResourceManager rs = ResourceManager.getInstance();

		//変数のセット
		this.isTimeShift = isTimeShift;

		// 上部アイコン
		arrowTop = new ImageEx(assetManager.get("image/timeshift_top_arrow.png", TextureEx.class));
		// 下部アイコン
		arrowBottom = new ImageEx(assetManager.get("image/timeshift_bottom_arrow.png", TextureEx.class));

		arrowTop.setScale(baseScale);
		arrowBottom.setScale(baseScale);

		arrowTop.setVisible(isTimeShift);
		arrowBottom.setVisible(isTimeShift);

		//時刻用のImageEx作成
		hour10 = new ClockDigit(assetManager.get(TIME_1, TextTexture.class));
		// The digits start on the textures for 1, 0, 4 and 9 until setTime or setBaseCal runs.
		hour1 = new ClockDigit(assetManager.get(TIME_0, TextTexture.class));
		colon = new ImageEx(assetManager.get(TIME_COLON, TextTexture.class));
		minite10 = new ClockDigit(assetManager.get(TIME_4, TextTexture.class));
		minite1 = new ClockDigit(assetManager.get(TIME_9, TextTexture.class));

    	//数字テクスチャーMapの作成
    	ClockDigit.digitMap.put(0, assetManager.get(TIME_0, TextTexture.class));
    	// digitMap is static, so every construction refills the shared 0 to 9 table from this
    	// instance's asset manager.
    	ClockDigit.digitMap.put(1, assetManager.get(TIME_1, TextTexture.class));
    	ClockDigit.digitMap.put(2, assetManager.get(TIME_2, TextTexture.class));
    	ClockDigit.digitMap.put(3, assetManager.get(TIME_3, TextTexture.class));
    	ClockDigit.digitMap.put(4, assetManager.get(TIME_4, TextTexture.class));
    	ClockDigit.digitMap.put(5, assetManager.get(TIME_5, TextTexture.class));
    	ClockDigit.digitMap.put(6, assetManager.get(TIME_6, TextTexture.class));
    	ClockDigit.digitMap.put(7, assetManager.get(TIME_7, TextTexture.class));
    	ClockDigit.digitMap.put(8, assetManager.get(TIME_8, TextTexture.class));
    	ClockDigit.digitMap.put(9, assetManager.get(TIME_9, TextTexture.class));

    	amTexture = assetManager.get(AM_STRING, TextTexture.class);
    	pmTexture = assetManager.get(PM_STRING, TextTexture.class);
    	ampm = new ImageEx(amTexture);
    	addActor(ampm);

    	// 0 equals Calendar.AM, which matches the AM texture the label starts with, so setTime
    	// swaps the texture only when the half-day really differs.
    	this.ampmFlg = 0;

    	//各位置を設定する
    	hour10.setY(TIME_Y * baseScale);
    	hour1.setY(TIME_Y * baseScale);
    	colon.setY(TIME_Y * baseScale);
    	minite10.setY(TIME_Y * baseScale);
    	minite1.setY(TIME_Y * baseScale);
    	ampm.setY(TIME_Y * baseScale);

    	// Hours sit at the left edge with hour10 at x 0, the minutes are right-aligned to the
    	// scaled WIDTH, and the colon is centred between them; the AM/PM label starts just past
    	// the last digit.
    	hour1.setX(hour10.getWidth());
    	colon.setX((WIDTH * baseScale - colon.getWidth()) / 2);
    	minite10.setX(WIDTH * baseScale - minite1.getWidth() - minite10.getWidth());
    	minite1.setX(WIDTH * baseScale - minite1.getWidth());
    	ampm.setX(minite1.getX() + minite1.getWidth() + AMPM_MARGIN * baseScale);
    	// The mode comes from CalendarUtil's static flags at construction; left mode puts the
    	// label at a negative x, outside the group's own bounds.
    	if (CalendarUtil.is24Hour) {
    		set24hourMode();
    	} else {
    		if (CalendarUtil.is12HourAMPMLeft) {
    			set12hourLeftMode();
    		} else {
    			set12hourRightMode();
    		}
    	}

    	// 上矢印のY位置
    	arrowTop.setY((hour1.getY() + hour1.getHeight() / 2) * 2 - arrowBottom.getHeight());

    	// The top arrow's y above mirrors the bottom arrow, which stays at y 0, about the digits'
    	// vertical centre: with centre c and height h it spans 2c−h to 2c. The add order below
    	// sets the draw order.
    	addActor(arrowTop);
    	addActor(arrowBottom);
    	addActor(hour10);
    	addActor(hour1);
    	addActor(colon);
    	addActor(minite10);
    	addActor(minite1);
    	// Width stops at the last minute digit, so the AM/PM label lies outside it; height reaches
    	// the top arrow's upper edge, and both are used to centre the group on screen.
    	setWidth(minite1.getX() + minite1.getWidth());
    	// 高さ
    	setHeight(arrowTop.getY() + arrowTop.getHeight());
    	arrowTop.setX((getWidth() - arrowTop.getWidth()) / 2);
    	arrowBottom.setX((getWidth() - arrowBottom.getWidth()) / 2);
    	float y = (rs.getScreenHeight() - getHeight()) / 2;
    	setX((rs.getScreenWidth() - getWidth()) / 2);
    	setY(y);
		baseY = y;

		if (isTimeShift) {
			// The band is twice the gap between the clock's top and the header's bottom, so at
			// movableYTop the clock just touches the header. Example: screen 1000, header 100 and
			// height 300 give y 350 and a gap of 1000−100−350−300 = 250, so range 500, top 600 and
			// bottom 100.
			movableYRange = (rs.getScreenHeight() - rs.getHeader().getCenterInfo().getHeight() - y - (arrowTop.getY() + arrowTop.getHeight())) * 2;
			movableYTop = y + (movableYRange / 2);
			movableYBottom = y - (movableYRange / 2);
		}

		if (setResizeListener) {
			this.setTouchable(Touchable.enabled);
			rs.addResizeListener(this);
		}

	}

	@Override
	public void resized(float width, float height, boolean isVertical) {
		// Re-centres for the new size; in the 12-hour modes x moves by 30% of ampmWidth away from
		// the label side, so the label and the digits together sit nearer the centre.
		float y = (height - getHeight()) / 2;
		ResourceManager rs = ResourceManager.getInstance();
		setY(y);
		if(is12hourRight){
			setX((width - getWidth()) / 2 - ampmWidth * AMPM_X_MARGIN);
		}else if(is12hourLeft){
			setX((width - getWidth()) / 2 + ampmWidth * AMPM_X_MARGIN);
		}else{
			setX((width - getWidth()) / 2);
		}
		baseY = y;

		// Uses the same formula as the constructor, but takes the screen height from
		// ResourceManager rather than the height passed in.
		if (isTimeShift) {
			movableYRange = (rs.getScreenHeight() - rs.getHeader().getCenterInfo().getHeight() - y - (arrowTop.getY() + arrowTop.getHeight())) * 2;
			movableYTop = y + (movableYRange / 2);
			movableYBottom = y - (movableYRange / 2);
		}
	}

    public void setBaseCal(Calendar cal) {
		// Keeps the reference as given; setMoveY reads its fields on every move, so this must be
		// called before any drag.
		baseCal = cal;
		// Copies the date and the time to the second into the scratch calendar and renders it with
		// a zero offset.
		calculateCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		setTime(calculateCal);
	}

	public Calendar addMoveVelocityY(float addVelocityY) {
		float y = getY();
		// Subtracting the velocity means a positive velocity moves the group down; clamping keeps
		// the offset within 720 minutes either way while baseY sits midway in the band.
		float next = y - addVelocityY;
		if (next > movableYTop) {
			next = movableYTop;
		} else if (next < movableYBottom) {
			next = movableYBottom;
		}
		return setMoveY(next);
	}

	public Calendar setMoveY(float y) {
		Calendar cal = this.baseCal;
		Calendar rtn = this.calculateCal;
		// Rebuilt from baseCal on every call, so offsets don't add up across moves.
		rtn.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

		// 可動範囲の半分で12時間（720分）ずらす
		float monutePercent = (baseY - y) / (movableYRange / 2);
		int addMinute = Math.round(monutePercent * 720);
		setY(y);
		// Calendar.add carries over into hours and days, so a shift past midnight also changes the
		// date.
		rtn.add(Calendar.MINUTE, addMinute);
		setTime(rtn);

		return rtn;
	}

	/**
	 * 時計をセットする
	 *
	 * @param cal
	 */
	public void setTime(final Calendar cal) {
		//数字の変更
		Integer[] hhmm = CalendarUtil.getFormatedBaseTimeIntArray(cal);
			// The four entries are used as hour tens, hour units, minute tens and minute units, in
			// that order.
			hour10.setDigit(hhmm[0]);
			hour1.setDigit(hhmm[1]);
			minite10.setDigit(hhmm[2]);
			minite1.setDigit(hhmm[3]);

		// The label texture changes only when the half-day differs from ampmFlg, so repeated calls
		// within AM or PM leave it alone.
		int ampmTmp = cal.get(Calendar.AM_PM);
		if (ampmFlg != ampmTmp) {
			switch (ampmTmp) {
				case Calendar.AM:
					ampm.setTexture(amTexture);
					ampmFlg = ampmTmp;
					break;

				case Calendar.PM:
					ampm.setTexture(pmTexture);
					ampmFlg = ampmTmp;
					break;
			}
		}
	}

	/**
	 * Clears both flags so that resized centres the digits without an AM/PM offset.
	 */
	public void set24hourMode() {
		is12hourLeft = false;
		is12hourRight = false;
		ampm.setVisible(false);
	}

	public void set12hourRightMode() {
		// The margin uses the device scale, not the constructor's baseScale.
		float xScale = 1f;
		if (ResourceManager.getInstance().isTablet()) {
			xScale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			xScale = ResourceManager.getXScale();
		}

		ampm.setVisible(true);
		ampm.setX(minite1.getX() + minite1.getWidth() + AMPM_MARGIN * xScale);
		is12hourLeft = false;
		is12hourRight = true;
	}

	public void set12hourLeftMode() {
		float xScale = 1f;
		if(ResourceManager.getInstance().isTablet()) {
			xScale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			xScale = ResourceManager.getXScale();
		}

		ampm.setVisible(true);
		// Puts the label left of x 0 by its own width plus the margin, outside the group's bounds.
		ampm.setX(-ampm.getWidth() - AMPM_MARGIN * xScale);
		is12hourRight = false;
		is12hourLeft = true;

	}

	/**
	 * These accessors let callers override the rest position and the band; addMoveVelocityY and
	 * setMoveY read the fields directly, and resized overwrites them.
	 */
	public float getBaseY() {
		return baseY;
	}

	public void setBaseY(float baseY) {
		this.baseY = baseY;
	}

	public float getMovableYTop() {
		return movableYTop;
	}

	public void setMovableYTop(float movableYTop) {
		this.movableYTop = movableYTop;
	}

	public float getMovableYBottom() {
		return movableYBottom;
	}

	public void setMovableYBottom(float movableYBottom) {
		this.movableYBottom = movableYBottom;
	}

	public float getMovableYRange() {
		return movableYRange;
	}

	public void setMovableYRange(float movableYRange) {
		this.movableYRange = movableYRange;
	}

}
