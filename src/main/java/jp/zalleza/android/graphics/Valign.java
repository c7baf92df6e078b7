/*
 * Turns a y coordinate and a box height into the box's top edge: TOP keeps y, MIDDLE subtracts
 * half the height and BOTTOM subtracts the whole height.
 */
package jp.zalleza.android.graphics;

public enum Valign {
	/** 図形の縦位置を座標を基準に0にする*/
	TOP{
		@Override
		public float getBasePoint(int pointY, float height){
			float rtn = 0;
			rtn = (float)pointY;
			return rtn;
		}
	}, 
	/** 図形の縦位置を座標を基準に中央にする*/
	MIDDLE{
		@Override
		public float getBasePoint(int pointY, float height){
			return (float)pointY-(height/2);
		}
	}, 
	/** 図形の縦位置を座標を基準に1にする*/
	BOTTOM{
		@Override
		public float getBasePoint(int pointY, float height){
			float rtn = 0;
			rtn = (float)pointY-height;
			return rtn;
		}
	};
	
	abstract public float getBasePoint(int pointY, float height);
	
}
