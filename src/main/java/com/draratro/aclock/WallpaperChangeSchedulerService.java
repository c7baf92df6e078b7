/*
 * Runs as a JobIntentService that keeps the wallpaper in step with the current heritage's photo
 * schedule and rearms itself through AlarmManager. onHandleWork first points the shared singletons
 * at the application context and cancels the pending AlarmReceiver broadcast. It then picks
 * heritageChange or heritageSet from the stored change mode and the from_activity extra. Both
 * paths put the heritage's files in internal storage, schedule the next alarm at the photo's end
 * time (capped at next midnight in random mode), record the change time, broadcast
 * alpha_wallpaper_did_changed and apply the photo. A failed copy schedules a retry five minutes
 * later instead, and an applied fresh random pick posts a picture notification.
 */
package com.draratro.aclock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.DataInitializer;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.HeritageFile;
import com.draratro.aclock.data.HeritagePhoto;
import com.draratro.aclock.db.DBManager;
import com.draratro.aclock.db.HeritageOperator;

import java.util.Calendar;

import jp.zalleza.android.graphics.BitmapHolderFactory;
import jp.zalleza.android.util.CalendarUtil;
import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.DisplayInfo;
import jp.zalleza.android.util.FileUtil;
import jp.zalleza.android.util.LogUtil;

public class WallpaperChangeSchedulerService extends JobIntentService {
    private static String TAG = WallpaperChangeSchedulerService.class.getSimpleName();

    private NotificationChannel mChannel = null;
    private static final String NOTIFICATION_CHANNEL_ID = "com.draratro.aclock";
    private static final String NOTIFICATION_CHANNEL_NAME = "Alpha Clock";
    private NotificationManager mNotificationManager ;
    /**
     * Every enqueued intent uses this one id, since JobIntentService expects a fixed job id per
     * service class.
     */
    private static final int JOB_ID = 1000;
    /**
     * Delay used by setRetryAlarm when the heritage files cannot be copied to internal storage
     * yet.
     */
    private static final int RETRY_AFTER_MINUTE = 5;

    /**
     * Assigned only in onHandleWork, together with log and dataInitializer; changeWallpaper,
     * setAlarm and both copy methods read these, so they must run after that setup.
     */
    private Context context = null;
    private LogUtil log = null;
    private DataInitializer dataInitializer = null;

    /**
     * Queues the intent for this service; it is later delivered to onHandleWork on a background
     * thread.
     */
    static void enqueueWork(Context context, Intent work) {
        Log.d(TAG,"enque work got called");
        enqueueWork(context, WallpaperChangeSchedulerService.class, JOB_ID, work);
    }

