/*
 * Composes several text properties' cached bitmaps into one drawable object. update advances each
 * property and unions their rects into orgRect to size the whole, then places drawRect by
 * alignment and globalRect in frame-absolute coordinates. draw translates to drawRect's corner and
 * paints each bitmap into that property's own drawRect. setAlphaRatio clamps the value and passes
 * it to every property.
 */
package jp.zalleza.android.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

public class BitmapCacheTextDrawer extends BitmapHolder {

	//テキストの色
	public int textColor = 0xFFFFFFFF;
	
	//テキストプロパティ
	public ArrayList <BitmapCacheTextProperty> properties = new ArrayList <BitmapCacheTextProperty>();
	
	//エスケープ継続
	private final String REG_PLACE = "^(.*?)\\[(.*?)\\](.*)";
	private final String REG_RETURN = "r";
	//テンポラリRect
	public Rect tmpRect = new Rect();
	
	//高さと幅
	public int heightPixels = 0;
	public int widthPixels = 0;
	
	/**
	 * コンストラクタ
	 */
	public BitmapCacheTextDrawer() {
		super();
		setIsDebug(false);
		debugPaint.setColor(0xFF00FFFF);
	}
	
	/**
	 * テキストプロパティを追加
	 */
	public void setTextProperty(BitmapCacheTextProperty _textProp) {
		properties.add(_textProp);
	}
	
	/**
	 * 描画位置を計算する
	 */
	@Override
	public void update(long now, int frameX, int frameY)
	{
		super.update(now, frameX, frameY);
		
		//描画枠を設定する
		drawRect.set(0, 0, widthPixels, heightPixels);
		// Union only grows this base rect; for example, 100x20 plus a property at (0,30) sized
		// 50x10 gives 0..100 by 0..40.
		orgRect.set(0, 0, widthPixels, heightPixels);
		
		//テキストプロパティループ
		int propLen = properties.size();
		for(int i=0; i<propLen; i++) {
			//プロパティを取得
			BitmapCacheTextProperty prop = properties.get(i);
			
			prop.update(now, frameX, frameY);
			//仮Rect設定
			tmpRect.set((int)(prop.getX()), (int)(prop.getY()), 
					(int)(prop.getX()) + prop.getWidth(), (int)(prop.getY()) + prop.getHeight());
			//結合
			orgRect.union(tmpRect);
		}
		
		//縦横の基準点を決定する
		float toX = align.getBasePoint(this.getX(), getWidth());
		// For example, CENTER with x 200 and width 100 gives a base of 150.
		float toY = valign.getBasePoint(this.getY(), getHeight());
		//AbsoluteX/Yを算出
		int thisPointX = (int)toX + frameX;
		// Adding the frame offset turns the local base point into the absolute position used for
		// globalRect.
		int thisPointY = (int)toY + frameY;
		//描画領域の設定
		drawRect.set(toX, toY, orgRect.width() + toX, orgRect.height() + toY);
		//抽出領域の設定
		globalRect.set(thisPointX, thisPointY, thisPointX + getWidth(), thisPointY + getHeight());
		
		//VisibleがFalseの場合、CullをTrueにする
		drawCull = !getVisible();
	}
	
	/**
	 * 透明度の設定
	 */
	@Override
	public void setAlphaRatio(float _alphaRatio)
	{
		// Out-of-range values are clamped, so -0.5 becomes 0 and 1.3 becomes 1.
		if(_alphaRatio < 0.0f) {
			_alphaRatio = 0.0f;
		} else if(1.0f < _alphaRatio) {
			_alphaRatio = 1.0f;
		}
		alphaRatio = _alphaRatio;
		//テキストプロパティループ
		int propLen = properties.size();
		for(int i=0; i<propLen; i++) {
			//プロパティを取得
			BitmapCacheTextProperty textProp = properties.get(i);
			textProp.setAlphaRatio(alphaRatio);
		}
	}
	
	/**
	 * 描画
	 */
	@Override
	public void draw(Canvas _canvas) {
		//Cullがセットされていなければ
		if(!drawCull) {
			_canvas.save();
			
			// Properties draw in list order, so later ones paint over earlier ones.
			int propLen = properties.size();
			//キャラクタ位置に移動させる(メイン)
			_canvas.translate(drawRect.left, drawRect.top);
			//描画ループ
			for(int i=0; i<propLen; i++) {
				//プロパティを取得
				BitmapCacheTextProperty textProp = properties.get(i);
				Bitmap cacheBitmap = textProp.getCacheBitmap();
				
				if(cacheBitmap != null) {
					//Canvasにbitmapを重ねる
					_canvas.drawBitmap(cacheBitmap, textProp.orgRect, textProp.drawRect, textProp.getPaint());
				}
				
			}
			
			//デバッグモードの場合は、描画枠も描画する
			if(getIsDebug()) {
				// The frame starts at 0,0 because the canvas is already translated.
				_canvas.drawRect(0, 0, drawRect.width(), drawRect.height(), debugPaint);
			}
			// Restoring undoes the translate so later drawing is unaffected.
			_canvas.restore();
		}
	}
	
}
