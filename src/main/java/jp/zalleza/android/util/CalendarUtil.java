/*
 * Keeps a shared base clock and converts between Calendar objects, digit arrays and fixed-layout
 * time strings. The base clock is a static Calendar plus the system millis at its last sync; each
 * getBaseCal call advances it by the time elapsed since then and returns a clone.
 * setDateTimeFormat sets static flags that getFormatedBaseTimeIntArray reads to lay out hour
 * digits. The string helpers parse by fixed character positions and format with SimpleDateFormat
 * in the default time zone.
 */
package jp.zalleza.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * カレンダーユーティリティ
 */
public class CalendarUtil {

	/**
	 * Z takes a zone offset without a colon, such as +0900, which is what ISO8601StrToCalendar
	 * slices out at positions 19 to 24.
	 */
	public static final String ISO_8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

	/**
	 * System millis when baseCal was last brought up to date; getBaseCal advances baseCal by the
	 * time elapsed since this stamp.
	 */
	public static long baseCalLastUpdateTime;
	public static Calendar baseCal;
	public static boolean is24Hour = true;
	public static boolean is12HourAMPMLeft = false;
	/**
	 * Chooses the k/K hour style: in 24-hour mode midnight shows as 24, and in 12-hour mode the
	 * hour 0 stays 0 instead of becoming 12.
	 */
	private static boolean isHourFormatK = false;
	/**
	 * The only pattern DateUtils.parseDate will accept.
	 */
	private static String[] pattern = {ISO_8601_PATTERN};
	
	static {
		// Starts the base clock at device time, stamped right after so the first read adds almost
		// nothing.
		baseCal = Calendar.getInstance();
		baseCalLastUpdateTime = System.currentTimeMillis();
	}
	
	/**
	 *	基準時刻を設定する
	 * @param toSetCal
	 */
	public synchronized static void setBaseCal(Calendar toSetCal) {
		// Stores the caller's object itself, so later getBaseCal calls advance that same Calendar.
		baseCal = toSetCal;
		baseCalLastUpdateTime = System.currentTimeMillis();
	}
	
	/**
	 * 基準時刻をISO8601形式の文字列から設定する
	 * @param iso8601 ISO8601形式文字列
	 */
	public synchronized static void setBaseCalFromISO8601String(String iso8601) {
		Calendar toSetCal = ISO8601StrToCalendar(iso8601);
		// An unparseable string leaves the base clock unchanged.
		if (toSetCal != null) {
			setBaseCal(toSetCal);
		}
	}
	
	/**
	 *	基準時刻を取得する
	 * @return 基準時刻
	 */
	public synchronized static Calendar getBaseCal() {
		long now = System.currentTimeMillis();
		int diffTime = (int) (now - baseCalLastUpdateTime);
		baseCalLastUpdateTime = now;
		// Example: last stamp 1500 ms ago adds 1500 ms here and moves the stamp to now, so the
		// base keeps pace with the system clock.
		baseCal.add(Calendar.MILLISECOND, diffTime);
		// The clone lets callers change the result without moving the base clock.
		return (Calendar) baseCal.clone();
	}
	
	/**
	 * 指定時間からの基準時刻を取得する
	 * @param now 指定時間
	 * @return 指定時間からの基準時刻
	 */
	public synchronized static Calendar getBaseCal(long now) {
		// The caller supplies the current millis; a value earlier than the stamp gives a negative
		// difference and moves the base clock backward.
		int diffTime = (int) (now - baseCalLastUpdateTime);
		baseCalLastUpdateTime = now;
		baseCal.add(Calendar.MILLISECOND, diffTime);
		return (Calendar) baseCal.clone();
	}
	
