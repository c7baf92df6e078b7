/*
 * Measures and draws text into an off-screen ARGB bitmap, with letter spacing, word wrap at
 * maxLength, explicit "{r}" line breaks, optional truncation with a suffix and optional
 * shrink-to-fit. setText runs the whole pipeline in a fixed order. First abbrManipulate shortens
 * or rescales the text, then setTextRect measures it into orgRect, drawRect and returnPoints, and
 * then drawCache draws it. drawCache allocates or reuses cacheBitmap and hands the text to the
 * recursive innerDrawText. innerDrawText peels off one line per call and draws it glyph by glyph
 * through drawSpacingText. Font size, color, typeface and bold live on cachePaint, which does all
 * measuring and drawing. Alpha and the mask filter are set on the separate paint field. Mixed or
 * right-to-left text is measured and drawn per java.text.Bidi run.
 */
package jp.zalleza.android.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.text.Bidi;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.DisplayInfo;
import jp.zalleza.android.util.LogUtil;
import jp.zalleza.android.util.StringUtil;

/**
 * ビットマップキャッシュを持つテキストオブジェクト。
 * 文字間隔、改行、左ぞろえ、右ぞろえ、ワードラップの処理を行い、結果をキャッシュビットマップに描画する。
 */
public class BitmapCacheTextProperty extends LogUtil {

	/**
	 * Mutable width/height pair that the getWidthAndHeight overloads return.
	 */
	class WH {
		private float width = 0f;
		private float height = 0f;
		
	    public WH(float width, float height) {
			super();
			this.width = width;
			this.height = height;
		}
		public void setWidth(float width) {
			this.width = width;
		}
		public float getWidth() {
			return width;
		}
		public void setHeight(float height) {
			this.height = height;
		}
		public float getHeight() {
			return height;
		}
	}

	/**
	 * Factor applied to the measured height in setTextRect when the text is mixed-direction or
	 * right-to-left; for example, a 40px block becomes 44px.
	 */
	public static final float RTL_ADD_RATIO = 1.1f;
	
    /**
     * Non-greedy groups split the text at its first {r}: text before it, the marker, and
     * everything after. "." does not match line terminators, so a text containing a newline never
     * matches.
     */
    protected final String REG_PLACE    = "^(.*?)\\{(r)\\}(.*)";
    /**
     * Compared against the marker group of REG_PLACE. That group can only capture "r", so the
     * equality check in innerDrawText holds whenever the pattern matches.
     */
    protected final String REG_RETURN   = "r";

    protected String    name                = "";
    protected String  	text                = ""; // 描画テキスト
    protected float     x                   = 0f; // 描画場所X
    protected float     y                   = 0f; // 描画場所Y
    /**
     * Kept in the range 0 to 100 by setAlpha, and scaled to 0 to 255 only when it is written to
     * paint.
     */
    protected int       alpha               = 100;    // アルファ初期値 - *注意：これは割り算とかしない1～100%
    /**
     * Kept in the range 0 to 1 by setAlphaRatio, and multiplied into the paint alpha.
     */
    protected float     alphaRatio          = 1.0f;    // アルファ割合

    /**
     * Receives alpha and the mask filter. Text is measured and drawn with cachePaint, not this
     * object.
     */
    protected Paint     paint               = new Paint();  // テキストを描画するペイントクラス
    /**
     * Holds size, color, typeface and fake-bold, and is used for measuring and for drawing into
     * cacheBitmap.
     */
    protected Paint     cachePaint          = new Paint();
    protected float     lineHeight          = 0f; // 行間
    /**
     * Wrap width in pixels. When fixBitmapSize is set, it is also the bitmap width and the
     * alignment span.
     */
    protected float     maxLength           = 100f;  // 最大幅(ワードラップ用)
    /**
     * Unscaled font size. fit multiplies it by its scale and writes the result to cachePaint
     * without overwriting this value.
     */
    protected float     innerSize           = 1f;  // 基準のフォントサイズ
    /**
     * Unscaled line height that fit scales into lineHeight.
     */
    protected float     innerLineHeight     = 0f;  // 基準の行の高さ
    protected Align     align               = Align.LEFT; // 左揃えなどの指定
    protected Valign    valign              = Valign.TOP; // 縦揃えの指定
    protected boolean   visible             = true;
    protected float     letterSpace         = 0f;       // 文字間の指定
    /**
     * Unscaled letter spacing that fit scales into letterSpace.
     */
    protected float     innerLetterSpace    = 0f;       // 基準の文字間の指定
    protected boolean   singleLine          = false;     // 1行のみ表示するか
    protected boolean   abbr                = false;
    /**
     * Height limit for abbr and fit, and the bitmap height when fixBitmapSize is set. While it is
     * 0 and abbr is on, non-empty text never passes isInAbbrRange, so the text ends up as
     * abbrString alone.
     */
    protected float     maxHeight           = 0f;
    protected String    abbrString          = "...";
    protected boolean   fit                 = false;
    /**
     * When true, drawCache sizes a new bitmap to maxLength by maxHeight and aligns each line
     * inside that box.
     */
    protected boolean   fixBitmapSize       = false;

    // キャッシュ用変数
    protected Canvas                    cacheCanvas         = new Canvas();
    /**
     * Created on the first drawCache and reused afterwards at its original size, even if later
     * text or sizes change.
     */
    protected Bitmap                    cacheBitmap         = null;
    /**
     * Character indices where setTextRect started a new line; returnPoints is the array copy taken
     * at the end of each measurement.
     */
    protected ArrayList<Integer>        returnPointsArray   = new ArrayList<Integer>();
    public    Integer[]                 returnPoints        = new Integer[] {};
    /**
     * orgRect moved to the point Align and Valign compute from x, y and the measured size.
     */
    public    RectF                     drawRect            = new RectF();
    /**
     * Measured text size with its origin at 0,0. It sizes a non-fixed bitmap, and getWidth and
     * getHeight read it.
     */
    public    Rect                      orgRect             = new Rect();
    // デバグ用中間変数
    public Paint debugPaint = null;

