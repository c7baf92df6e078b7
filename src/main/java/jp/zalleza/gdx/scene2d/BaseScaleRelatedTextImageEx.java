package jp.zalleza.gdx.scene2d;

import android.graphics.Typeface;

import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;

/** ベーススケールを考慮したTextImageEx。つまり、パラメータで指定されたサイズはbaseScaleがかかっているとみなす
 * 
 * 
 */
public class BaseScaleRelatedTextImageEx extends TextImageEx {

	/**
	 * @param color テキストの色
	 * @param size フォントサイズ(pix)
	 * @param letterSpace 文字間隔
	 * @param lineHeight 行間
	 * @param typeface 使用フォント
	 * @param maxWidth テキスト幅の最大値(自動改行に影響する)
	 * @param maxHeight テキスト高さの最大値(フィットで使う)
	 * @param isFit フィットするかしないか
	 */
	public BaseScaleRelatedTextImageEx(int color, float size,
			float letterSpace, float lineHeight, Typeface typeface,
			float maxWidth, float maxHeight, boolean isFit,
			Align align, Valign valign) {
		// Size, letter space, line height and both maximums are multiplied by the base scale, so
		// size 20 at scale 1.5 becomes 30. Color, typeface, fit and alignment pass through
		// unchanged.
		super(color, size * ResourceManager.getBaseScale(), letterSpace * ResourceManager.getBaseScale(), lineHeight * ResourceManager.getBaseScale(), typeface, maxWidth * ResourceManager.getBaseScale(), maxHeight * ResourceManager.getBaseScale(), isFit, align, valign);
	}

}