	/**
	 * 曜日番号(0:日曜 ～ 6:土曜)を日本語に変換する
	 * @param week 曜日番号
	 * @return 日本語の曜日
	 */
	public static String intToWeeks(int week){
		String rtn = null;
		// Expects 0 for Sunday through 6 for Saturday; Calendar.DAY_OF_WEEK runs 1 to 7, so it
		// must be reduced by 1 first, and any other number gives an empty string.
		switch (week){
			case 0: rtn="日"; break;
			case 1: rtn="月"; break;
			case 2: rtn="火"; break;
			case 3: rtn="水"; break;
			case 4: rtn="木"; break;
			case 5: rtn="金"; break;
			case 6: rtn="土"; break;
			default : rtn=""; break;
		}
		return rtn;
	}
	
	/**
	 * 基準時刻の時間表示方式を変更する
	 * @param format
	 */
	public static void setDateTimeFormat(String format) {
		// Matches the format against fixed pairs; the 24-hour branches leave is12HourAMPMLeft as
		// it was.
		if (StringUtil.eq(format, "HH:mm")||StringUtil.eq(format, "H:mm")){
			is24Hour = true;
			isHourFormatK = false;
		} else if (StringUtil.eq(format, "k:mm")||StringUtil.eq(format, "kk:mm")){
			is24Hour = true;
			isHourFormatK = true;
		} else if (StringUtil.eq(format, "a K:mm")||StringUtil.eq(format, "a KK:mm")){
			is24Hour = false;
			is12HourAMPMLeft = true;
			isHourFormatK = true;
		} else if (StringUtil.eq(format, "a h:mm")||StringUtil.eq(format, "a hh:mm")){
			is24Hour = false;
			is12HourAMPMLeft = true;
			isHourFormatK = false;
		} else if (StringUtil.eq(format, "K:mm a")||StringUtil.eq(format, "KK:mm a")){
			is24Hour = false;
			is12HourAMPMLeft = false;
			isHourFormatK = true;
		} else if (StringUtil.eq(format, "h:mm a")||StringUtil.eq(format, "hh:mm a")){
			is24Hour = false;
			is12HourAMPMLeft = false;
			isHourFormatK = false;
		} else {
			// Any unrecognized format falls back to plain 24-hour display.
			is24Hour = true;
			isHourFormatK = false;
		}
	}
	
	/**
	 * 基準時刻をint配列に変換する
	 * @return 基準時刻のint配列
	 */
	public static Integer[] getFormatedBaseTimeIntArray() {
		final Calendar cal = CalendarUtil.getBaseCal();
		return getFormatedBaseTimeIntArray(cal);
	}
	
	/**
	 * 基準時刻をint配列に変換する
	 * @param cal 指定時刻
	 * @return 基準時刻のint配列
	 */
	public static Integer[] getFormatedBaseTimeIntArray(Calendar cal) {
		int hour;
		if (is24Hour){
			hour = cal.get(Calendar.HOUR_OF_DAY);
			// Example: 00:05 in k style gives hour 24, so the array is {2,4,0,5}.
			if (isHourFormatK&&hour==0){
				hour = 24;
			}
 		} else {
			hour = cal.get(Calendar.HOUR);
			// Calendar.HOUR runs 0 to 11, so noon and midnight read 0; the h style shows them as
			// 12, giving {1,2,...}, while K style keeps {0,0,...}.
			if (!isHourFormatK&&hour==0){
				hour = 12;
			}
		}
		// Splits hour and minute into single digits; 9:07 becomes {0,9,0,7}.
		int h1 = hour / 10;
		int h2 = hour % 10;
		int minute = cal.get(Calendar.MINUTE);
		int m1 = minute / 10;
		int m2 = minute % 10;
		Integer[] rtn = {h1,h2,m1,m2};
		return rtn;
	}
	
