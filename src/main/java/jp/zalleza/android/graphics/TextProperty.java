/*
 * Holds one text string together with its Paint and layout settings, and works out where the lines
 * break and what box the text takes up. setText first runs abbrManipulate, which trims the text
 * with abbrString until it fits maxLength by maxHeight and, when fit is on, shrinks size, letter
 * space and line height in steps. It then runs setTextRect, which measures each character with the
 * Paint, wraps at maxLength, fills returnPoints and sets orgRect and drawRect. Layout setters do
 * not recompute anything, so they take effect on the next setText or update call. The Paint alpha
 * is the 0 to 100 alpha scaled to 0 to 255 and multiplied by alphaRatio.
 */
package jp.zalleza.android.graphics;

import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.DisplayInfo;
import jp.zalleza.android.util.LogUtil;
import jp.zalleza.android.util.StringUtil;

/**
 * 文字列描画でよく使う指定をプロパティとしてまとめたクラス。
 */
public class TextProperty extends LogUtil{
	private String name = "";
	private String text = "";
	private float x = 0;
	private float y = 0;
	/**
	 * Opacity on a 0 to 100 scale; setAlpha clamps it and converts it to the Paint's 0 to 255
	 * range.
	 */
	private int alpha = 100;
	/**
	 * Multiplier in 0..1 applied on top of alpha whenever the Paint alpha is set.
	 */
	private float alphaRatio = 1;
	private Paint paint = new Paint();
	private float lineHeight = 0;
	/**
	 * Wrap width: a character that brings the running line width to this value or past it starts a
	 * new line.
	 */
	private float maxLength = 100;
	/**
	 * Unscaled text size kept by setSize(size), so each fit pass scales from it rather than from
	 * an already shrunk size; innerLineHeight and innerLetterSpace play the same role for spacing.
	 */
	private float innerSize = 1;
	private float innerLineHeight = 0;
	private Align align = Align.LEFT;
	private Valign valign = Valign.TOP;
	private boolean visible = true;
	
	private float letterSpace = 0;
	private float innerLetterSpace = 0;
	
	private boolean singleLine = false;
	
	private boolean abbr = false;
	/**
	 * Height limit used both when abbr trims the text and when fit shrinks it.
	 */
	private float maxHeight = 0;
	private String abbrString = "...";
	
	private boolean fit = false;
	

	/**
	 * Refilled on every setTextRect call; returnPoints then receives these as an array of the
	 * character indices where each new line starts.
	 */
	private ArrayList<Integer> returnPointsArray = new ArrayList<Integer>();
	public Integer[] returnPoints;
	
	/**
	 * Box of the laid-out text, placed at x, y by Align and Valign; orgRect below has the same
	 * size but sits at the origin.
	 */
	public RectF drawRect = new RectF();
	public Rect orgRect = new Rect();
	
	public TextProperty(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		returnPoints = new Integer[0];
	}
	
	public TextProperty(int color, float size, float maxLength){
		this();
		setColor(color);
		setSize(size);
		this.maxLength = maxLength;
	}

	public int getWidth(){
		return orgRect.width();
	}
	
	public int getHeight(){
		return orgRect.height();
	}
	
	
	/**
	 * Only recomputes the layout from the current fields; now, parentX and parentY are not read.
	 */
	public void update(long now, int parentX, int parentY){
		setTextRect(this.text, this.paint, this.maxLength,this.letterSpace,this.lineHeight);
	}
	