    /**
     * Chooses the heritage to show, copies its files in, applies its current photo and schedules
     * the next run. In random mode it may replace the current heritage once per calendar day; in
     * normal mode the current heritage is kept and only its photo is re-evaluated.
     */
    private void heritageChange() {
        log.dLog("HERITAGE CHANGE ");
        PreferenceManager prefManager = PreferenceManager.getInstance();
        HeritageOperator heritageOpe = HeritageOperator.getInstance();
        Heritage heritage = heritageOpe.getCurrentHeritage();
        Calendar today = CalendarUtil.clearTime(Calendar.getInstance());
        Calendar tomorrow = CalendarUtil.clearTime(Calendar.getInstance());
        tomorrow.add(Calendar.DATE, 1);
        Calendar now = Calendar.getInstance();
        int wallpaperChangeMode = prefManager.getWallpaperChangeMode();
        boolean needNotify = false;
        switch (wallpaperChangeMode) {
            case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_RANDAM:
                Calendar lastChangeDateCal = Calendar.getInstance();
                lastChangeDateCal.setTimeInMillis(prefManager.getLastWallpaperChangeTime());
                lastChangeDateCal = CalendarUtil.clearTime(lastChangeDateCal);
                // Both sides have their time cleared, so only the date counts: a last change at
                // 23:50 yesterday and a run at 00:01 today compares today 00:00 with yesterday
                // 00:00, which is greater, so a new heritage is drawn.
                if (today.compareTo(lastChangeDateCal) > 0) {
                    Heritage tmp = heritageOpe.getRandomHeritageExceptCurrent();
                    // If no other heritage is available the current one stays and no notification
                    // is flagged.
                    if (tmp != null) {
                        heritage = tmp;
                        needNotify = true;
                    }
                }
                break;
            case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_NORMAL:
                break;
        }
        if (heritage != null) {
            HeritageFile heritageFile = heritage.getDownloadedFile();
            // The downloaded file must exist before copyHeritageDataToInternal, which reads its id
            // without checking for null.
            if (heritageFile != null) {
                // On a failed copy nothing is applied here; the copy method has already set a
                // retry alarm.
                if (copyHeritageDataToInternal(heritage)) {
                    prefManager.setCurrentHeritage(heritage.getId());
                    HeritagePhoto toSetPhoto = heritage.getCurrentPhoto();
                    Calendar startTime = toSetPhoto.getStartTimeCal();
                    Calendar endTime = toSetPhoto.getEndTimeCal();
                    log.dLog(" set Photo ", toSetPhoto.getId(), " start ", CalendarUtil.calToDatetime(startTime), " end ", CalendarUtil.calToDatetime(endTime));
                    // An end time already reached belongs to the next day: a photo ending 18:00
                    // with now at 19:30 gives an alarm at 18:00 tomorrow.
                    if (now.compareTo(endTime) >= 0) {
                        endTime.add(Calendar.DATE, 1);
                    }
                    Log.d(TAG,"endTime: "+endTime);
                    Calendar alarmCal = endTime;

                    switch (wallpaperChangeMode) {
                        case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_RANDAM:
                            log.dLog(" ALARM CAL ", CalendarUtil.calToDatetime(alarmCal));
                            log.dLog(" TOMMROW CAL ", CalendarUtil.calToDatetime(tomorrow));
                            log.dLog(" BOOL ", tomorrow.compareTo(alarmCal));
                            // Random mode fires at the earlier of next midnight and the photo's
                            // end, so a photo ending 18:00 tomorrow is cut short by an alarm at
                            // 00:00, when a new random heritage can be drawn.
                            if (tomorrow.compareTo(alarmCal) < 0) {
                                alarmCal = tomorrow;
                            }
                            break;
                        case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_NORMAL:
                            break;
                    }
                    log.dLog(" next Alarm ", CalendarUtil.calToDatetime(alarmCal));
                    setAlarm(alarmCal);
                    // Recording now is what makes the date check in random mode skip further picks
                    // for the rest of today.
                    prefManager.setLastWallpaperChangeTime(now.getTimeInMillis());
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("alpha_wallpaper_did_changed");
                    // The broadcast is sent before the wallpaper is actually set.
                    getBaseContext().sendBroadcast(broadcastIntent);
                    boolean successWallPaperChange = changeWallpaper(toSetPhoto, heritage.getDownloadedFile().getId(), heritage.getWallpaperX());
                    log.dLog(" successWallPaperChange ", successWallPaperChange);
                    // Notification only for a new random pick whose wallpaper was set.
                    if (needNotify && successWallPaperChange) {
                        setRandomNotification(heritage);
                    }
                }
                log.dLog("HERITAGE CHANGE END "+ heritage.getId());
            }
        }
    }

    /**
     * Same scheduling and wallpaper steps as heritageChange, but always keeps the current
     * heritage, never draws a random one, never stores the heritage id and never notifies. Used
     * for random mode when the work comes from an activity.
     */
    private void heritageSet(){
        log.dLog(" HERITAGE SET");
        PreferenceManager prefManager = PreferenceManager.getInstance();
        HeritageOperator heritageOpe = HeritageOperator.getInstance();
        Heritage heritage = heritageOpe.getCurrentHeritage();
        Calendar tomorrow = CalendarUtil.clearTime(Calendar.getInstance());
        tomorrow.add(Calendar.DATE, 1);
        Calendar now = Calendar.getInstance();
        int wallpaperChangeMode = prefManager.getWallpaperChangeMode();
        if (heritage != null && heritage.getDownloadedFile() != null && copyHeritageDataToInternal(heritage)) {
            HeritagePhoto toSetPhoto = heritage.getCurrentPhoto();
            Calendar endTime = toSetPhoto.getEndTimeCal();
            if (now.compareTo(endTime) >= 0) {
                endTime.add(Calendar.DATE, 1);
            }
            log.dLog("End Time: ",endTime);
            Calendar alarmCal = endTime;

            switch (wallpaperChangeMode) {
                case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_RANDAM:
                    if (tomorrow.compareTo(alarmCal) < 0) {
                        alarmCal = tomorrow;
                    }
                    break;
                case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_NORMAL:
                    break;
            }
            log.dLog(" next Alarm ", CalendarUtil.calToDatetime(alarmCal));
            setAlarm(alarmCal);
            prefManager.setLastWallpaperChangeTime(now.getTimeInMillis());
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("alpha_wallpaper_did_changed");
            getBaseContext().sendBroadcast(broadcastIntent);
            changeWallpaper(toSetPhoto, heritage.getDownloadedFile().getId(), heritage.getWallpaperX());
        }
        log.dLog(" HERITAGE SET END");
    }