    /**
     * Draws nothing. Text stays empty until setText runs the pipeline.
     */
    public BitmapCacheTextProperty() {
        super();

        // 描画オブジェクトの初期化
    	this.paint       =  new Paint();
        // Antialiasing is on for the paint that actually draws the glyphs.
        this.cachePaint.setAntiAlias(true);
        this.cachePaint.setDither(false);

        // In debug mode, this green stroke outlines orgRect over a blue fill in drawCache.
        debugPaint = new Paint();
        debugPaint.setColor(Color.GREEN);
        debugPaint.setStyle(Paint.Style.STROKE);
        
        setIsDebug(false);
    }
    
    /**
     * Line height is set equal to the font size and letter spacing stays 0. maxLength is assigned
     * directly, with the same effect as setMaxLength.
     */
    public BitmapCacheTextProperty(int color, float size, float maxLength) {
        this();

        this.setColor(color);
        this.setSize(size);
        this.setLineHeight(size);
        this.maxLength = maxLength;
    }

    /**
     * Same as the full constructor with bold turned off.
     */
    public BitmapCacheTextProperty(int color, float size, float letterSpace, float lineHeight, Typeface typeface, float maxWidth, float maxHeight, boolean isFit, boolean fixBitmapSize) {
        this(color, size, letterSpace, lineHeight, typeface, maxWidth, maxHeight, isFit, fixBitmapSize, false);
    }

    /**
     * setLetterSpace reads the device locale through ContextManager, so a context must be
     * available before this constructor runs.
     */
    public BitmapCacheTextProperty(int color, float size, float letterSpace, float lineHeight, Typeface typeface, float maxWidth, float maxHeight, boolean isFit, boolean fixBitmapSize, boolean isBold) {

        this();

        this.setColor(color);
        this.setSize(size);
        this.setLetterSpace(letterSpace);
        this.setLineHeight(lineHeight);
        this.setTypeface(typeface);
        this.setMaxLength(maxWidth);
        this.setMaxHeight(maxHeight);
        this.setFit(isFit);
        this.setFixBitmapSize(fixBitmapSize);
        this.setBold(isBold);
    }

    /**
     * Valid only after setTextRect has run, which setText does. Before that it is 0.
     */
    public int getWidth() {
    	return orgRect.width();
    }
    public int getHeight() {
    	return orgRect.height();
    }
    
    // キャッシュなので更新すべきものはない
    public void update(long now, int parentX, int parentY) {
    }
    /**
     * テキストエリアの大きさを測定し、orgRectとdrawRectに設定する
     * @param   text        表示するテキスト
     * @param   paint       双方向テキストの幅の測定に使うペイントクラス
     * @param   maxLength   ワードラップする長さの最大値
     * @param   letterSpace 文字間の距離
     * @param   lineHeight  行の高さ
     */
	public void setTextRect(String text, Paint paint, float maxLength, float letterSpace, float lineHeight) {
		
        // Glyph widths for the single-direction branch come from cachePaint. The paint argument is
        // only used for the Bidi runs.
        float[] strWidths = new float[text.length()];
        returnPointsArray.clear();
        cachePaint.getTextWidths(text, strWidths);
        float width   = 0;
		float height  = 0;
		float maxWidth  = 0;
		
		
		if (text.length()>0) {
			// The first line's height is text size plus descent, and each wrap adds lineHeight.
			// For example, size 20, descent 5 and two wraps with lineHeight 24 give 25 + 48 = 73.
			height = cachePaint.getTextSize()+cachePaint.descent();
		}
		
		// The base direction defaults to left-to-right when the text has no strong character. Only
		// mixed or fully right-to-left text goes through the per-run measurement.
		Bidi nowBidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT); 
		
		if (nowBidi.isMixed() || nowBidi.isRightToLeft()) {
			
			int countOfRegion = nowBidi.getRunCount();

		    for(int runIndex=0;runIndex<countOfRegion;runIndex++){
				int nowStartPos = nowBidi.getRunStart(runIndex);
				// A run ends where the next run starts; the last run ends at the end of the text.
				int nowEndPos   = (runIndex+1 < countOfRegion)?nowBidi.getRunStart(runIndex+1):text.length();
				
				// 文字単位でレベル／テキストを先に取得
				int nowLevel    = nowBidi.getRunLevel(runIndex);
				String subText = text.substring(nowStartPos, nowEndPos);

				// 幅で算出する場合
		        float[] subStrWidths = new float[subText.length()];
		        paint.getTextWidths(subText,subStrWidths);
		        
				dLog("#BIDI subText ", subText, " startPos : ",nowStartPos," endPos : ",nowEndPos);
		        
				for(int cnt=0;cnt<(nowEndPos-nowStartPos);cnt++) {
		            // Spacing is skipped for runs whose level equals DIRECTION_RIGHT_TO_LEFT, and
		            // before the first glyph of a line.
		            if ((nowLevel != Bidi.DIRECTION_RIGHT_TO_LEFT) && (width != 0)) {
		                width += letterSpace;
		            }
		            
	                dLog("#BIDI ",subText.charAt(cnt), " : width ",subStrWidths[cnt] );
	                
             		// Apostrophes and spaces are counted as fixed 7 and 10 pixel advances instead
             		// of their measured widths. drawSpacingText uses the same values for
             		// right-to-left runs.
             		switch(subText.charAt(cnt)){
        			case '\'':
        				width += 7;
        				break;
        			case ' ':
        				width += 10;
        				break;
        			default:
        				width += subStrWidths[cnt];
            			break;
            		}
            		
		            // The glyph that reaches maxLength starts the new line, so width restarts at
		            // its own width. With maxLength 100, 30px glyphs and spacing 5, the third
		            // glyph brings the width to 100 and wraps at index 2. The recorded index is
		            // offset by the run start, so it refers to the whole text.
		            if (width >= maxLength) {
		                width = subStrWidths[cnt];
		                maxWidth = maxLength;
		                returnPointsArray.add(nowStartPos + cnt);
		                height += lineHeight;
		            }
		    
		            // Tracks the widest line. Once a wrap has happened this is at least maxLength.
		            if (maxWidth <= width) {
		                maxWidth =  width;
		            }
		        }
		        dLog("#BIDI COUNT UP ");
			}
		    
			// 双方向テキストの場合は高さを広げる
			height = height * RTL_ADD_RATIO;
		    
		} else {
			
			// ワードラップとテキスト幅の算出処理
			for (int cnt = 0; cnt < text.length(); cnt++) {
				
				// 各文字間に透明ピクセルを挟み込む
		        if (width != 0) {
		            // Spacing goes only between glyphs. A leading glyph of zero width also skips
		            // it, because the check tests the width and not the index.
		            width += letterSpace;
		        }
		        
                dLog("", text.charAt(cnt), " : width ",strWidths[cnt] );
                
	    		// Only the default case exists, so every character, apostrophes and spaces
	    		// included, uses its measured width here.
	    		switch(text.charAt(cnt)){
    			default:
    				width += strWidths[cnt];
        			break;
        		}
    		
	            // Same wrap rule as the Bidi branch: reaching maxLength exactly counts as
	            // overflow.
	            if (width >= maxLength) {
	                width = strWidths[cnt];
	                maxWidth = maxLength;
	                returnPointsArray.add(cnt);
	                height += lineHeight;
	            }
	    
	            if (maxWidth <= width) {
	                maxWidth =  width;
	            }
	        }
	    
		}
        
