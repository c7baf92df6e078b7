/*
 * Turns a reference x and a width into a left edge. For example, point 100 and width 40 give 100,
 * 80 and 60 for LEFT, CENTER and RIGHT.
 */
package jp.zalleza.android.graphics;

/**
 * 基準位置を指定する列挙型
 */
public enum Align {
	
	//左
	LEFT {
		//基準の座標
		@Override
		public float getBasePoint(int pointX, float width) {
			return pointX;
		}
	},
	//中央
	CENTER {
		//基準の座標
		@Override
		public float getBasePoint(int pointX, float width) {
			return pointX - (width / 2);
		}
	},
	//右
	RIGHT {
		//基準の座標
		@Override
		public float getBasePoint(int pointX, float width) {
			return pointX - width;
		}
	};

	public abstract float getBasePoint(int pointX, float width);
	
}
