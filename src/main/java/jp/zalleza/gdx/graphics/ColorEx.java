/*
 * Extends libGDX Color with setters that take 0–255 channels or a hex string, plus alpha access;
 * both RGB setters keep the current alpha.
 */
package jp.zalleza.gdx.graphics;

import com.badlogic.gdx.graphics.Color;

/** 色のクラス。Colorクラスを拡張して、色を16進数で設定できるようにする。
 * 
 */
public class ColorEx extends Color {

	/** RGBで色をせっていする。中でRGBを[0.0-1.0]の範囲に合わせる
	 * @param red
	 * @param green
	 * @param blue
	 */
	public void set(int red, int green, int blue) {
		// Each channel is divided by 255, so 255 becomes 1.0 and 128 becomes about 0.502.
		float setR = (float)red/255;
		float setG = (float)green/255;
		float setB = (float)blue/255;
		
		float a = this.a;
		
		set(setR, setG, setB, this.a);
	}

	/** 6文字or7文字（先頭#）の16進数のRGB文字列で色を設定する。
	 * @param colorStr
	 */
	public void set(String colorStr) {
		Integer setR = 0;
		Integer setG = 0;
		Integer setB = 0;
		
		// Six characters are read as RRGGBB, and seven skip the first character. Any other length
		// leaves all three channels at 0, which gives black with the alpha kept. A pair that is
		// not hex throws NumberFormatException.
		if (colorStr.length() == 6) {
			setR = Integer.valueOf(colorStr.substring(0, 2), 16);
			setG = Integer.valueOf(colorStr.substring(2, 4), 16);
			setB = Integer.valueOf(colorStr.substring(4, 6), 16);
		} else if (colorStr.length() == 7) {
			setR = Integer.valueOf(colorStr.substring(1, 3), 16);
			setG = Integer.valueOf(colorStr.substring(3, 5), 16);
			setB = Integer.valueOf(colorStr.substring(5, 7), 16);
		}
		set(setR, setG, setB);
	}
	
	/** 透明度を設定する
	 * @param alpha セットする透明度
	 */
	public void setOpacity(float alpha) {
		set(this.r, this.g, this.b, alpha);
	}

	/** 現在の透明度を取得する
	 * @return 現在の透明度
	 */
	public float getOpaticy() {
		return this.a;
	}
	
	
}
