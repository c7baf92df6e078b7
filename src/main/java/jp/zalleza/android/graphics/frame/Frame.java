/*
 * Holds the options of one animation frame as nullable fields, where null means the option is not
 * set. FrameAnimation reads timing to schedule the next frame, checks randomFrom and randomTo only
 * as a pair, and loads the image from bitmapResId through BitmapHolderFactory. The other fields
 * only have accessors here.
 */
package jp.zalleza.android.graphics.frame;

/**
 * フレーム情報を取り扱うためのクラス。
 * @see jp.zalleza.android.graphics.frame.FrameAnimation
 */
public class Frame {
	private String target = null;
	
	/* フレームグループ送り系オプション */
	/** 次のフレームまでの時間*/
	private Integer timing = null;
	/**
	 * FrameAnimation acts on this range only when both randomFrom and randomTo are non-null.
	 */
	private Integer randomFrom = null;
	private Integer randomTo = null;
	
	/* フレームイメージ系オプション */
	/** イメージデータのマップキー*/
	private String bitmapKey = null;
	/** イメージデータのリソースID Integerのみ*/
	private Integer bitmapResId = null;
	/** X座標（原点基準）*/
	private Integer x = null;
	/** Y座標（原点基準）*/
	private Integer y = null;
	
	/* 描画系オプション */
	private Boolean reverse = null;
	/** 回転角度*/
	private Float rotate = null;
	private String frameAnimation = null;
	/**
	 * scale is kept apart from scaleX and scaleY; nothing in this class combines them.
	 */
	private Float scale = null;
	private Integer alpha = null;
	private Boolean visible = null;
	
	// 拡大率横・縦
	private Float scaleX = null;
	private Float scaleY = null;
	
	/**
	 * デフォルトコンストラクタ
	 */
	public Frame(){}
	
	/**
	 * FrameAnimation adds timing to the now value it receives, so timing must use the same time
	 * unit as that clock.
	 */
	public Frame(int timing, int bitmapResId){
		this.timing = timing;
		this.bitmapResId = bitmapResId;
	}

	
	
	public String getTarget() {
		return this.target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	
	
	public String getBitmapKey() {
		return this.bitmapKey;
	}
	public void setBitmapKey(String bitmapKey) {
		this.bitmapKey = bitmapKey;
	}
	/**
	 * Returns the boxed value, which is null when unset; unboxing that to int throws
	 * NullPointerException.
	 */
	public Integer getX() {
		return this.x;
	}
	public void setX(Integer x) {
		this.x = x;
	}
	public Integer getY() {
		return this.y;
	}
	public void setY(Integer y) {
		this.y = y;
	}
	public Boolean getReverse() {
		return this.reverse;
	}
	public void setReverse(Boolean reverse) {
		this.reverse = reverse;
	}
	public Float getRotate() {
		return this.rotate;
	}
	public void setRotate(Float rotate) {
		this.rotate = rotate;
	}
	public String getFrameAnimation() {
		return this.frameAnimation;
	}
	public void setFrameAnimation(String frameAnimation) {
		this.frameAnimation = frameAnimation;
	}
	public Float getScale() {
		return this.scale;
	}
	public void setScale(Float scale) {
		this.scale = scale;
	}
	public Integer getAlpha() {
		return this.alpha;
	}
	public void setAlpha(Integer alpha) {
		this.alpha = alpha;
	}
	
	public Boolean getVisible() {
		return this.visible;
	}
	public void setVisible(Boolean visible) {
		this.visible = visible;
	}


	public Integer getBitmapResId() {
		return bitmapResId;
	}

	public void setBitmapResId(Integer bitmapResId) {
		this.bitmapResId = bitmapResId;
	}
	
	
	public Integer getTiming() {
		return this.timing;
	}

	public void setTiming(Integer timing) {
		this.timing = timing;
	}
	
	public Integer getRandomFrom() {
		return this.randomFrom;
	}

	public void setRandomFrom(Integer randomFrom) {
		this.randomFrom = randomFrom;
	}
	
	public Integer getRandomTo() {
		return this.randomTo;
	}

	public void setRandomTo(Integer randomTo) {
		this.randomTo = randomTo;
	}

	public Float getScaleX() {
		return this.scaleX;
	}

	public void setScaleX(Float scaleX) {
		this.scaleX = scaleX;
	}

	public Float getScaleY() {
		return this.scaleY;
	}

	public void setScaleY(Float scaleY) {
		this.scaleY = scaleY;
	}

	
	
	
}