		// Snapshot taken from the list that was cleared at the start of this call.
		returnPoints = returnPointsArray.toArray(new Integer[]{});

		// Fractional widths and heights are rounded to whole pixels, which also sets the non-fixed
		// bitmap size.
		orgRect.set(0, 0, Math.round(maxWidth), Math.round(height));

        // x and y are truncated to int before Align and Valign compute the base point.
        float toX = align.getBasePoint((int)x, orgRect.width());
        float toY = valign.getBasePoint((int)y, orgRect.height());

		drawRect.set(toX, toY, orgRect.width()+toX, orgRect.height()+toY);

	}
    /**
     * 文字列を省略する。isAbbrがtrueのときだけ処理に入る。
     * fitがtrueのときは範囲内に収まるまでサイズを縮小する。
     */
    public void abbrManipulate() {

        // *** 文字列省略処理 ***
        if (this.abbr) {
            // orgText keeps the untruncated prefix, and workText is what gets tested and finally
            // stored.
            String orgText  = text;
            String workText = text;
            
            // The full text is tried first. After that, one trailing character is dropped per pass
            // and abbrString is appended, until the result fits or no characters remain.
            while (orgText.length() > 0 && !isInAbbrRange(workText, this.maxLength, this.maxHeight)) {
                // *** 末端文字の削除 ***
                orgText     = orgText.substring(0, (orgText.length()>0)?orgText.length()-1:0);
                
                // 操作用文字列を文字列を格納
                workText    = StringUtil.strJoin(new Object[]{orgText, this.abbrString});
                
            }
            
            // If the full text already fits, this reassigns the same text. If nothing fits, the
            // result is abbrString alone.
            this.text = workText;

        }
        
        // Shrinks by 0.05 per pass from scale 1.0 until the measured block is within maxLength and
        // maxHeight; for example, it stops at 0.9 after two failed passes. Each pass rescales from
        // the inner values, so repeated calls do not compound.
        if (fit) {
            float innerScale = 1.0f;
            boolean redoFlg = false;
            while(!redoFlg) {

            	// innerHold false keeps innerSize, so later passes and later calls still scale
            	// from the original size.
            	setSize(this.innerSize*innerScale, false);
            	this.letterSpace    = this.innerLetterSpace*innerScale;
            	this.lineHeight   = this.innerLineHeight*innerScale;
            	
                float[] strWidths = new float[this.text.length()];
                cachePaint.getTextWidths(this.text, strWidths);
                
                // This overload turns "{r}" markers into forced line breaks before measuring.
                WH wh = getWidthAndHeight(this.text, cachePaint, this.letterSpace, this.lineHeight, this.maxLength);
                
                dLog("TARGET ",this.text, " :  SCALE ",innerScale," W ",wh.getWidth()," H ",wh.getHeight()," MAXLEN "
                		, maxLength, " MAXHEI ", maxHeight);
                
                // Either limit being exceeded causes another pass at a smaller scale.
                if(wh.getWidth()>maxLength || wh.getHeight() > maxHeight) {
                    innerScale -= 0.05f;
                } else {
                    redoFlg = true;
                }
            }
        }
    }
    /**
     * 幅から計算して、文字列の省略の必要があるかどうかを調べる
     * @param text          チェックする文字列
     * @param rectWidth     幅
     * @param rectHeight    高さ
     * @return              省略の必要が無いとき(範囲内収まるとき)trueを返す
     */
    private boolean isInAbbrRange(String text, float rectWidth, float rectHeight) {


        // Measures with cachePaint and the current letterSpace and lineHeight fields. Height
        // starts at one lineHeight for non-empty text and grows by lineHeight per wrap.
        float[] strWidths = new float[text.length()];
        cachePaint.getTextWidths(text, strWidths);
        float width = 0;
        float maxWidth = 0;
        float height = 0;

        if (text.length()>0) {
            height = this.lineHeight;
        }

		for (int cnt = 0; cnt < text.length(); cnt++) {

			// 各文字間に透明ピクセルを挟み込む
	        if (width != 0) {
	            width += letterSpace;
	        }
            width += strWidths[cnt];

            // 1行のみなら改行しない(そのまま長さを伸ばす)
            if (!this.singleLine) {
            	
	            // With singleLine set, the width keeps growing, so any line longer than rectWidth
	            // fails the check and forces truncation.
	            if (width >= maxLength) {
	                width = strWidths[cnt];
	                maxWidth = maxLength;
	                height += this.lineHeight;
	            }
            }
            if (maxWidth <= width) {
	            maxWidth =  width;
	        }
        }

        // Both limits are inclusive; a block exactly rectWidth wide still fits.
        return (maxWidth <= rectWidth && height <= rectHeight);
    }
    /**
     * Same wrap accumulation as the String overload, but it works from widths already measured and
     * has no "{r}" handling. It returns null only when strWidths is null.
     */
    private WH getWidthAndHeight(float[] strWidths, float letterSpace, float lineHeight, float maxLength) {

		WH rtn    = null;
    	
    	if (strWidths != null) {
    		
	        int   strLen  = strWidths.length;
	        float width   = 0;
			float maxWidth  = 0;
			float height  = 0;
	
	        if (strLen>0) {
	            height = lineHeight;
	        }
	
			for (int cnt = 0; cnt < strLen; cnt++) {
	
				// 各文字間に透明ピクセルを挟み込む
		        if (width!=0) {
		            width += letterSpace;
		        }
		        
	            width += strWidths[cnt];
	            
	            if (width >= maxLength) {
	                width = strWidths[cnt];
	                maxWidth = maxLength;
	                height += lineHeight;
	            }
	    
	            if (maxWidth <= width) {
		            maxWidth =  width;
		        }
	        }
			
			rtn = new WH(maxWidth, height);
				
    	}
    	
    	return rtn;
    	
    }
    /**
     * Returns the widest line and the total height, counting one lineHeight for non-empty text
     * plus one per wrap.
     */
    private WH getWidthAndHeight(String targetText, Paint targetPaint, float letterSpace, float lineHeight, float maxLength) {

		// Each "{r}" becomes one newline character, so it takes exactly one slot in the width
		// array.
		String temp = targetText.replaceAll("\\{r\\}", "\n");

        float[] strWidths = new float[temp.length()];
        targetPaint.getTextWidths(temp, strWidths);

		WH rtn    = null;
    	
    	if (strWidths != null) {
    		
	        int   strLen  = strWidths.length;
	        float width   = 0;
			float maxWidth  = 0;
			float height  = 0;
	
	        if (strLen>0) {
	            height = lineHeight;
	        }
	
			for (int cnt = 0; cnt < strLen; cnt++) {
	
				// 各文字間に透明ピクセルを挟み込む
				switch(temp.charAt(cnt)) {
				
					// Adding maxLength guarantees the wrap test below fires. Width then restarts
					// at the newline's own measured width, and height gains a line.
					case '\n':
						width += maxLength;
						break;
						
					default:
				        if (width!=0) {
				            width += letterSpace;
				        }
			            width += strWidths[cnt];
			            break;
				}
		        
	            if (width >= maxLength) {
	                width = strWidths[cnt];
	                maxWidth = maxLength;
	                height += lineHeight;
	            }
	    
	            if (maxWidth <= width) {
		            maxWidth =  width;
		        }
	        }
			
			rtn = new WH(maxWidth, height);
				
    	}
    	
    	return rtn;
    	
    }
    /**
     * Called by setText after setTextRect, because a non-fixed bitmap takes its size from orgRect.
     */
    public void drawCache() {

    	Bitmap cache = null;
    	// An existing bitmap is always reused, whatever its size, so later changes to
    	// fixBitmapSize or to the text size do not reallocate it.
    	if (cacheBitmap != null) {
    		cache = cacheBitmap;
    	} else if (fixBitmapSize) {
    		// Math.round of a 0 maxLength or maxHeight gives a zero dimension here, with no
    		// minimum of 1 applied.
    		cache  = Bitmap.createBitmap(Math.round(this.maxLength), Math.round(this.maxHeight), Bitmap.Config.ARGB_8888);
    	} else {
    		// createBitmap rejects a zero width or height, so empty text gets a 1-pixel bitmap. The
    		// height is doubled to leave room below the measured block.
    		cache  = Bitmap.createBitmap(Math.max(1, this.orgRect.width()), Math.max(1, this.orgRect.height() * 2), Bitmap.Config.ARGB_8888);
    	}
    	// The canvas is rebound on every call, so it follows a bitmap replaced through
    	// setCacheBitmap.
    	cacheCanvas.setBitmap(cache);
    	cacheBitmap = cache;

    	// Clears the reused bitmap to transparent so glyphs from earlier text do not remain.
    	cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        if (getIsDebug()) {
        	cacheCanvas.drawColor(Color.BLUE);
        	cacheCanvas.drawRect(orgRect, debugPaint);
        }
        
		// The first baseline sits at minus the ascent, which puts the top of the first line at y =
		// 0.
		float topY = -cachePaint.ascent();
		float startX  = 0;
		
		// Alignment offsets are only computed for fixed-size bitmaps; a bitmap sized to the text
		// already starts at 0,0.
		if (fixBitmapSize) {
	        if (this.valign == Valign.BOTTOM) {
	        	// The bottom reference is maxHeight plus the ascent offset, passed with the block
	        	// height to Valign.
	        	topY = this.valign.getBasePoint(Math.round(this.maxHeight+topY), this.orgRect.height());
	        }
	        if (this.valign == Valign.MIDDLE) {
	        	topY = this.valign.getBasePoint(Math.round(this.maxHeight/2+topY), this.orgRect.height());
	        }
		
	        if (this.align == Align.CENTER) {
	        	// The center reference is half of maxLength, passed with the measured width to
	        	// Align.
	        	float tempX = this.align.getBasePoint( Math.round(this.maxLength/2) , this.orgRect.width()); 
	        	startX = tempX;
	        }
	        if (this.align == Align.RIGHT) {
	        	float tempX = this.align.getBasePoint( Math.round(this.maxLength) , this.orgRect.width()); 
	        	startX = tempX;
	        }
	    }

        // originX is 0 while the first line starts at startX, so every wrapped line begins at x =
        // 0. innerDrawText realigns each last segment separately when fixBitmapSize is set.
        innerDrawText(    cacheCanvas, 
        				  this.text, 
        				  0f,
        				  topY, 
        				  startX, 
        				  topY, 
        				  cachePaint, 
        				  lineHeight, 
        				  maxLength, 
        				  letterSpace, 
        				  0,
        				  singleLine
        				  );
    }
    
    /**
     * このクラスの要である再帰処理でテキストを表示する。
     * @param canvas			キャンバスクラス
     * @param text              表示するテキスト
     * @param originX           行頭のX座標（改行時のX座標になる）
     * @param originY           表示を開始したY座標
     * @param workX             現在のX座標
     * @param workY             現在のY座標
     * @param paint             テキストを表示するためのペイントクラス
     * @param lineHeight        行間
     * @param maxLength         ワードラップする長さ
     * @param letterSpace       文字間スペース
     * @param nowDrawLen        未使用
     * @param isSingleLine      1行表示モードか
     * 
     */
    public void innerDrawText(    
    		Canvas canvas, 
    		String text, 
    		float originX, 
    		float originY, 
    		float workX, 
    		float workY, 
    		Paint paint, 
    		float lineHeight, 
    		float maxLength, 
    		float letterSpace, 
    		int nowDrawLen,
    		boolean isSingleLine
    ) {

        // *** 改行処理 ***
        // {r}が含まれる文字列かどうかを判定する
        
        Pattern pattern = Pattern.compile(REG_PLACE);

        // Matcher生成
        Matcher macher = pattern.matcher(text);

        // A match needs a "{r}" and no line terminator anywhere in the text. Text without a marker
        // goes to the plain wrap branch below.
        if (macher.matches()) {
            
            // ***** 各文字列の取得 *****
            // {の前の文字列
            String headText = macher.group(1);
            // {}の中身
            String placeStr = macher.group(2);
            // }の後の文字列
            String tailText = macher.group(3);
            
            // Only {r} is matched; other braces are drawn as text.
            if (placeStr.equals(REG_RETURN)) {
                
                // *** 文字列（headText）の長さが一行に表示可能かチェック ***
                int lineBreakPoint = Math.min(headText.length(), Math.max(1, paint.breakText( headText, true, maxLength, null)));
                
                // lineBreakPoint is at least 1, so each recursion consumes a character even when
                // one glyph is wider than maxLength. It is at most headText's length. When the
                // text starts with "{r}", headText is empty and the break point is 0, so the else
                // branch draws nothing and moves to the next line. breakText here ignores
                // letterSpace.
                if (headText.length() != lineBreakPoint && !isSingleLine) {
                    
                    // 一行に収まらない場合はワードラップする

                    // 今表示しようとしている文字列
                    String toDrawText = headText.substring(0, lineBreakPoint);
                    // Draws the part that fits at the current x. The rest is handled by the
                    // recursive call.
                    drawSpacingText(canvas, toDrawText, workX , workY, letterSpace, paint);
                    
                    // 残りの文字列に改行のための{r}を挟み込む
                    String nextDrawText = headText.substring(lineBreakPoint) + "{" + placeStr + "}" + tailText;
                    
                    // The "{r}" marker is put back in front of the tail, so the explicit break
                    // still happens after the remaining head text. The next line restarts at
                    // originX, one lineHeight lower.
                    innerDrawText(    
                            canvas,
                            nextDrawText, 
                            originX, 
                            originY, 
                            originX, 
                            workY + lineHeight, 
                            paint, 
                            lineHeight, 
                            maxLength, 
                            letterSpace, 
                            0,
                            isSingleLine
                    );
                    
                } else {

        	        // On a fixed-size bitmap, each segment ending at a "{r}" is centered or
        	        // right-aligned within maxLength by its own measured width.
        	        if (fixBitmapSize) {
        	        	WH wh = getWidthAndHeight(headText, paint, letterSpace, lineHeight, maxLength);
        	        	float remainWidth = wh.getWidth(); 
        	            if (align == Align.CENTER) {
        	                workX = align.getBasePoint(Math.round(maxLength/2), remainWidth);
        	            }
                        if (align == Align.RIGHT) {
                            workX = align.getBasePoint(Math.round(maxLength), remainWidth);
                        }
        	        }
        	        
                    // 一行に収まる場合はそのまま表示
                    drawSpacingText(canvas, headText, workX, workY, letterSpace, paint);
                    
                    // 残りのテキストを次の行から表示する
                    innerDrawText(    canvas, 
                            tailText, 
                            originX, 
                            originY, 
                            originX, 
                            workY + lineHeight, 
                            paint, 
                            lineHeight, 
                            maxLength, 
                            letterSpace, 
                            0,
                            isSingleLine
                    );
                    
                }
                
            }
            
        } else {

            // The break count includes letter spacing, unlike breakText in the "{r}" branch. It is
            // clamped to 1 to text length for the same reason as there.
            int lineBreakPoint  = Math.min(text.length(), Math.max(1, getSpacingBreakText(text, paint, maxLength, letterSpace)));	// 文字間を考慮した折り返し位置

            // With isSingleLine set, the whole remainder is drawn on one line even past maxLength,
            // and the recursion stops here.
            if (text.length() != lineBreakPoint && !isSingleLine) {
                
                // テキストが見切れる場合、今表示すべき行までを抽出しワードラップを行う

                // 今表示するテキスト
                String toDrawText = text.substring(0, lineBreakPoint);

                // テキストを表示
                drawSpacingText(canvas, toDrawText, workX, workY, letterSpace, paint);

                // 残りのテキスト
                String nextDrawText = text.substring(lineBreakPoint);

                // 次の行へテキストを移動
                innerDrawText(    
                        canvas, 
                        nextDrawText, 
                        originX, 
                        originY, 
                        originX, 
                        workY + lineHeight, 
                        paint, 
                        lineHeight, 
                        maxLength, 
                        letterSpace, 
                        0,
                        isSingleLine
                );
                
            } else {
                
            	// The final line is realigned on a fixed-size bitmap; earlier wrapped lines stay
            	// at originX.
            	if (fixBitmapSize) {
            		WH wh = getWidthAndHeight(text, paint, letterSpace, lineHeight, maxLength);
            		float remainWidth = wh.getWidth(); 
        	        if (align == Align.CENTER) {
        	            workX = align.getBasePoint(Math.round(maxLength/2), remainWidth);
        	        }
                    if (align == Align.RIGHT) {
                        workX = align.getBasePoint(Math.round(maxLength), remainWidth);
                    }
        	    }
            	
                // ワードラップ枠を超えないのでそのまま表示して終える
                drawSpacingText(canvas, text, workX, workY, letterSpace, paint);

            }
        }

    }

    /**
     * ワードラップ幅を超えるまでに表示できる文字数を取得する
     * @param text              表示予定のテキスト
     * @param paint             ペイントクラス
     * @param maxLength         ワードラップを判断するテキストの長さ
     * @param letterSpace       文字間の長さ
     * @return                  どこまで読んでテキストがオーバーするか
     */
    public int getSpacingBreakText(
            String text,
            Paint paint, 
            float maxLength, 
            float letterSpace
    ) {

        // Counts glyphs while the running width stays at or below maxLength. With maxLength 100,
        // 30px glyphs and spacing 5, the widths are 30, 65 and 100, so it returns 3. setTextRect
        // treats that same 100 as a wrap, so the two can split a line differently.
        float[] strWidths = new float[text.length()];
        paint.getTextWidths(text, strWidths);
        float width = 0;
        int cnt = 0;
    	while(width < maxLength && cnt<text.length()) {

	        if (width != 0) {
	            width += letterSpace;
	        }
	        
    	    width    += strWidths[cnt]; 
	        if (width <= maxLength) {
	        	cnt++;
	        } else {
	        	break;
	        }
        }
        
        return cnt;
    }

    /**
     * 文字間スペースを挟みながらテキストを描画する。双方向テキストはランごとに描画する。
     */
    public void drawSpacingText(
            Canvas canvas, 
            String varText, 
            float drawX, 
            float drawY, 
            float letterSpace, 
            Paint paint
    ) {


        // The starting x is kept in a local copy, so the caller's drawX is not changed.
        float currentDrawX = drawX;
        // A "[r]" in the text is drawn as a single space.
        String text = varText.replaceAll("\\[r\\]", " ");
        // Widths are measured after the "[r]" replacement, so the indices match the drawn string.
        float[] strWidths = new float[text.length()];

        paint.getTextWidths(text,strWidths);
        
		Bidi nowBidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT); 
		
        // Plain left-to-right text is drawn one glyph at a time, so letterSpace can be inserted
        // between glyphs.
        if (!nowBidi.isMixed() && !nowBidi.isRightToLeft()) {
		    for(int i=0; i < text.length(); i++) {
		
		        if (i != 0) {
		            currentDrawX += letterSpace;
		        }
		        
		        canvas.drawText(text,i,i+1,currentDrawX, drawY, paint);
		        
		        currentDrawX    += strWidths[i];
		        
		    }
		} else {
	        int countOfRegion = nowBidi.getRunCount();
	
	        dLog("#BIDI -> ",text, " : isMixed ", nowBidi.isMixed() , " : isRightToLeft ", nowBidi.isRightToLeft(), " : runCount ", countOfRegion, " width ", getWidth());
	        
	        // Runs are drawn from the last logical run to the first while x moves right, so the
	        // final run appears leftmost.
	        if (countOfRegion > 1) {
		        for(int runIndex=(countOfRegion-1);runIndex>=0;runIndex--){
				    int nowStartPos = nowBidi.getRunStart(runIndex);
				    int nowEndPos   = (runIndex+1 < countOfRegion)?nowBidi.getRunStart(runIndex+1):text.length();
				                
				    int nowLevel    = nowBidi.getRunLevel(runIndex);
				    
					// Runs at any level other than DIRECTION_RIGHT_TO_LEFT are drawn glyph by
					// glyph with spacing; spacing is applied within each run only.
					if(nowLevel != Bidi.DIRECTION_RIGHT_TO_LEFT) {
					    // 左から右方向
					    
					    String subText = text.substring(nowStartPos, nowEndPos);
					    
				        dLog("#BIDI LEFT TO '",subText, "' ", currentDrawX);
	
					    float[] subStrWidths = new float[subText.length()];
					    paint.getTextWidths(subText,subStrWidths);
					    for(int i=0;i<(nowEndPos-nowStartPos);i++) {
					
					        if (i != 0) {
					        	currentDrawX += letterSpace;
					        }
		
	                        canvas.drawText(subText,i,i+1,currentDrawX, drawY, paint);
	                        currentDrawX    += subStrWidths[i];
				        
	                    }
				        
					} else {
					    // 右から左方向
					    String subText = text.substring(nowStartPos, nowEndPos);
					    
				        dLog("#BIDI RIGHT TO '",subText, "'  ", currentDrawX);
	                    
					    // A right-to-left run is drawn as one string, so Canvas lays out its glyph
					    // order. x then advances by the measured widths, using the same fixed
					    // apostrophe and space advances as setTextRect and no letter spacing.
					    canvas.drawText(subText,currentDrawX, drawY, paint);
				        float[] subStrWidths = new float[subText.length()];
					    paint.getTextWidths(subText,subStrWidths);
					    for(int i=0;i<(nowEndPos-nowStartPos);i++) {
                    		switch(subText.charAt(i)){
                			case '\'':
                				currentDrawX += 7;
                				break;
                			case ' ':
                				currentDrawX += 10;
                				break;
                			default:
            	                currentDrawX    += subStrWidths[i];
                    			break;
                    		}
					    }
					        
		        	} // if
			    } // for
			} else {
	            // A single right-to-left run is drawn whole, with no letter spacing.
	            canvas.drawText(text,currentDrawX, drawY, paint);
			} // if
		} // if

    }
    /**
     * 色をセットする
     * @param _color    セットする色
     */
    public void setColor(int _color) {
        // Stored only on cachePaint, which is the paint used for drawing.
        cachePaint.setColor(_color);
    }
    /**
     * 色をゲットする
     */
    public int getColor(){
    	return cachePaint.getColor();
    }
    /**
     * フォントサイズをセットする
     * @param _size フォントサイズ
     */
    public void setSize(float _size) {
        // Also records the size as the unscaled base that fit scales from.
        setSize(_size, true);
    }
    
    public void setSize(float _size, boolean innerHold) {
    	// fit passes false so its scaled size does not replace the base size.
    	if (innerHold) {
    		this.innerSize = _size;
    	}
        cachePaint.setTextSize(_size);
    }
    /**
     * フォントサイズを取得
     * 
     * テキストサイズをペイントクラスから取得する
     */
    public float getSize(){
    	// Returns pixels divided by display density. A size set to 30 on a density-2 screen reads
    	// back as 15.
    	float rtn = cachePaint.getTextSize() / DisplayInfo.getInstance().getMetrics().density;
        return rtn;
    }

    /**
     * フォントサイズと行の高さをセットする（ついでにまとめてやっちゃう系）
     * 
     * @param _fontsize フォントサイズ
     */
    public void setSizeAndLineHeight(float _fontsize) {
        // Line height becomes equal to the font size, resetting the base that fit scales from as
        // well.
        this.setSize(_fontsize);
        this.setLineHeight(_fontsize);
    }
    
    /**
     * alphaをセットする
     * 
     * アルファと透明度の合成比率に従って透明度を変化させる
     * @param newAlpha : ペイントクラス用のアルファ値(0から100)
     */
    public void setAlpha(int newAlpha) {

    	// Out-of-range input is clamped, so -5 is stored as 0 and 150 as 100.
    	this.alpha = Math.round(newAlpha < 0 ? 0 : ( 100 < newAlpha ? 100 : newAlpha ));
        dLog("1 NOW TEXT ALPHA " + Math.round(this.alpha * alphaRatio), " var " + newAlpha, " alphaRatio " + alphaRatio );
        // Alpha 50 with ratio 1 gives round(127.5) = 128 on the paint field.
        this.paint.setAlpha(Math.round(this.alpha / 100.0f * 255 * alphaRatio));
    }
    public int getAlpha() {
    	return alpha;
    }

    
    /**
     * alphaRatioをセットする
     * 
     * アルファとオブジェクトとしての透明度の合成比率を変更する（0から1.0）
     * 
     * @param newAlphaRatio : 透明度の合成の割合
     */
    public void setAlphaRatio(float newAlphaRatio) {

    	// The ratio is clamped to the range 0 to 1.
    	this.alphaRatio = (newAlphaRatio < 0 ? 0 : ( 1 < newAlphaRatio ? 1 : newAlphaRatio ));
        
        // Converts the stored 0 to 100 alpha to the 0 to 255 scale.
        float toSetAlpha = Math.round( (this.alpha < 0 ? 0 : ( 100 < this.alpha ? 255 : (this.alpha/100.0f*255 ))));
        
        dLog(" NOW TEXT ALPHA " + Math.round(this.alphaRatio * toSetAlpha), " alpha " + this.alpha, " alphaRatio " + this.alphaRatio );
            
        // Alpha 100 with ratio 0.5 gives round(127.5) = 128.
        this.paint.setAlpha( Math.round(this.alphaRatio * toSetAlpha) );
    }

    public float getAlphaRatio() {
		return this.alphaRatio;
	}

    public float getTextWidth() {

        // Measures the whole text as one unwrapped line with cachePaint. Three 30px glyphs with
        // spacing 5 give 100.
        float[] strWidths = new float[this.text.length()];
        cachePaint.getTextWidths(this.text, strWidths);
        float width = 0;
        
        for (int cnt = 0; cnt < this.text.length(); cnt++) {

            if (width != 0) {
                width += letterSpace;
            }
                
            width += strWidths[cnt];
        }

        return width;
    }
    
    /**
     * マスクフィルタ（境界にシャドウとかつける）をテキストクラスにつける
     * 
     * 注意：状態を共有しているのでもしテキスト一つだけにつけたい場合は解除する
     * @param filter Paintクラスに与えるマスク
     */
    public void setMaskFilter(MaskFilter filter) {
        // Applied to the paint field; the glyphs themselves are drawn with cachePaint.
        this.paint.setMaskFilter(filter);
    }
    
    /**
     * マスクフィルタをテキストクラスから剥がす
     */
    public void unsetMaskFilter() {
        this.paint.setMaskFilter(null);
    }

    /**
     * タイポグラフィを取得する
     */
    public Typeface getTypeface() {
    	return cachePaint.getTypeface();
    }
    /**
     * タイポグラフィをセットする
     * @param typeface セットするタイポグラフィ
     */
    public void setTypeface(Typeface typeface) {
    	// Affects later measurement and drawing only after the next setText.
    	if (cachePaint != null) {
    		cachePaint.setTypeface(typeface); 
    	}
    }
    
    // --------------------- getter / setter ---------------------

	public boolean isFixBitmapSize() {
		return fixBitmapSize;
	}
	/**
	 * Only read when drawCache creates a new bitmap, so it has no effect once cacheBitmap exists.
	 */
	public void setFixBitmapSize(boolean fixBitmapSize) {
		this.fixBitmapSize = fixBitmapSize;
	}
	/**
     * @get nameを取得
     */
    public String getName() {
        return this.name;
    }
    /**
     * @set nameを代入
     */
    public void setName(String newName) {
        this.name = newName;
    }
    /**
     * @get textを取得
     */
    public String getText() {
        return this.text;
    }
    /**
     * @set textを代入
     */
    public void setText(String newText) {
    	// Truncation and fit run first, so measurement uses the final text and size. setTextRect
    	// then sets orgRect, which drawCache needs for the bitmap size. The other setters do not
    	// redraw; setText must be called again for them to show.
    	this.text = newText;
    	abbrManipulate();
        setTextRect(this.text, this.cachePaint, this.maxLength, this.letterSpace, this.lineHeight);
        drawCache();
    }

    /**
     * @get paintを取得
     */
    public Paint getPaint() {
        return this.paint;
    }
    
    /**
     * @set paintを代入
     */
    public void setPaint(Paint paint) {
        // Replaces only the object that receives alpha and the mask filter; measuring and drawing
        // keep using cachePaint.
        this.paint = paint;
    }

    /**
     * @get lineHeightを取得
     */
    public float getLineHeight() {
        return this.lineHeight;
    }
    
    /**
     * @set lineHeightを代入
     */
    public void setLineHeight(float _lineHeight) {
    	// Both values are set, so fit later scales from this height.
    	this.innerLineHeight 	= _lineHeight;
        this.lineHeight         = _lineHeight;
    }

    /**
     * @get maxLengthを取得
     */
    public float getMaxLength() {
        return this.maxLength;
    }
    
    /**
     * @set maxLengthを代入
     */
    public void setMaxLength(float _maxLength) {
        // Used on the next setText both as the wrap width and as the width limit for abbr and fit.
        this.maxLength = _maxLength;
    }


    /**
     * @get alignを取得
     */
    public Align getAlign() {
        return this.align;
    }
    
    /**
     * @set alignを代入
     */
    public void setAlign(Align _align) {
        // Read by setTextRect for drawRect, and by drawCache and innerDrawText on fixed-size
        // bitmaps.
        this.align = _align;
    }

    /**
     * @get valignを取得
     */
    public Valign getValign() {
        return this.valign;
    }
    
    /**
     * @set valignを代入
     */
    public void setValign(Valign _valign) {
        this.valign = _valign;
    }

    /**
     * @get visibleを取得
     */
    public boolean getVisible() {
        return this.visible;
    }
    
    /**
     * @set visibleを代入
     */
    public void setVisible(boolean _visible) {
        // Only stored and returned within this code.
        this.visible = _visible;
    }

    /**
     * @get letterSpaceを取得
     */
    public float getLetterSpace() {
        return this.letterSpace;
    }
    
    /**
     * @set letterSpaceを代入（日本語以外では半分にする）
     */
    public void setLetterSpace(float _letterSpace) {
    	// Japanese locales keep the full spacing; any other locale halves it, so 4 becomes 2.
    	if (StringUtil.eq(ContextManager.getInstance().getContext().getResources().getConfiguration().locale.getLanguage(),"ja")) {
            this.innerLetterSpace   = _letterSpace;
            this.letterSpace        = _letterSpace;
    	} else {
            this.innerLetterSpace   = _letterSpace/2f;
            this.letterSpace        = _letterSpace/2f;
    	}
        
    }

    /**
     * @get xを取得
     */
    public float getX() {
        return x;
    }
    
    /**
     * @set xを代入
     */
    public void setX(float _x) {
        // Used by setTextRect as the alignment anchor for drawRect.
        x = _x;
    }

    /**
     * @get yを取得
     */
    public float getY() {
        return y;
    }
    
    /**
     * @set yを代入
     */
    public void setY(float _y) {
        y = _y;
    }

    /**
     * @get singleLineを取得
     */
    public boolean isSingleLine() {
        return singleLine;
    }
    /**
     * @set singleLineを代入
     */
    public void setSingleLine(boolean singleLine) {
        // Disables wrapping in drawing and in the isInAbbrRange check. setTextRect still wraps
        // when measuring.
        this.singleLine = singleLine;
    }

    /**
     * @get abbrを取得
     */
    public boolean isAbbr() {
        return abbr;
    }
    /**
     * @set abbrを代入
     */
    public void setAbbr(boolean abbr) {
        // Takes effect on the next setText through abbrManipulate.
        this.abbr = abbr;
    }

    /**
     * @get maxHeightを取得
     */
    public float getMaxHeight() {
        return maxHeight;
    }
    /**
     * @set maxHeightを代入
     */
    public void setMaxHeight(float maxHeight) {
        // Takes effect on the next setText, or on the next new bitmap when fixBitmapSize is set.
        this.maxHeight = maxHeight;
    }

    /**
     * @get abbrStringを取得
     */
    public String getAbbrString() {
        return abbrString;
    }
    /**
     * @set abbrStringを代入
     */
    public void setAbbrString(String abbrString) {
        // Appended after each shortened prefix. Its own width counts toward the fit test.
        this.abbrString = abbrString;
    }

    /**
     * @get fitを取得
     */
    public boolean getFit() {
        return fit;
    }
    /**
     * @set fitを代入
     */
    public void setFit(boolean fit) {
        // Takes effect on the next setText.
        this.fit = fit;
    }

	public Bitmap getCacheBitmap() {
		return cacheBitmap;
	}
	public void setCacheBitmap(Bitmap cacheBitmap) {
		// drawCache reuses whatever bitmap is set here; setting null makes the next draw allocate
		// a new one.
		this.cacheBitmap = cacheBitmap;
	}

	public void setBold(boolean isBold) {
		// Fake bold is applied to cachePaint, so it affects both measurement and drawing.
		cachePaint.setFakeBoldText(isBold);
	}
	public boolean isBold() {
		return cachePaint.isFakeBoldText();
	}
}