	/**
	 * 改行位置と描画範囲を算出する。
	 */
	public void setTextRect(String str, Paint mPaint, float maxLength,float letterSpace,float lineHeight){
		
		// With widths 10, 10, 10, letterSpace 2 and maxLength 25, the running width goes 10, 22,
		// then 34, which wraps: index 2 goes into returnPoints, width restarts at 10 and height
		// grows by one lineHeight, giving a 25 wide box. Letter space is added only between
		// characters on a line, never before the first.
		float[] strWidths = new float[str.length()];
		this.returnPointsArray.clear();
		
		mPaint.getTextWidths(str,strWidths);
		
		float width = 0;
		float height = 0;
		float maxWidth = 0;
		
		if( 0 < str.length() ){
			// The first line counts as the text size; each wrapped line adds lineHeight instead.
			height = mPaint.getTextSize(); 
		}
		
		for( int i = 0 ; i < str.length() ; i++ ){

			if(width != 0){
				width += letterSpace;
			}
			width += strWidths[i];
			
			// 最大幅を超えたらこの文字から次の行にする
			if( width >= maxLength ){
				width = strWidths[i];
				// Once any line wraps, the reported width is at least maxLength, even if the
				// broken line was narrower.
				maxWidth = maxLength;
				
				this.returnPointsArray.add(i);
				height += lineHeight;
			}
			
			if( maxWidth <= width ){
				maxWidth = width;
			}
			
		}
		
		this.returnPoints = this.returnPointsArray.toArray(new Integer[0]);
		
		this.orgRect.set(0, 0, Math.round(maxWidth), Math.round(height)); //right, bottom
		
		// x and y are cast to int, so fractional positions are truncated before alignment.
		float toX = this.align.getBasePoint((int)this.x,this.orgRect.width());

		// Paint.ascent() is negative, so subtracting it moves y down by the ascent before Valign
		// shifts the box by its height.
		float toY = this.valign.getBasePoint((int)this.y + (0-(int)mPaint.ascent()),this.orgRect.height());
		
		this.drawRect.set(toX, toY, this.orgRect.width()+toX, this.orgRect.height()+toY);
		
	}
	
	/** 省略表示(abbr)と縮小表示(fit)を適用する */
	public void abbrManipulate(){

		// Trimming runs before fit, so fit shrinks the already shortened text; with abbr off the
		// text is kept whole.
		if( this.abbr ){
			String targetText = this.text;
			String tempText = this.text;
			
			// 範囲に収まるまで末尾を1文字ずつ削り、省略文字列を付ける
			while( !isInAbbrRange(targetText,this.maxLength,this.maxHeight) && 0 < tempText.length() ){
				// Each pass drops one trailing char; once tempText is empty the loop stops, leaving
				// abbrString alone even if it does not fit.
				tempText = tempText.substring( 0 , ( 0 < tempText.length() ) ? tempText.length()-1 : 0 );
				// For example, a text ABCDE that does not fit is tried as ABCD..., then ABC...,
				// and so on, with each candidate measured by isInAbbrRange.
				targetText = StringUtil.strJoin(new Object[]{tempText,this.abbrString});
			}
			
			this.text = targetText;
		}
		
		if( this.fit ){
			
			float scale = 1.0f;
			boolean isFitted = false;
			float[] strWidths;
			WH wh;
			// 範囲に収まるまで縮小率を下げる
			while( !isFitted ){
				
				// Passing false keeps innerSize, so scale always multiplies the original size:
				// with innerSize 40 the passes try 40, 38, 36 and so on, and letter space and line
				// height shrink by the same factor.
				setSize(this.innerSize * scale,false);
				this.letterSpace = this.innerLetterSpace * scale;
				this.lineHeight = this.innerLineHeight * scale;
				
				strWidths = new float[this.text.length()];
				this.paint.getTextWidths(this.text, strWidths);
				wh = getWidthAndHeight(strWidths,this.letterSpace,this.lineHeight,this.maxLength);
				dLog(" SCALE ",scale," W ",wh.getWidth()," H ",wh.getHeight()," MAXLEN ",this.maxLength," MAXHEI ",this.maxHeight);
				// The width test uses the maxLength field, the same wrap limit that
				// getWidthAndHeight was given.
				if( wh.getWidth() <= maxLength && wh.getHeight() <= this.maxHeight ){
					isFitted = true;
				}else{
					scale -= 0.05f;
				}
				
			}
		}
	}
	
	/** 文字列が指定の幅と高さに収まる場合 true を返す */
	private boolean isInAbbrRange(String str, float rWidth, float rHeight){
		
		// Follows the same wrap as setTextRect with the current Paint and spacing, wrapping at the
		// maxLength field, but the first line counts as lineHeight rather than text size. With
		// singleLine set no wrap happens, so the whole string is measured as one line against
		// rWidth.
		float[] strWidths = new float[str.length()];
		this.paint.getTextWidths(str, strWidths);
		
		float width = 0;
		float height = 0;
		float widthMax = 0;
		
		if( 0 < str.length() ){
			height = this.lineHeight;
		}
		
		for( int i = 0 ; i < str.length() ; i++ ){
			if(width != 0){
				width += this.letterSpace;
			}
			width += strWidths[i];
			
			if( !this.singleLine && width >= this.maxLength ){
				width = strWidths[i];
				widthMax = this.maxLength;
				height += this.lineHeight;
			}
			if( widthMax <= width ){
				widthMax = width;
			}
		}
		
		return( widthMax <= rWidth && height <= rHeight );
	}
	
