/*
 * Static helpers that parse and format primitives, build byte-size labels, join or repeat values
 * into strings, read string resources and map a leading katakana to its plain row form.
 * getStringFromResource reads its context from the shared ContextManager instance, and the other
 * methods keep no state. Bad numbers throw NumberFormatException, and null passed to
 * toStr(Object), eq, getInitial or as a strJoin element throws NullPointerException.
 */
package jp.zalleza.android.util;

import java.math.BigDecimal;

public class StringUtil {

	/**
	 * Indexed by the number of 1024 divisions made in longToByteStrings, which never goes past
	 * index 5.
	 */
	public final static String[] BYTE_UNITS = {"Byte","KB","MB","GB","TB","PB"};

	public static int toInt(String val){
		return Integer.parseInt(val);
	}
	public static long toLong(String val){
		return Long.parseLong(val);
	}
	public static float toFloat(String val){
		return Float.parseFloat(val);
	}
	public static String toStr(int val){
		return String.valueOf(val);
	}
	public static String toStr(Object obj){
		return obj.toString();
	}
	public static String toStr(float val){
		return String.valueOf(val);
	}
	public static String toStr(double val){
		return String.valueOf(val);
	}
	public static String toStr(long val){
		return String.valueOf(val);
	}
	public static String toStr(boolean val){
		return String.valueOf(val);
	}

	/**
	 * Divides by 1024 while the value exceeds 1024, at most five times: 1536 gives 1.5 at index 1,
	 * returned as "1.50","KB". Exactly 1024 is not divided and gives "1024.0","Byte", and zero or
	 * negative values stay in bytes.
	 */
	public static String[] longToByteStrings(long val)
	{
		String[] rtn = {"0", "Byte"};
		double tmp = val;
		int unitCount = 0;
		while( tmp > 1024 && unitCount < 5 )
		{
			tmp = tmp / 1024;
			unitCount++;
		}

		BigDecimal oneHundred = new BigDecimal(100);
		BigDecimal bd = new BigDecimal(tmp);
		// Values above 100 keep one decimal and the rest keep two, rounding half up: 153600
		// becomes 150 at KB and prints "150.0".
		int scale = bd.compareTo(oneHundred) > 0 ? 1 : 2;
		rtn[0] = bd.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
		rtn[1] = BYTE_UNITS[unitCount];

		return rtn;
	}

	public static boolean eq(String prev, String after) {
		return prev.equals(after);
	}

	public static String getStringFromResource(int id) {
		return (String) ContextManager.getInstance().getContext().getText(id);
	}

	public static String strJoin(Object... arry) {
		return strJoin(false, "", arry);
	}

	/**
	 * A separator is added only once the buffer is non-empty, so (true, ",", "", "a") gives "a"
	 * with no leading comma.
	 */
	public static String strJoin(boolean useWith, String with, Object... arry) {
		StringBuffer buf = new StringBuffer();
		for (Object s : arry) {
			if (useWith && buf.length() > 0) {
				buf.append(with);
			}
			buf.append(s.toString());
		}
		return buf.toString();
	}

	/**
	 * ("?", 3, ",") gives "?,?,?", and a num of zero or less gives an empty string.
	 */
	public static String strMultiple(String str, int num, String with) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < num; i++) {
			if (buf.length() > 0) {
				buf.append(with);
			}
			buf.append(str);
		}
		return buf.toString();
	}

	/**
	 * Drops voicing marks from the first character, so ガ gives カ and パ gives ハ. Small kana and any
	 * character not listed give an empty string, and an empty str throws from charAt.
	 */
	public static String getInitial(String str) {
		char target = str.charAt(0);
		String rtn;
		switch (target) {
		case 'ア': rtn = "ア"; break;
		case 'イ': rtn = "イ"; break;
		case 'ウ':
		case 'ヴ': rtn = "ウ"; break;
		case 'エ': rtn = "エ"; break;
		case 'オ': rtn = "オ"; break;
		case 'カ':
		case 'ガ': rtn = "カ"; break;
		case 'キ':
		case 'ギ': rtn = "キ"; break;
		case 'ク':
		case 'グ': rtn = "ク"; break;
		case 'ケ':
		case 'ゲ': rtn = "ケ"; break;
		case 'コ':
		case 'ゴ': rtn = "コ"; break;
		case 'サ':
		case 'ザ': rtn = "サ"; break;
		case 'シ':
		case 'ジ': rtn = "シ"; break;
		case 'ス':
		case 'ズ': rtn = "ス"; break;
		case 'セ':
		case 'ゼ': rtn = "セ"; break;
		case 'ソ':
		case 'ゾ': rtn = "ソ"; break;
		case 'タ':
		case 'ダ': rtn = "タ"; break;
		case 'チ':
		case 'ヂ': rtn = "チ"; break;
		case 'ツ':
		case 'ヅ': rtn = "ツ"; break;
		case 'テ':
		case 'デ': rtn = "テ"; break;
		case 'ト':
		case 'ド': rtn = "ト"; break;
		case 'ナ': rtn = "ナ"; break;
		case 'ニ': rtn = "ニ"; break;
		case 'ヌ': rtn = "ヌ"; break;
		case 'ネ': rtn = "ネ"; break;
		case 'ノ': rtn = "ノ"; break;
		case 'ハ':
		case 'バ':
		case 'パ': rtn = "ハ"; break;
		case 'ヒ':
		case 'ビ':
		case 'ピ': rtn = "ヒ"; break;
		case 'フ':
		case 'ブ':
		case 'プ': rtn = "フ"; break;
		case 'ヘ':
		case 'ベ':
		case 'ペ': rtn = "ヘ"; break;
		case 'ホ':
		case 'ボ':
		case 'ポ': rtn = "ホ"; break;
		case 'マ': rtn = "マ"; break;
		case 'ミ': rtn = "ミ"; break;
		case 'ム': rtn = "ム"; break;
		case 'メ': rtn = "メ"; break;
		case 'モ': rtn = "モ"; break;
		case 'ヤ': rtn = "ヤ"; break;
		case 'ユ': rtn = "ユ"; break;
		case 'ヨ': rtn = "ヨ"; break;
		case 'ラ': rtn = "ラ"; break;
		case 'リ': rtn = "リ"; break;
		case 'ル': rtn = "ル"; break;
		case 'レ': rtn = "レ"; break;
		case 'ロ': rtn = "ロ"; break;
		case 'ワ': rtn = "ワ"; break;
		case 'ヰ': rtn = "ヰ"; break;
		case 'ヱ': rtn = "ヱ"; break;
		case 'ヲ': rtn = "ヲ"; break;
		case 'ン': rtn = "ン"; break;
		default:   rtn = "";   break;
		}
		return rtn;
	}
}
