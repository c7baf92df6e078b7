/*
 * Draws drawRect as a fill, an outline, or both, rotated about its center and mirrored
 * horizontally when reverse is set. Fill and line keep separate base alphas (0–255) set from
 * percentages. Each paint's final alpha is its base times the shared alphaRatio, so every alpha
 * setter recomputes that product.
 */
package jp.zalleza.android.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FillLineRect extends BitmapHolder {
	private Paint fillPaint = new Paint();
	private Paint linePaint = new Paint();
	private boolean isDrawLine = true;
	private boolean isDrawFill = true;
	private float width = 0;
	private float height = 0;
	private int lineAlpha = 255;
	private int fillAlpha = 255;
	
	public FillLineRect() {
		this.setIsDebug(false);
		this.fillPaint.setColor(Color.parseColor("#111111"));
		this.linePaint.setColor(Color.parseColor("#3d3d3d"));
		// The outline is stroked 2 pixels wide; Android centers a stroke on the edge, so half of
		// it falls outside drawRect.
		this.linePaint.setStyle(Paint.Style.STROKE);
		this.linePaint.setStrokeWidth(2);
	}
	
	public void draw(Canvas canvas) {
		// drawCull skips all drawing; save/restore keeps the scale and rotation from reaching
		// later draws on the same canvas.
		if(!this.drawCull) {
			this.settingRotateCenter();
			canvas.save();
			if(this.reverse) {
				canvas.scale(-1, 1);
				canvas.rotate(this.getRotate(), this.getRotateCenter().x, this.getRotateCenter().y);
				this.innerDraw(canvas);
				this.debugDraw(canvas);
			} else {
				canvas.scale(1, 1);
				canvas.rotate(this.getRotate(), this.getRotateCenter().x, this.getRotateCenter().y);
				this.innerDraw(canvas);
				this.debugDraw(canvas);
			}
			canvas.restore();
		}
	}
	
	private void innerDraw(Canvas canvas) {
		// The fill is drawn before the line, so the outline stays on top.
		if(isDrawFill)
			canvas.drawRect(this.drawRect, this.fillPaint);
		if(isDrawLine)
			canvas.drawRect(this.drawRect, this.linePaint);
	}
	
	
	public void setFillColor(int color) { this.fillPaint.setColor(color); }
	public void setLineColor(int color) { this.linePaint.setColor(color); }
	
	public void setAlpha(int alpha) {
		// A percentage from 0 to 100 maps to 0..255 and is clamped at both ends. For example, 50
		// gives 127.5, rounded to 128, and with alphaRatio 0.5 the paint gets 64. Only the line
		// paint changes here.
		float value = alpha < 0 ? 0 : (alpha > 100 ? 255 : 255 * (alpha / 100f));
		this.lineAlpha = Math.round(value);
		this.linePaint.setAlpha(Math.round(this.lineAlpha * this.alphaRatio));
	}

	public void setLineAlpha(int alpha) {
		float value = alpha < 0 ? 0 : (alpha > 100 ? 255 : 255 * (alpha / 100f));
		this.lineAlpha = Math.round(value);
		this.linePaint.setAlpha(Math.round(this.lineAlpha * this.alphaRatio));
	}
	public void setFillAlpha(int alpha) {
		float value = alpha < 0 ? 0 : (alpha > 100 ? 255 : 255 * (alpha / 100f));
		this.fillAlpha = Math.round(value);
		this.fillPaint.setAlpha(Math.round(this.fillAlpha * this.alphaRatio));
	}
	public void setAlphaRatio(float ratio) {
		// The ratio is clamped to 0..1, and both paints are recomputed from their stored base
		// alphas, so the bases are kept across fades.
		ratio = ratio < 0 ? 0 : (ratio > 1f ? 1f : ratio);
		this.alphaRatio = ratio;
		this.fillPaint.setAlpha(Math.round(this.fillAlpha * this.alphaRatio));
		this.linePaint.setAlpha(Math.round(this.lineAlpha * this.alphaRatio));
	}
	
	public boolean getIsDrawLine() { return isDrawLine; }
	public void setIsDrawLine(boolean isDrawLine) { this.isDrawLine = isDrawLine; }

	public boolean getIsDrawFill() { return isDrawFill; }
	public void setIsDrawFill(boolean isDrawFill) { this.isDrawFill = isDrawFill; }

	/**
	 * These sizes are only stored; innerDraw draws drawRect, not these values.
	 */
	public float getWidth() { return this.width; }
	public void setWidth(float width) { this.width = width; }
	public float getHeight() { return this.height; }
	public void setHeight(float height) { this.height = height; }
}