	/** 幅と高さの組 */
	class WH{
		private float width = 0;
		private float height = 0;
		public WH(float width, float height){
			this.width = width;
			this.height = height;
		}
		public void setWidth(float width){ this.width = width;}
		public float getWidth(){ return this.width;}
		public void setHeight(float height){ this.height = height;}
		public float getHeight(){ return this.height;}
	}
	
	/** 文字幅の配列から折り返し後の幅と高さを算出する */ 
	private WH getWidthAndHeight(float[] strWidths, float letterSpace, float lineHeight, float maxLength){
		// Returns null for a null array and a zero-sized pair for an empty one; otherwise it wraps
		// as setTextRect does, with the first line counted as lineHeight.
		WH rtn = null;
		if( strWidths != null ){
			int strLen = strWidths.length;
			float width = 0;
			float height = 0;
			float maxWidth = 0;
		
			if( 0 < strLen ){
				height = lineHeight;
			}
			
			for( int i = 0 ; i < strLen ; i++ ){
				if(width != 0){
					width += letterSpace;
				}
				width += strWidths[i];

				if( width >= maxLength ){
					width = strWidths[i];
					maxWidth = maxLength;
					height += lineHeight;
				}
				if( maxWidth <= width ){
					maxWidth = width;
				}
			}
			rtn = new WH(maxWidth, height);
		}
		return rtn;
	}
	
	public void setColor(int color){
		this.paint.setColor(color);
	}

	public int getColor(){
		return this.paint.getColor();
	}
	
	public void setSize(float size){
		setSize(size,true);
	}
	
	/**
	 * innerHold true records size as the base that fit scales from; abbrManipulate passes false so
	 * that its trial sizes do not replace that base.
	 */
	public void setSize(float size,boolean innerHold){
		
		float ratio = size / DisplayInfo.getInstance().getMetrics().density;
		
		if( innerHold ){
			this.innerSize = size;
		}
		
		this.paint.setTextSize(size);
		
	}
	public float getSize(){
		// Divides by display density, so it returns the size that was set only when density is 1:
		// with density 2, setSize(40) reads back as 20.
		float rtn = this.paint.getTextSize() / DisplayInfo.getInstance().getMetrics().density;
		
		return rtn;
	}
	
	
	public void setSizeAndLineHeight(float size){
		setSize(size);
		setLineHeight(size);
	}
	
	
		
	/**
	 * Example: setAlpha(50) with alphaRatio 0.5 gives 50/100*255 = 127.5, rounded to 128, then
	 * 128*0.5 = 64 as the Paint alpha; values outside 0..100 are clamped first.
	 */
	public void setAlpha(int alphaValue){
		int alpha = Math.round(
			(alphaValue<0)?(0):((100<alphaValue)?(100):(alphaValue))
		);
		
		// 0-100 の値を 0-255 に変換する
	   float num = Math.round(
		((alpha<0)?(0):
			((100<alpha)?(255):
				(alpha/100f*255f)
			)
		));

	   dLog("1 NOW TEXT ALPHA "+Math.round(num*this.alphaRatio)," var "+alphaValue," alphaRatio "+this.alphaRatio);

       this.paint.setAlpha(Math.round(num*this.alphaRatio));
       

       this.alpha = alpha;
	}
	
	public int getAlpha(){
		return this.alpha;
	}
	
	
	/**
	 * Recomputes the Paint alpha from the stored alpha and the new clamped ratio, so setAlpha and
	 * setAlphaRatio can be called in either order.
	 */
	public void setAlphaRatio(float alphaRatio){
		float ratio = (alphaRatio<0)? (0) : ( (1<alphaRatio)? (1) : (alphaRatio) );

		// 0-100 の値を 0-255 に変換する
        float num = Math.round(
			((this.alpha < 0)?(0):
				((100<this.alpha)?(255):
					(this.alpha/100f*255f)
				)
			));  

       dLog(" NOW TEXT ALPHA "+Math.round(num*ratio)," alpha "+this.alpha," alphaRatio "+ratio);
       this.paint.setAlpha(Math.round(num*ratio));
		
		this.alphaRatio = ratio;
	}
	
