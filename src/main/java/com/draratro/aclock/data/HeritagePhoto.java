/*
 * Models one photo stored as an entry in a zip archive, with a daily HHMM time window, and sets it
 * as the device wallpaper. calendarInRange applies startTime and endTime to copies of a base
 * calendar and tests whether a moment falls inside that window, including windows that run past
 * midnight. Both setWallpaper methods find the archive through BitmapHolderFactory and open the
 * entry named by id with ZipUtil. They then either stream the entry straight to WallpaperManager,
 * or decode a downsampled bitmap or a cropped region and hand PNG bytes to the wallpaper from an
 * AsyncTask. The static helpers compute a power-of-two sample size for decoding resources.
 */
package com.draratro.aclock.data;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.draratro.aclock.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.zalleza.android.graphics.BitmapHolderFactory;
import jp.zalleza.android.util.CalendarUtil;
import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.LogUtil;
import jp.zalleza.android.util.ZipUtil;

public class HeritagePhoto extends LogUtil {
    /**
     * Prefix added by getHalfPhotoId, so an id of "a.jpg" becomes "half_a.jpg".
     */
    public final static String HALF_PREFIX = "half_";
    /**
     * Exact name of the zip entry holding the image; both setWallpaper methods look the entry up
     * by this value.
     */
    private String id = "";
    /**
     * Stripped from id by getIdNumber, so it must be non-null before that call, since
     * String.replace throws NullPointerException on a null target.
     */
    private String parent = null;
    /**
     * Window start as an HHMM string, passed to CalendarUtil.hhmmToCal; getStartTimeWithColon
     * reads its first four characters.
     */
    private String startTime = "";
    /**
     * Window end in the same form; an end earlier than the start makes calendarInRange treat the
     * window as running past midnight.
     */
    private String endTime = "";
    private String shareUri = "";
    public HeritagePhoto() {
        setIsDebug(true);
    }
    public HeritagePhoto(String id, String parent, String startTime, String endTime, String shareUri) {
        this();
        this.id = id;
        this.parent = parent;
        this.startTime = startTime;
        this.endTime = endTime;
        this.shareUri = shareUri;
    }

    /**
     * Decodes in two passes: the inJustDecodeBounds pass only fills outWidth and outHeight,
     * calculateInSampleSize turns them into a sample size, and the second pass decodes pixels at
     * that reduced size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
    /**
     * Returns the largest power of two that keeps both dimensions at or above the request once
     * divided by it; e.g. 4000x3000 requested at 1000x750 doubles 1 to 2 to 4 and stops because
     * 500 < 1000, giving 4 (1000x750). An image already within the request gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    public String toString() {
        return id + " parent " + parent + " startTime " + startTime + " endTime " + endTime + " shareUri " + shareUri;
    }
    /**
     * True when compareCal lies in the half-open window [start, end), where start and end are the
     * HHMM times set on copies of baseCal with seconds cleared; a window that already ended before
     * baseCal is moved to the next day first.
     */
    public boolean calendarInRange(Calendar compareCal, Calendar baseCal) {
        boolean rtn = false;
        dLog("#calendarInRange");
        Calendar startCal = getStartTimeCal((Calendar)baseCal.clone());
        Calendar endCal = getEndTimeCal((Calendar)baseCal.clone());
        CalendarUtil.clearSeconds(startCal);
        CalendarUtil.clearSeconds(endCal);

        // Example with start 2200, end 0600 placed on base day D and base at 23:00: start moves to
        // D-1 22:00; end D 06:00 is before base, so both move forward to D 22:00 to D+1 06:00,
        // then the window is checked again at D+1 22:00 to D+2 06:00.
        if (endCal.compareTo(startCal) < 0) {
            // 日付またぎ
            startCal.add(Calendar.DATE, -1);
            if (endCal.compareTo(baseCal) < 0) {
                startCal.add(Calendar.DATE, 1);
                endCal.add (Calendar.DATE, 1);
            }
            // compareTo(...) < 1 means start is at or before compareCal, while end must be
            // strictly after it.
            if (startCal.compareTo(compareCal) < 1 && endCal.compareTo(compareCal) > 0) {
                rtn = true;
            }
            // The window is tested at two consecutive positions and rtn is never reset, so a match
            // at either position returns true.
            startCal.add(Calendar.DATE, 1);
            endCal.add (Calendar.DATE, 1);
            if (startCal.compareTo(compareCal) < 1 && endCal.compareTo(compareCal) > 0) {
                rtn = true;
            }
        } else {
            // Same-day example: start 0900 and end 1700 with base at 18:00 puts end before base,
            // so the window becomes next day 09:00 to 17:00 and a compareCal on base's day fails.
            if (endCal.compareTo(baseCal) < 0 ) {
                startCal.add(Calendar.DATE, 1);
                endCal.add (Calendar.DATE, 1);
            }
            if (startCal.compareTo(compareCal) < 1 && endCal.compareTo(compareCal) > 0) {
                rtn = true;
            }
        }
        dLog (" start ", CalendarUtil.calToDatetime(startCal), " end ", CalendarUtil.calToDatetime(endCal), " base ", CalendarUtil.calToDatetime(baseCal),
                " compareCal ", CalendarUtil.calToDatetime(compareCal), " startCal.compareTo(compareCal) ",
                startCal.compareTo(compareCal), " endCal.compareTo(compareCal) ", endCal.compareTo(compareCal));
        return rtn;
    }
    /**
     * The calendar is non-lenient, so field values out of range raise an exception when it is
     * computed instead of rolling over.
     */
    public Calendar getStartTimeCal() {
        Calendar cal = Calendar.getInstance();
        cal.setLenient(false);
        return getStartTimeCal(cal);
    }
    public Calendar getStartTimeCal(Calendar cal) {
        return CalendarUtil.hhmmToCal(startTime, cal);
    }