	/**
	 * Calendar を yyyyMMdd 形式の文字列に変換する
	 * @param cal Calendar
	 * @return yyyyMMdd形式文字列
	 */
	public static String calToyyyyMMdd(Calendar cal) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		// The formatter uses the default time zone, so the Calendar's own zone is ignored.
		return dateFormat.format(cal.getTime());
	}
	
	/**
	 * Calendar を yyyyMM 形式の文字列に変換する
	 * @param cal Calendar
	 * @return yyyyMM形式文字列
	 */
	public static String calToyyyyMM(Calendar cal) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
		return dateFormat.format(cal.getTime());
	}
	
	/**
	 * yyyyMMdd形式文字列から Calendar を取得する
	 * @param yyyyMMdd yyyyMMdd
	 * @return Calendar
	 */
	public static Calendar yyyyMMddToCal(String yyyyMMdd) {
		@SuppressWarnings("static-access")
		Calendar cal = Calendar.getInstance();
		// Non-lenient, so an impossible day or month such as 13 throws IllegalArgumentException
		// when the fields are first computed, not at set.
		cal.setLenient(false);
		int yyyy = Integer.parseInt(yyyyMMdd.substring(0, 4));
		int MM = Integer.parseInt(yyyyMMdd.substring(4, 6));
		int dd = Integer.parseInt(yyyyMMdd.substring(6, 8));
		cal.clear();
		// Calendar months start at 0, hence MM-1; clear() beforehand leaves time fields at zero.
		cal.set(yyyy, MM-1, dd);
		return cal;
	}
	
	/**
	 * HHmm形式の時刻に指定分足して時刻を求める
	 * @param hhmm HHmm形式の時刻
	 * @param addMinute 足す時間
	 * @return 足した後の時刻
	 */
	public static String hhmmAddMinute(String hhmm, int addMinute) {
		// Needs at least four digits; short input throws StringIndexOutOfBoundsException and
		// non-digits NumberFormatException.
		int hh = Integer.parseInt(hhmm.substring(0, 2));
		int mm = Integer.parseInt(hhmm.substring(2, 4));
		@SuppressWarnings("static-access")
		Calendar cal = Calendar.getInstance();
		cal.setLenient(false);
		cal.clear();
		cal.set(Calendar.HOUR_OF_DAY, hh);
		cal.set(Calendar.MINUTE, mm);
		// The date part is discarded on output, so the sum wraps at midnight: "2350" plus 20 gives
		// "0010", and negative minutes wrap backward.
		cal.add(Calendar.MINUTE, addMinute);
		SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
		return dateFormat.format(cal.getTime());
	}
	
	/**
	 * HHmmの文字列からxx:yy形式文字列に変換する
	 * @param hhmm HHmm文字列
	 * @return xx:yy形式文字列
	 */
	public static String hhmmTohh_mm(String hhmm) {
		// Example: "0930" becomes "09:30"; nothing checks the digits.
		return StringUtil.strJoin(new Object[]{hhmm.substring(0, 2),":",hhmm.substring(2, 4)});
	}
	
	/**
	 * HHmm文字列からCalenderに変換する
	 * @param hhmm HHmm文字列
	 * @return Calender
	 */
	public static Calendar hhmmToCal(String hhmm) {
		// Starts from the base clock so the date comes from the base time; seconds and
		// milliseconds are kept as they were.
		Calendar cal = CalendarUtil.getBaseCal();
		cal.setLenient(false);
		return hhmmToCal(hhmm,cal);
	}
	
	/**
	 * HHmm文字列からCalenderに変換する
	 * @param hhmm HHmm文字列
	 * @param timeZone 
	 * @return Calender
	 */
	public static Calendar hhmmToCal(String hhmm, TimeZone timeZone) {
		Calendar cal;
		// A null zone falls back to the device default.
		if(timeZone != null) cal = Calendar.getInstance(timeZone);
		else cal = Calendar.getInstance();
		cal.setLenient(false);
		return hhmmToCal(hhmm,cal);
	}
	
	/**
	 * HHmm形式をカレンダーに設定
	 * @param hhmm HHmm形式
	 * @param cal 設定先カレンダー
	 * @return 設定後カレンダー
	 */
	public static Calendar hhmmToCal(String hhmm, Calendar cal) {
		int hh = Integer.parseInt(hhmm.substring(0, 2));
		int mm = Integer.parseInt(hhmm.substring(2, 4));
		// Only hour and minute change; seconds, milliseconds and the date of the given Calendar
		// stay as they were.
		cal.set(Calendar.HOUR_OF_DAY, hh);
		cal.set(Calendar.MINUTE, mm);
		return cal;
	}

	/**
	 * ISO8601形式の文字列をCalendarに変換する
	 * @param iso8601
	 * @return Calendar
	 */
	public static Calendar ISO8601StrToCalendar(String iso8601) {
		Calendar rtn = null;
		final Calendar cal = Calendar.getInstance();
		final Date date = ISO8601StrToDate(iso8601);
		if (date != null) {
			cal.setTime(date);
			// A non-null date means the string matched the pattern, so it holds at least 24
			// characters; "+0900" yields "+09" and "00", giving the zone GMT+09:00.
			String timeZoneHour = iso8601.substring(19, 22);
			String timeZoneMinutes = iso8601.substring(22, 24);
			// Changing the zone keeps the same instant and only changes how fields such as
			// HOUR_OF_DAY read.
			cal.setTimeZone(TimeZone.getTimeZone("GMT"+timeZoneHour+":"+timeZoneMinutes));
			rtn = cal;
		}
		return rtn;
	}

	/**
	 * ISO8601形式の文字列をDateに変換する
	 * @param iso8601
	 * @return Date
	 */
	public static Date ISO8601StrToDate(String iso8601) {
		@SuppressWarnings("unused")
		SimpleDateFormat sdf = new SimpleDateFormat(ISO_8601_PATTERN);
		Date rtn = null;
		// Null or empty input returns null, and a parse failure is swallowed and also returns
		// null.
		if(iso8601 != null && !StringUtil.eq(iso8601, "")){
			try {
				rtn = DateUtils.parseDate(iso8601, pattern);
			} catch (DateParseException e) {
			}
		}
		return rtn;
	}

	/**
	 * 時刻を指定形式の文字列に変換する
	 * @param cal 変換対象時刻
	 * @return 時刻文字列
	 */
	public static String calToHHmm(Calendar cal) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
		return dateFormat.format(cal.getTime());
	}

    /**
     * カレンダーを時刻配列に変換。デフォルトで24時間型表示
     * @param cal カレンダー
     * @return 時刻配列
     */
    public static Integer[] calToHHmmIntegerArray(Calendar cal) {
        return calToHHmmIntegerArray(cal, true);
    }

    /**
     * 時刻配列に変換する
     * @param cal カレンダー
     * @param is24Hour 24時間表示か否か
     * @return 時刻配列。H1,H2,M1,M2の順で格納し、返却する
     */
    public static Integer[] calToHHmmIntegerArray(Calendar cal, boolean is24Hour) {
        int h = 0;
        // The parameter shadows the static is24Hour, and unlike getFormatedBaseTimeIntArray there
        // is no 0-to-12 or 0-to-24 swap, so noon in 12-hour mode gives {0,0,...}.
        if (is24Hour) { h = cal.get(Calendar.HOUR_OF_DAY); }
        else { h = cal.get(Calendar.HOUR); }
        int h1 = h / 10;
        int h2 = h % 10;
        int minute = cal.get(Calendar.MINUTE);
        int m1 = minute / 10;
        int m2 = minute % 10;
        Integer[] rtn = {h1,h2,m1,m2};
        return rtn;
    }

	/**
	 * Long型のミリ秒に変換する
	 * @param hhmm 時刻文字列
	 * @param zoneOffset タイムゾーン
	 * @return Long型ミリ秒
	 */
	public long hhmmToLong(String hhmm, Long zoneOffset) {
		// An instance method, so it needs a CalendarUtil object; a null zoneOffset throws
		// NullPointerException when unboxed.
		long hh = Long.parseLong(hhmm.substring(0, 2));
		long hhMinute = hh * 60;
		long mm = Long.parseLong(hhmm.substring(2, 4));
		// Example: "0130" with 32400000 gives 90 minutes as 5400000 ms plus the offset, 37800000.
		return ((hhMinute + mm) * 60 * 1000) + zoneOffset;
	}

	/**
	 * カレンダーをLong型ミリ秒に変換する
	 * @param cal カレンダー
	 * @return Long型ミリ秒
	 */
	public long calToHHmmLong(Calendar cal) {
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
		// The 60L keeps the sum in long; ZONE_OFFSET leaves out daylight saving, so 09:30 at
		// +09:00 gives 34200000 plus 32400000, 66600000.
		return ((hour * 60L) + minute) * 60 * 1000 + zoneOffset;
	}

	/**
	 * yyyy-MM-dd HH:mm:ss形式文字列をカレンダーに変換。タイムゾーンは指定しない
	 * @param datetime
	 * @return cal
	 */
	public static Calendar datetimeToCal(String datetime) {
		Calendar cal = Calendar.getInstance();
		return datetimeToCal(datetime, cal);
	}
	
	/**
	 * yyyy-MM-dd HH:mm:ss形式文字列をカレンダーに変換。タイムゾーンを指定する
	 * @param datetime
	 * @param timeZoneStr
	 * @return cal
	 */
	public static Calendar datetimeToCal(String datetime, String timeZoneStr) {
		// TimeZone.getTimeZone returns GMT for an unknown ID instead of failing.
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneStr);
		Calendar cal = Calendar.getInstance(timeZone);
		return datetimeToCal(datetime, cal);
	}
	
	/**
	 * yyyy-MM-dd HH:mm:ss形式文字列をカレンダーに変換。タイムゾーンをGMTとする
	 * @param datetime yyyy-MM-dd HH:mm:ss形式文字列
	 * @return cal
	 */
	public static Calendar datetimeToGMTCal(String datetime) {
		return datetimeToCal(datetime, "GMT");
	}

	/**
	 * yyyy-MM-dd HH:mm:ss形式文字列をカレンダーに変換。
	 * @param datetime yyyy-MM-dd HH:mm:ss形式文字列
	 * @param cal カレンダー
	 * @return cal
	 */
	public static Calendar datetimeToCal(String datetime, Calendar cal) {
		cal.setLenient(false);
		// Reads digits at fixed positions and never checks the separators, so any single character
		// may sit between the fields.
		int yyyy = Integer.parseInt(datetime.substring(0, 4));
		int MM = Integer.parseInt(datetime.substring(5, 7));
		int dd = Integer.parseInt(datetime.substring(8, 10));
		int HH = Integer.parseInt(datetime.substring(11, 13));
		int mm = Integer.parseInt(datetime.substring(14, 16));
		int ss = Integer.parseInt(datetime.substring(17, 19));
		// clear() also zeroes milliseconds, and non-lenient mode rejects out-of-range fields when
		// they are computed.
		cal.clear();
		cal.set(yyyy,MM-1,dd);
		cal.set(Calendar.HOUR_OF_DAY, HH);
		cal.set(Calendar.MINUTE, mm);
		cal.set(Calendar.SECOND, ss);
		return cal;
	}

	/**
	 * カレンダーをyyyy-MM-dd HH:mm:ss形式文字列に変換
	 * @param cal カレンダー
	 * @return yyyy-MM-dd HH:mm:ss形式文字列
	 */
	public static String calToDatetime(Calendar cal) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(cal.getTime());
	}

	/**
	 * 指定カレンダーの時間を0とする
	 * @param cal カレンダー
	 * @return 時間を0とした後のカレンダー
	 */
	public static Calendar clearTime(Calendar cal) {
      // Changes the given Calendar in place and returns that same object.
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      return cal;
	}

	/**
	 * 指定カレンダーの秒に0をセットする
	 * @param cal カレンダー
	 * @return 秒に0をセットした後のカレンダー
	 */
	public static Calendar clearSeconds(Calendar cal) {
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
}
