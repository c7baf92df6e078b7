/*
 * Text view that swaps in a typeface from the app's assets when its CustomFontName layout
 * attribute gives a font file name; otherwise the default typeface stays.
 */
package jp.zalleza.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.draratro.aclock.R;

/**
 * <p>Rデータのフォント付き用のカスタムTextView</p>
 */
public class CustomFontTextView extends TextView {
	
	/**
	 * constructor
	 *
	 * @param context
	 */
	public CustomFontTextView(Context context) {
		super(context);
		// Without an AttributeSet there is no font name to read, so the text keeps its default
		// typeface.
		fontInit(null);
	}
	
	/**
	 * constructor
	 *
	 * @param context
	 * @param attrs
	 */
	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fontInit(attrs);
	}
	
	/**
	 * constructor
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fontInit(attrs);
	}
	
	/**
	 * fontInit
	 *
	 * @param attrs
	 */
	private void fontInit(AttributeSet attrs){
		if(attrs != null){
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontName);
			// Reads the styleable's first attribute; for example abc.otf resolves to the asset
			// path font/abc.otf.
			String	fontName = typedArray.getString(0);
			if(fontName != null){
				Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/" + fontName);
				setTypeface(myTypeface);
			}
			// Called even when no font name is set, so the TypedArray is always released.
			typedArray.recycle();
		}
	}
}