    public Calendar getEndTimeCal() {
        Calendar cal = Calendar.getInstance();
        cal.setLenient(false);
        return getEndTimeCal(cal);
    }
    public Calendar getEndTimeCal(Calendar cal) {
        return CalendarUtil.hhmmToCal(endTime, cal);
    }
    /**
     * startTime needs at least four characters or substring throws; "0930" becomes "09:30".
     */
    public String getStartTimeWithColon() {
        final String HHMM = startTime;
        return  HHMM.substring(0, 2) + ":" + HHMM.substring(2, 4);
    }
    public String getEndTimeWithColon() {
        final String HHMM = endTime;
        return  HHMM.substring(0, 2) + ":" + HHMM.substring(2, 4);
    }
    /**
     * Removes every occurrence of parent, ".jpg" and "_" from id; e.g. parent "p" and id
     * "p_012.jpg" give "_012.jpg", then "_012", then "012".
     */
    public String getIdNumber() {
        return id.replace(parent,"").replace(".jpg", "").replace("_", "");
    }
    /**
     * Streams the raw zip entry into WallpaperManager without decoding; returns true only if the
     * entry stream opened and setStream did not throw, and false when wallMng or the archive is
     * null.
     */
    public boolean setWallpaper(WallpaperManager wallMng, String fileId) {
        dLog("SET WALLPAPER!! ", id);
        boolean rtn = false;
        if (wallMng != null) {
            InputStream is = null;
            final ZipUtil zipUtil = new ZipUtil();
            final String fullPath = BitmapHolderFactory.getInstance().getFileStringFromStorage(fileId, false);
            final ZipFile zipFile = zipUtil.getZipFile(fullPath);
            if (zipFile != null) {
                ZipEntry ze = zipUtil.getEntry(zipFile, id);
                try {
                    is = zipFile.getInputStream(ze);
                    if (is != null) {
                        wallMng.setStream(is);
                        rtn = true;
                    }
                } catch (IOException e) {
                    eLog(" IOException ", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            eLog(" IOException ", e);
                        }
                    }
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        eLog(" IOException ", e);
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * Returns true as soon as a bitmap is queued for the background task, which is before the
     * wallpaper is actually set, or when the direct stream in the tablet branch succeeds.
     */
    public boolean setWallpaper (final WallpaperManager wm, String fileId, int longSide, int shortSide, float xMovePercent) {
        Bitmap setBitmap = null;
        boolean rtn = false;
        if (wm != null) {
            final BitmapHolderFactory holderFactory = BitmapHolderFactory.getInstance();

            // Bounds-only options for the entry; they are reused as decode options, which is why
            // inJustDecodeBounds is cleared below.
            BitmapFactory.Options opt = holderFactory.getBitmapBoundsOptionFromZip(fileId, id, false);

            final boolean isTablet = ContextManager.getInstance().getContext().getResources().getBoolean(R.bool.isTablet);
            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            // Sample size is outHeight/(shortSide+1), at least 1; e.g. an image 2400 high with
            // shortSide 1080 gives 2400/1081 = 2.
            int scale = opt.outHeight/(shortSide + 1 );
            if (scale <= 1) scale = 1;
            opt.inScaled = false;
            opt.inSampleSize = scale;

            if (isTablet) {
                dLog("SCALE " + Integer.toString(scale) + " height " + Integer.toString(longSide) + " opt.outHeight" + opt.outHeight);
            // Tablets with a sample size of 1 stream the entry unchanged, as the two-argument
            // overload does; setBitmap stays null, so the AsyncTask block below is skipped.
            if (scale == 1) { //long side is not over thres
                InputStream is = null;
                final ZipUtil zipUtil = new ZipUtil();
                final BitmapHolderFactory fact = BitmapHolderFactory.getInstance();
                final String fullPath = fact.getFileStringFromStorage(fileId, false);
                final ZipFile zipFile = zipUtil.getZipFile(fullPath);
                if (zipFile != null) {
                    ZipEntry ze = zipUtil.getEntry(zipFile, id);
                    try {
                        is = zipFile.getInputStream(ze);
                        if (is != null) {
                            wm.setStream(is);
                            rtn = true;
                        }
                    } catch (IOException e) {
                        this.eLog(" IOException ", e);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                this.eLog(" IOException ", e);
                            }
                        }
                        try {
                            zipFile.close();
                        } catch (IOException e) {
                            this.eLog(" IOException ", e);
                        }
                    }
                }
            } else {
                boolean isCache = false;
                // Larger images on tablets are decoded whole at the sample size held in opt.
                setBitmap = holderFactory.getBitmapFromZipNonCache(fileId, id, isCache, opt);
            }
            } else {
                // Crops a strip whose width is the image height times shortSide/longSide times
                // two, starting at xMovePercent of the width; e.g. 4000x2400 with longSide 1920
                // and shortSide 1080 gives width 2700, and xMovePercent 0.5 gives startX 2000,
                // which overruns 4000 and is pulled back to 1300.
                int scaledWidth = opt.outWidth;
                final int scaledHeight = opt.outHeight;
                final int decordWidth = Math.round (((float)scaledHeight/longSide) * shortSide * 2);
                int startX = Math.round (scaledWidth * xMovePercent);
                if (scaledWidth - (startX + decordWidth) < 0) {
                    startX = scaledWidth - decordWidth;
                }
                // Coordinates are in the full-size image because outWidth and outHeight come from
                // the bounds pass; the sample size in opt then shrinks the decoded region.
                final Rect decordRect = new Rect(startX, 0, startX + decordWidth, scaledHeight);
                dLog("Sample Size ", scale, " opt.outHeight ", opt.outHeight, " height ", longSide, " decodeRect ", decordRect);
                InputStream is = null;
                ZipFile zipFile = null;
                try {
                    ZipUtil zipUtil = new ZipUtil();
                    zipFile = zipUtil.getZipFile(holderFactory.getFileStringFromStorage(fileId, false));
                    if (zipFile != null) {
                        ZipEntry ze = zipUtil.getEntry(zipFile, id);
                        is = zipFile.getInputStream(ze);
                        final BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
                        setBitmap = decoder.decodeRegion(decordRect, opt);
                        // Frees the decoder's native resources once the single region has been
                        // decoded.
                        decoder.recycle();
                    }
                } catch (IOException e) {
                    this.eLog(" IOException ", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            this.eLog(" IOException ", e);
                        }
                    }
                    if (zipFile != null) {
                        try {
                            zipFile.close();
                        } catch (IOException e) {
                            this.eLog(" IOException ", e);
                        }
                    }
                }
            }
            if (setBitmap != null) {
                dLog("SET Bitmap ", setBitmap.getWidth(), " height ", setBitmap.getHeight() + " input height " + longSide + " width " + shortSide + " scale " + scale);
                dLog("Screen Size: ");
                final Bitmap finalSetBitmap = setBitmap;
                // Compression runs in doInBackground off the main thread; onPostExecute then
                // passes the bytes to setStream on the UI thread, where an IOException is only
                // printed.
                AsyncTask<Void, Void, ByteArrayInputStream> task = new AsyncTask<Void, Void, ByteArrayInputStream>() {
                    @Override
                    protected ByteArrayInputStream doInBackground(Void... params) {
                        dLog("do in bg ");
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 90 has no effect on the output.
                        finalSetBitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
                        byte[] bitmapdata = bos.toByteArray();
                        ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
                        dLog("Got bytearray input stream  ");
                        return bs;
                    }
                    @Override
                    protected void onPostExecute(ByteArrayInputStream bs) {
                        try {
                            dLog("on Post Execute");
                            wm.setStream(bs);
                            dLog("change success: ");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        super.onPostExecute(bs);
                    }
                };
                task.execute();
                rtn = true;
            }
        }
        return rtn;
    }

    public String getHalfPhotoId() {
        return HALF_PREFIX + this.id ;
    }
    /**
     * getter & setter
     **/

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getShareUri() {
        return shareUri;
    }

    public void setShareUri(String shareUri) {
        this.shareUri = shareUri;
    }
}