    /**
     * Passes the display's long and short side rather than width and height, so a 1080x1920 screen
     * gives 1920 and 1080 in either orientation.
     */
    private boolean changeWallpaper(HeritagePhoto toSetPhoto, String fileId, float heritageX) {
        Log.d(TAG,"change wallpaper called");
        WallpaperManager wallMng = WallpaperManager.getInstance(context);
        DisplayInfo displayInfo = DisplayInfo.getInstance();
        int width = displayInfo.widthPixels();
        int height = displayInfo.heightPixels();
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        return toSetPhoto.setWallpaper(wallMng, fileId, longSide, shortSide, heritageX);
    }

    /**
     * Returns true at once if the main heritage file is already present in the non-external check.
     * Otherwise copying needs external storage chosen in preferences, a mounted SD card and both
     * the heritage file and its background music file present externally; if any of these fail, a
     * retry alarm is set and false is returned. Only the main file's presence decides the early
     * true result.
     */
    private boolean copyHeritageDataToInternal(Heritage heritage) {
        FileUtil fileUtil = new FileUtil(ContextManager.getInstance().getContext());
        PreferenceManager pm = PreferenceManager.getInstance();
        String heritageFileId = heritage.getDownloadedFile().getId();
        String heritageBgmFileId = heritage.getBgm().getId();
        String[] copyFiles = new String[]{heritageFileId, heritageBgmFileId};
        boolean rtn = false;
        if (!fileUtil.isDataExists(heritageFileId, false)) {
            if (pm.isStorageExternal() && fileUtil.isSDMounted() && fileUtil.isDataExists(heritageFileId, true)
                    && fileUtil.isDataExists(heritageBgmFileId, true)) {
                boolean copyResult = true;
                for (String fileName : copyFiles) {
                    // The copy call comes before the flag test, so both files are always
                    // attempted; once one copy fails the flag stays false.
                    if (fileUtil.copyDataToInternalFromExternal(fileName) && copyResult) {
                        copyResult = true;
                    } else {
                        copyResult = false;
                    }
                }
                if (copyResult) {
                    // After both copies succeed, the two ids are handed to dataInitializer, which
                    // prunes the other internal files.
                    dataInitializer.deleteFilesExceptIndexZipInInternal(copyFiles);
                } else {
                    setRetryAlarm();
                }
                rtn = copyResult;
            } else {
                setRetryAlarm();
                rtn = false;
            }
        } else {
            rtn = true;
        }
        log.dLog("#copyHeritageDataToInternal rtn " + rtn);
        return rtn;
    }

    /**
     * Single-file variant: true if the file is already present internally or its copy succeeds. A
     * retry alarm is set only when the SD card is not mounted; with internal storage selected or
     * the file missing externally it returns false without one.
     */
    private boolean copyHeritageDataToInternal(String fileName) {
        FileUtil fileUtil = new FileUtil(ContextManager.getInstance().getContext());
        PreferenceManager pm = PreferenceManager.getInstance();
        boolean rtn = false;
        if (!fileUtil.isDataExists(fileName, false)) {
            if (pm.isStorageExternal()) {
                if (fileUtil.isSDMounted()) {
                    if (fileUtil.isDataExists(fileName, true)) {
                        rtn = fileUtil.copyDataToInternalFromExternal(fileName);
                        String[] heritageFile = new String[]{fileName};
                        dataInitializer.deleteFilesExceptIndexZipInInternal(heritageFile);
                    }
                } else {
                    setRetryAlarm();
                    rtn = false;
                }
            }
        } else {
            rtn = true;
        }
        return rtn;
    }

