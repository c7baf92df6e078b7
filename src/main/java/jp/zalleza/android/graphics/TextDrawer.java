/*
 * Lays out and draws a list of TextProperty blocks as one box. update grows a base widthPixels by
 * heightPixels rectangle to cover every block, aligns it and records the local and global
 * rectangles. draw then renders each block at its offset through innerDrawText, which wraps lines
 * by width and at [r] markers and draws characters one by one with letterSpace between them.
 * setAlphaRatio passes one clamped ratio to every block.
 */
package jp.zalleza.android.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextDrawer extends BitmapHolder {
	public int textColor = -1;
	public ArrayList<TextProperty> properties = new ArrayList<TextProperty>();
	/**
	 * Dot does not match line terminators, so text with a newline anywhere does not match this
	 * pattern and is drawn as plain wrapped text.
	 */
	private final String REG_PLACE = "^(.*?)\\[(r)\\](.*)";
	private final String REG_RETURN = "r";
	/**
	 * Scratch rectangle reused for each property in update.
	 */
	public Rect tmpRect = new Rect();
	/**
	 * Minimum box size; update starts orgRect from these before adding the properties' boxes.
	 */
	public int heightPixels = 0;
	public int widthPixels = 0;
	
	public void setTextProperty(TextProperty textProp) {
		this.properties.add(textProp);
	}
	
	public TextDrawer() {
		this.setIsDebug(false);
		this.debugPaint.setColor(Color.CYAN);
	}

	public void update(long now, int parentX, int parentY) {
		super.update(now, parentX, parentY);
		this.drawRect.set(0, 0, this.widthPixels, this.heightPixels);
		
		// orgRect becomes the union of this base box and every property's box: a base of 100x20
		// with a property at (0,10) sized 120x30 gives (0,0,120,40).
		this.orgRect.set(0, 0, this.widthPixels, this.heightPixels);
		int propLen = this.properties.size();
		for(int i = 0; i < propLen; i++) {
			TextProperty prop = properties.get(i);
			prop.update(now, parentX, parentY);
			this.tmpRect.set((int)prop.getX(), (int)prop.getY(), (int)prop.getX() + prop.getWidth(), (int)prop.getY() + prop.getHeight());
			this.orgRect.union(this.tmpRect);
		}

		float toX = this.align.getBasePoint(this.getX(), this.getWidth());
		float toY = this.valign.getBasePoint(this.getY(), this.getHeight());

		int thisPointX = (int)toX + parentX;
		int thisPointY = (int)toY + parentY;
		// drawRect takes orgRect's size at the aligned point; globalRect adds the parent offset
		// and sizes itself from getWidth and getHeight.
		this.drawRect.set(toX, toY, this.orgRect.width() + toX, this.orgRect.height() + toY);
		this.globalRect.set(thisPointX, thisPointY, thisPointX + this.getWidth(), thisPointY + this.getHeight());
		this.drawCull = !this.getVisible();
	}
	
	public void setAlphaRatio(float ratio) {
		ratio = ratio < 0 ? 0 : (ratio > 1f ? 1f : ratio);
		this.alphaRatio = ratio;
		for(int i = 0, propLen = this.properties.size(); i < propLen; i++) {
			TextProperty textProp = properties.get(i);
			textProp.setAlphaRatio(this.alphaRatio);
		}
	}
	
	public void draw(Canvas canvas) {
		if(!this.drawCull) {
			for(int i = 0, propLen = this.properties.size(); i < propLen; i++) {
				TextProperty textProp = properties.get(i);
				// Each block is drawn at this box's aligned corner plus the block's own offset;
				// the same point is passed as both the origin and the first line's start.
				float originX = this.drawRect.left + textProp.drawRect.left;
				float originY = this.drawRect.top + textProp.drawRect.top;
				this.innerDrawText(
					canvas,
					textProp.getText(),
					originX,
					originY,
					originX,
					originY,
					textProp.getPaint(),
					textProp.getLineHeight(),
					textProp.getMaxLength(),
					textProp.getLetterSpace(),
					0,
					textProp.isSingleLine()
				);
			}
			if(this.getIsDebug()) {
				canvas.drawRect(this.drawRect, this.debugPaint);
			}
		}
	}
	
	/**
	 * Recursive: each call draws one line, then continues with x reset to originX and y moved down
	 * by lineHeight. With a marker, only the first "[r]" is split off; other brackets are drawn
	 * as text. For example, "ab[r]cd" draws "ab", and "cd" is drawn on the next line. A head wider
	 * than maxLength is wrapped first unless isSingleLine is set, and the marker is kept on the
	 * remainder.
	 */
	public void innerDrawText(Canvas canvas, String text, float originX, float originY, float workX, float workY, Paint paint, float lineHeight, float maxLength, float letterSpace, int nowDrawLen, boolean isSingleLine) {
		Pattern pattern = Pattern.compile(this.REG_PLACE);
		Matcher macher = pattern.matcher(text);
		if(macher.matches()) {
			String headText = macher.group(1);
			String placeStr = macher.group(2);
			String tailText = macher.group(3);
			if(placeStr.equals(this.REG_RETURN)) {
				// The head is measured with Paint.breakText, which counts no letterSpace.
				int lineBreakPoint = paint.breakText(headText, true, maxLength, null);
				// Forcing at least one character makes each recursive call shorter than the last,
				// so a width too narrow for one glyph still ends.
				if(lineBreakPoint == 0 && headText.length() > 0) lineBreakPoint = 1;
				if(headText.length() != lineBreakPoint && !isSingleLine) {
					String toDrawText = headText.substring(0, lineBreakPoint);
					this.drawSpacingText(canvas, toDrawText, workX, workY, letterSpace, paint);
					// The marker is put back on the remainder, so the rest of the head still
					// breaks before the tail.
					String nextDrawText = headText.substring(lineBreakPoint) + "[" + placeStr + "]" + tailText;
					this.innerDrawText(canvas, nextDrawText, originX, originY, originX, workY + lineHeight, paint, lineHeight, maxLength, letterSpace, 0, isSingleLine);
				} else {
					this.drawSpacingText(canvas, headText, workX, workY, letterSpace, paint);
					this.innerDrawText(canvas, tailText, originX, originY, originX, workY + lineHeight, paint, lineHeight, maxLength, letterSpace, 0, isSingleLine);
				}
			}
		} else {
			int lineBreakPoint = getSpacingBreakText(text, paint, maxLength, letterSpace);
			// As above, at least one character is taken per line so the recursion ends even with a
			// tiny maxLength.
			if(lineBreakPoint == 0 && text.length() > 0) lineBreakPoint = 1;
			if(text.length() != lineBreakPoint && !isSingleLine) {
				String toDrawText = text.substring(0, lineBreakPoint);
				this.drawSpacingText(canvas, toDrawText, workX, workY, letterSpace, paint);
				String nextDrawText = text.substring(lineBreakPoint);
				this.innerDrawText(canvas, nextDrawText, originX, originY, originX, workY + lineHeight, paint, lineHeight, maxLength, letterSpace, 0, isSingleLine);
			} else {
				this.drawSpacingText(canvas, text, workX, workY, letterSpace, paint);
			}
		}
	}
	
	/**
	 * 文字間距離を考慮して文字列の折り返し部分を取得する
	 */
	public int getSpacingBreakText(String text, Paint paint, float maxLength, float letterSpace) {
		float[] strWidths = new float[text.length()];
		paint.getTextWidths(text, strWidths);
		float width = 0;
		int i = 0;
		// Counts the leading characters that fit. For example, with widths of 10 each, letterSpace
		// 2 and maxLength 25, the running width goes 10, 22, then 34, which does not fit, so the
		// result is 2. Empty text, or maxLength 0 or less, gives 0.
		while(width < maxLength && i < text.length()) {
			if(width != 0) width += letterSpace; //二文字目以降
			width += strWidths[i];
			if(width <= maxLength) i++; //以降の文字幅が上回る微妙な位置は除く
		}
		return i;
	}
	
	public void drawSpacingText(Canvas canvas, String text, float drawX, float drawY, float letterSpace, Paint paint) {
		float[] strWidths = new float[text.length()];
		paint.getTextWidths(text, strWidths);
		
		float currentDrawX = drawX;
		for(int i = 0; i < text.length(); i++) {
			// The gap is added only between characters: "ab" with widths 10 and 12, letterSpace 2
			// and drawX 5 draws a at 5 and b at 17. drawY is the baseline, as in Canvas.drawText.
			if(i != 0) currentDrawX += letterSpace; //二文字目以降
			canvas.drawText(text, i, i + 1, currentDrawX, drawY, paint);
			currentDrawX += strWidths[i];
		}
	}
}