	public float getAlphaRatio(){
		return this.alphaRatio;
	}
	

	
	/**
	 * Sums the character widths plus letterSpace between them as one line, ignoring maxLength
	 * wrapping: widths 10, 10, 10 with letterSpace 2 give 34.
	 */
	public float getTextWidth(){
		
		float[] strWidths = new float[this.text.length()];
		this.paint.getTextWidths(this.text, strWidths);
		
		float width = 0;
		for( int i = 0 ; i < this.text.length() ; i++ ){
			if(width != 0){
				width += this.letterSpace;
			}
			width += strWidths[i];
		}
		return width;
	}
	
	public void setMaskFilter(MaskFilter mask){
		this.paint.setMaskFilter(mask);
	}
	
	public void unsetMaskFilter(){
		this.paint.setMaskFilter(null);
	}
	
	public String getName(){
		return this.name;
	}
	public void setName(String name){
		this.name = name;
	}
	
	public String getText(){
		return this.text;
	}
	public void setText(String text){
		// Trimming and fitting run before the rectangle is measured, so orgRect, drawRect and
		// returnPoints describe the text as it will be drawn.
		this.text = text;
		abbrManipulate();
		setTextRect(this.text, this.paint, this.maxLength,this.letterSpace,this.lineHeight);
	}
	
	public Paint getPaint(){
		return this.paint;
	}
	public void setPaint(Paint paint){
		// Replaces the Paint without copying any settings; the anti-alias and dither flags from
		// the constructor were set only on the earlier Paint.
		this.paint = paint;
	}
	
	public float getLineHeight(){
		return this.lineHeight;
	}
	public void setLineHeight(float lineHeight){
		// Sets both the current and the unscaled line height, so it also undoes any line height
		// shrink left by fit.
		this.innerLineHeight = lineHeight;
		this.lineHeight = lineHeight;
	}
	
	public float getMaxLength(){
		return this.maxLength;
	}
	public void setMaxLength(float maxLength){
		this.maxLength = maxLength;
	}
	
	
	public Align getAlign(){
		return this.align;
	}
	
	public void setAlign(Align align){
		this.align = align;
	}
	
	
	public Valign getValign(){
		return this.valign;
	}
	
	public void setValign(Valign valign){
		this.valign = valign;
	}
	
	public boolean getVisible(){
		return this.visible;
	}
	public void setVisible(boolean visible){
		this.visible = visible;
	}
	
	public float getLetterSpace(){
		return this.letterSpace;
	}
	
	public void setLetterSpace(float letterSpace){
		// Reads the locale of the Context held by ContextManager; for any language other than ja
		// the value is halved, so 4 becomes 2. Both the current and the unscaled values are set.
		boolean isJa = StringUtil.eq(ContextManager.getInstance().getContext().getResources().getConfiguration().locale.getLanguage(), "ja");
		
		// 日本語以外では字間を半分にする
		if(isJa){
			this.innerLetterSpace = letterSpace;
			this.letterSpace = letterSpace;
		} else{
			this.innerLetterSpace = letterSpace/2;
			this.letterSpace = letterSpace/2;
		} 
	}
	
	public float getX(){
		return this.x;
	}
	public void setX(float x){
		this.x = x;
	}
	public float getY(){
		return this.y;
	}
	public void setY(float y){
		this.y = y;
	}
	
	public boolean isSingleLine(){
		return this.singleLine;
	}
	
	public void setSingleLine(boolean singleLine){
		this.singleLine = singleLine;
	}
	
	public  boolean isAbbr(){
		return this.abbr;
	}
	public void setAbbr(boolean abbr){
		this.abbr = abbr;
	}
	
	public float getMaxHeight(){
		return this.maxHeight;
	}
	public void setMaxHeight(float maxHeight){
		this.maxHeight = maxHeight;
	}
	
	public String getAbbrString(){
		return this.abbrString;
	}
	public void setAbbrString(String abbrString){
		this.abbrString = abbrString;
	}
	
	public boolean getFit(){
		return this.fit;
	}
	public void setFit(boolean fit){
		this.fit = fit;
	}
	
	
}