    /**
     * Posts a big-picture notification naming the heritage and its camera, using the heritage's
     * default thumbnail from v2_index.zip as both large icon and picture.
     */
    private void setRandomNotification(Heritage heritage) {
        ResourceManager rs = ResourceManager.getInstance();
        Context con = getApplicationContext();
        // Must be assigned before createChannels, which uses this field to register the channel.
        mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        String notificationBigText = heritage.getName().localTextNoNewLine();
        String notificationText = String.format(rs.rString(R.string.use_camera), heritage.getCameraData().getName());
        Bitmap picture = BitmapHolderFactory.getInstance().getBitmapFromZipNonCache("v2_index.zip", heritage.getDefaultThumbnail(), false);
        Notification notificationBigPicture;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later drop notifications whose channel is not registered, so the
            // channel is created before building.
            createChannels();

            Notification.Builder buildBase = new Notification.Builder(con, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(notificationBigText)
                    .setContentText(notificationText)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(picture);

            notificationBigPicture =
                    new Notification.BigPictureStyle(buildBase)
                            .bigPicture(picture)
                            .setBigContentTitle(notificationBigText)
                            .setSummaryText(notificationText)
                            .build();

            // A fixed id means each new random-pick notification replaces the previous one.
            int notificationId = R.id.RANDOM_PICTURE_NOTIFICATION;
            mNotificationManager.notify(notificationId, notificationBigPicture);

        } else {
            Notification.Builder buildBase = new Notification.Builder(con)
                    .setContentTitle(notificationBigText)
                    .setContentText(notificationText)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(picture);

            notificationBigPicture =
                    new Notification.BigPictureStyle(buildBase)
                            .bigPicture(picture)
                            .setBigContentTitle(notificationBigText)
                            .setSummaryText(notificationText)
                            .build();

            int notificationId = R.id.RANDOM_PICTURE_NOTIFICATION;
            mNotificationManager.notify(notificationId, notificationBigPicture);
        }
    }

    /**
     * Schedules the next run RETRY_AFTER_MINUTE minutes from now.
     */
    private void setRetryAlarm() {
        Calendar setCal = Calendar.getInstance();
        setCal.add(Calendar.MINUTE, RETRY_AFTER_MINUTE);
        setAlarm(setCal);
    }

    /**
     * Arms the single wake-up alarm that later reaches AlarmReceiver with action set_alarm.
     */
    private void setAlarm(Calendar cal) {
        Calendar today = Calendar.getInstance();
        // A time already passed is moved to the same time of day tomorrow
        if (today.compareTo(cal) > 0) {
            today.add(Calendar.DAY_OF_MONTH, 1);
            // Only the date is moved and the time of day kept: a requested 08:00 today with now
            // 10:00 becomes 08:00 tomorrow.
            cal.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
        }
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction("set_alarm");
        // Request code 0 and the same action as in onHandleWork make this the same PendingIntent
        // that onHandleWork cancels, so setting it again replaces any earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    /**
     * Registers the notification channel; re-registering an existing id does not create a second
     * channel. Requires mNotificationManager to be set first.
     */
    public void createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy Called");
    }


    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG,"onHandleWork called");
        // True when an activity started the work; it selects heritageSet in random mode.
        boolean fromActivity = intent.getBooleanExtra("from_activity", false);

        // These singletons are prepared here because the service may run in a process where no
        // activity has set them up.
        Context con = getApplicationContext();
        ContextManager.getInstance().setContext(con);
        DBManager.getInstance().setDB(con);
        PreferenceManager.getInstance().setContext(con);
        DisplayInfo.getInstance().setMetrics(getResources().getDisplayMetrics());
        DBManager.getInstance().setDB(con);
        this.dataInitializer = new DataInitializer(con);
        HeritageOperator heritageOperator = HeritageOperator.getInstance();
        PreferenceManager prefManager = PreferenceManager.getInstance();
        context = con;
        log = new LogUtil(this);
        log.setIsDebug(true);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        log.dLog(" wallpaper change !");
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction("set_alarm");
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        // Clears any pending alarm so that at most the one scheduled by this run remains; a run
        // that schedules nothing leaves no alarm.
        am.cancel(pi);
        // Automatic changes run only after first boot and with wallpaper change enabled.
        if (!prefManager.isFirstBoot() && prefManager.isWallpaperChange()) {
            switch (prefManager.getWallpaperChangeMode()) {
            case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_NORMAL:
                Log.d(TAG,"PREF_WALLPAPER_CHANGE_MODE_NORMAL");
                heritageChange();
                break;
            case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_RANDAM:
                Log.d(TAG,"PREF_WALLPAPER_CHANGE_MODE_RANDAM");
                if (fromActivity) {
                    Log.d(TAG,"from_activity");
                    heritageSet();
                } else {
                    Log.d(TAG,"Not from_activity");
                    heritageChange();
                }
                break;
            }
        } else {
            // With changes off, the current heritage's files are still brought to internal
            // storage, which can itself set a retry alarm.
            Heritage heritage = heritageOperator.getCurrentHeritage();
            if (heritage != null) {
                copyHeritageDataToInternal(heritage);
            }
        }
    }
}
