/*
 * Sets the wallpaper to a photo of a heritage entry and schedules itself to run again through an
 * alarm. Each run, whether from an alarm or an activity, sets up the shared singletons and cancels
 * any pending alarm. It then either only makes sure the current entry's files are in internal
 * storage, or, in one of two change modes, picks an entry, copies its files, reschedules,
 * broadcasts the change and sets the wallpaper. Files missing internally are copied from external
 * storage, and a failed copy sets a retry alarm five minutes out. In random mode a new entry is
 * drawn at most once per calendar day and is announced with a notification.
 */
package com.draratro.aclock;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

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

public class WallpaperChangeService extends IntentService {

	/**
	 * Minutes until a retry when the entry's files can't be brought into internal storage;
	 * setRetryAlarm adds this to the current time.
	 */
	public static final int RETRY_AFTER_MINUTE = 5;
	
	private Context context = null;

	private LogUtil log = null;
	
	private DataInitializer dataInitializer = null;

	public WallpaperChangeService() {
		super("WallpaperChangeService");
	}

	public WallpaperChangeService(String name) {
		super(name);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		
		// True when an activity started this run; in random mode this keeps the current entry
		// instead of drawing a new one.
		boolean fromActivity = intent.getBooleanExtra("from_activity", false);

		// ContextManager にcontextをセット
		Context con = this.getApplicationContext();
		ContextManager cManager = ContextManager.getInstance();
		cManager.setContext(con);

		DBManager dbmanager = DBManager.getInstance();
		dbmanager.setDB(con);

		// Preference取得
		PreferenceManager pm = PreferenceManager.getInstance();
		pm.setContext(con);
		
		DisplayInfo.getInstance().setMetrics(getResources().getDisplayMetrics());
		
		DBManager.getInstance().setDB(con);
		// Used by copyHeritageDataToInternal to delete other internal files once the needed ones
		// are copied.
		dataInitializer = new DataInitializer(con);
		
		// HeritageOperator取得
		HeritageOperator heritageOperator = HeritageOperator.getInstance();

		// PreferenceManager取得
		PreferenceManager prefManager = PreferenceManager.getInstance();
		
		this.context = con;

		this.log = new LogUtil(this);
		this.log.setIsDebug(false);

		// 壁紙が変更される場合は再度アラームを登録する。
		// アラームは何時設定されてたとしてもここでキャンセルされる
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// This uses the same intent and request code as setAlarm, so the PendingIntent matches the
		// scheduled one and cancel removes it; any path that wants another run must call setAlarm
		// again.
		Intent alarm_intent = new Intent(this, WallpaperChangeService.class);
		PendingIntent pi = PendingIntent.getService(this, 0, alarm_intent, 0);
		am.cancel(pi);
		
		// On first boot, or with changing turned off, nothing is rescheduled except the
		// five-minute retry that a failed copy sets; only the current entry's files are made
		// available internally.
		if(prefManager.isFirstBoot() || !prefManager.isWallpaperChange()) {
			Heritage heritage = heritageOperator.getCurrentHeritage();
			if(heritage != null) {
				copyHeritageDataToInternal(heritage);
			}
			return;
		}
		
		// A mode value other than these two leaves no alarm set, because the one cancelled above
		// is not replaced.
		switch(prefManager.getWallpaperChangeMode())
		{
		case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_NORMAL:
			heritageChange();
			return;
		case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_RANDAM:
			if(fromActivity){
				heritageSet();
			}else{
				heritageChange();
			}
			return;
		}
		
		
	}
	
	
	
	/**
	 * Normal mode keeps the current entry, while random mode swaps in a random other entry when
	 * today is a later day than the last change, and only then flags a notification. The alarm
	 * goes to the end of the current photo's time slot, moved a day ahead if that time has passed;
	 * in random mode the next midnight wins when it is earlier. Example: the slot ends at 18:00
	 * and it is now 20:00, so the end becomes tomorrow 18:00, and random mode sets the alarm for
	 * tomorrow 00:00.
	 */
	private void heritageChange(){
		
		log.dLog("HERITAGE CHANGE ");

		// PreferenceManager取得
		PreferenceManager prefManager = PreferenceManager.getInstance();
		
		// HeritageOperator取得
		HeritageOperator heritageOpe = HeritageOperator.getInstance();

		// 現在表示中のHeritage情報取得
		Heritage heritage = heritageOpe.getCurrentHeritage();
		
		// アラーム設定のための現在日時取得
		Calendar today = CalendarUtil.clearTime(Calendar.getInstance());
		Calendar tomorrow = CalendarUtil.clearTime(Calendar.getInstance());
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Calendar now = Calendar.getInstance();

		// 設定値取得
		int wallpaperChangeMode = prefManager.getWallpaperChangeMode();
		
		boolean needNotify = false;
		
		switch(wallpaperChangeMode){
		case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_RANDAM:
			// 最終更新日時取得
			Calendar lastChangeDateCal = Calendar.getInstance();
			lastChangeDateCal.setTimeInMillis(prefManager.getLastWallpaperChangeTime());
			lastChangeDateCal = CalendarUtil.clearTime(lastChangeDateCal);
			// Both sides pass through clearTime, so only the calendar days are compared: a change
			// at 23:59 yesterday still allows a new draw at 00:01 today.
			if(today.compareTo(lastChangeDateCal) > 0){
				// 一日ランダム表示モードの場合はランダムに取得
				// ランダム取得
				Heritage tmp = heritageOpe.getRandomHeritageExceptCurrent();
				// A null draw keeps the current entry, and no notification is sent.
				if(tmp != null){
					heritage = tmp;
					needNotify = true;
				}
			}
		}
		
		if(heritage == null)
			return;
		
        HeritageFile heritageFile = heritage.getDownloadedFile();
        
        // Without a downloaded file there is nothing to copy or show, so the method returns
        // without setting any alarm.
        if(heritageFile == null)
        	return;
        
		// Rescheduling and publishing happen only when the files are available internally; if the
		// copy fails, it has already set the retry alarm.
		if(copyHeritageDataToInternal(heritage)){
			
			// BGM Heritage ID PreferenceManagerにセット
			prefManager.setCurrentHeritage(heritage.getId());
			
			// 壁紙をヘリテージに設定
			HeritagePhoto toSetPhoto = heritage.getCurrentPhoto();
			Calendar startTime = toSetPhoto.getStartTimeCal();
        	Calendar endTime = toSetPhoto.getEndTimeCal();
			
        	log.dLog(" set Photo ", toSetPhoto.getId() ," start ", CalendarUtil.calToDatetime(startTime), " end ", CalendarUtil.calToDatetime(endTime) );
        	
			// 終了時刻を過ぎていれば翌日の終了時刻にする
			if( now.compareTo(endTime) >= 0){
				endTime.add(Calendar.DAY_OF_MONTH, 1);
			}

			Calendar alarmCal = endTime; 
			
			switch(wallpaperChangeMode){
			case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_RANDAM:
				log.dLog(" ALARM CAL ", CalendarUtil.calToDatetime(alarmCal) );
				log.dLog(" TOMMROW CAL ", CalendarUtil.calToDatetime(tomorrow) );
				log.dLog(" BOOL ", tomorrow.compareTo(alarmCal));
				
				// アラーム設定日時を翌日にセットし直す
				if( tomorrow.compareTo(alarmCal) < 0){
					alarmCal = tomorrow;
				}
				break;
			}
			// アラーム設定は次の日か、シーンの終了のアラームの中で近い方に設定
			log.dLog(" next Alarm ", CalendarUtil.calToDatetime(alarmCal) );
		
			// Because setAlarm uses the same PendingIntent, this alarm replaces any earlier
			// pending one.
			setAlarm(alarmCal);
			
			// 最終壁紙変更日時更新
			prefManager.setLastWallpaperChangeTime( now.getTimeInMillis() );
			
			// 壁紙が変更された旨のブロードキャストを発行
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction( "alpha_wallpaper_did_changed" );
			this.getBaseContext().sendBroadcast(broadcastIntent);
			
	    	// The alarm, the stored time and the broadcast above are already in place even if
	    	// applying the wallpaper fails; only the notification depends on this result.
	    	boolean successWallPaperChange = changeWallpaper(toSetPhoto, heritage.getDownloadedFile().getId(), heritage.getWallpaperX());
	    	
	    	log.dLog(" successWallPaperChange ", successWallPaperChange);
	    	
	    	if(needNotify && successWallPaperChange){
	    		setRandomNotification(heritage);
	    	}
		}

		log.dLog( "HERITAGE CHANGE END " + heritage.getId());
	}
	
	
	/**
	 * Runs the same scheduling and publishing steps as heritageChange, but never draws a new
	 * entry, does not store the entry id and sends no notification; it is used when an activity
	 * triggers a random-mode run.
	 */
	private void heritageSet(){
		
		log.dLog( " HERITAGE SET");

		// PreferenceManager取得
		PreferenceManager prefManager = PreferenceManager.getInstance();
		
		// HeritageOperator取得
		HeritageOperator heritageOpe = HeritageOperator.getInstance();

		// 現在表示中のHeritage情報取得
		Heritage heritage = heritageOpe.getCurrentHeritage();
		
		// アラーム設定のための現在日時取得
		Calendar tomorrow = CalendarUtil.clearTime(Calendar.getInstance());
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Calendar now = Calendar.getInstance();

		// 設定値取得
		int wallpaperChangeMode = prefManager.getWallpaperChangeMode();
		
		if(heritage != null && heritage.getDownloadedFile() != null && copyHeritageDataToInternal(heritage)){
			

			// 壁紙をヘリテージに設定
			HeritagePhoto toSetPhoto = heritage.getCurrentPhoto();
        	Calendar endTime = toSetPhoto.getEndTimeCal();
			
			// 終了時刻を過ぎていれば翌日の終了時刻にする
			if( now.compareTo(endTime) >= 0){
				endTime.add(Calendar.DAY_OF_MONTH, 1);
			}

			Calendar alarmCal = endTime; 
			
			switch(wallpaperChangeMode){
			case PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_RANDAM:
				// アラーム設定日時を翌日にセットし直す
				if( tomorrow.compareTo(alarmCal) < 0){
					alarmCal = tomorrow;
				}
				break;
			}

			// アラーム設定は次の日か、シーンの終了のアラームの中で近い方に設定
			log.dLog(" next Alarm ", CalendarUtil.calToDatetime(alarmCal) );
		
			// アラームセット
			setAlarm(alarmCal);
			
			// 最終壁紙変更日時更新
			prefManager.setLastWallpaperChangeTime( now.getTimeInMillis() );
			
			// 壁紙が変更された旨のブロードキャストを発行
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction( "alpha_wallpaper_did_changed" );
			this.getBaseContext().sendBroadcast(broadcastIntent);
			
	    	changeWallpaper(toSetPhoto, heritage.getDownloadedFile().getId(), heritage.getWallpaperX());
		}

		log.dLog(" HERITAGE SET END");
	}
	
	/**
	 * 壁紙変更メソッド　
	 * 
	 * @return  変更成功or失敗
	 */
	private boolean changeWallpaper(HeritagePhoto toSetPhoto, String fileId, float heritageX){
		
		WallpaperManager wallMng = WallpaperManager.getInstance(context);
		
		//画面サイズ取得
		DisplayInfo displayInfo = DisplayInfo.getInstance();
		int width = displayInfo.widthPixels();
		int height = displayInfo.heightPixels();

		// 壁紙サイズ設定
		int longSide  = Math.max(width, height);
		int shortSide = Math.min(width, height);
		
		return toSetPhoto.setWallpaper(wallMng, fileId, longSide, shortSide, heritageX);
	}
	
	
	/**
	 * Returns true at once if the entry's image file is already internal; only that file is
	 * checked. Otherwise it copies both the image and the BGM file from external storage, which
	 * needs external-storage mode, a mounted card and both files present there. If any of these is
	 * missing, or any copy fails, it sets the five-minute retry alarm and returns false.
	 */
	private boolean copyHeritageDataToInternal(Heritage heritage){
		
		FileUtil fileUtil = new FileUtil(ContextManager.getInstance().getContext());
		PreferenceManager pm = PreferenceManager.getInstance();

		String heritageFileId = heritage.getDownloadedFile().getId();
		String heritageBgmFileId = heritage.getBgm().getId();
		String[] copyFiles = { heritageFileId, heritageBgmFileId };
		boolean rtn = false;

		if( !fileUtil.isDataExists(heritageFileId, false) ){
			
			if( pm.isStorageExternal() &&
				fileUtil.isSDMounted() &&
				( fileUtil.isDataExists(heritageFileId, true) && fileUtil.isDataExists(heritageBgmFileId, true) )) {
				boolean copyResult = true;
				for (String fileName : copyFiles) {
					//一つでもコピー失敗したらcopyResultをfalseにする
					if ( !(fileUtil.copyDataToInternalFromExternal(fileName) && copyResult) ) {
						copyResult = false;
					}
				}
				//コピーが正常に終わっていたら、ほかのファイルを全て消す
				if (copyResult) {
					// Reached only when every copy succeeded; the copied files are passed as the
					// ones to keep.
					dataInitializer.deleteFilesExceptIndexZipInInternal(copyFiles);
				} else {
					setRetryAlarm();
				}
				rtn = copyResult;
			} else {
				setRetryAlarm();
				rtn = false;
			}
		}else{
			rtn = true;
		}

		log.dLog("#copyHeritageDataToInternal rtn " + rtn);
		
		return rtn;
	}

	/**
	 * Unlike the overload, this sets a retry only when the card isn't mounted. It returns false
	 * with no retry when external mode is off or the file is missing externally, and it runs the
	 * deletion step whatever the copy returned.
	 */
	private boolean copyHeritageDataToInternal(String fileName){
		
		FileUtil fileUtil = new FileUtil(ContextManager.getInstance().getContext());
		PreferenceManager pm = PreferenceManager.getInstance();

		boolean rtn = false;
		
		if( !fileUtil.isDataExists(fileName, false) ){
			if (pm.isStorageExternal()) {
				//外部ストレージが使用可能な場合のみ
				if (fileUtil.isSDMounted()) {
					//ストレージが見つかればコピーする
					if (fileUtil.isDataExists(fileName, true)) {
						rtn = fileUtil.copyDataToInternalFromExternal(fileName);
						//不要なファイルを削除
						String[] heritageFile = {fileName};
						dataInitializer.deleteFilesExceptIndexZipInInternal(heritageFile);
					}
				} else {
					setRetryAlarm();
					rtn = false;
				}
			}
		}else{
			rtn = true;
		}

		return rtn;
	}
	
	/**
	 * The title is the entry name without line breaks, and the text names its camera. The
	 * thumbnail taken from the index zip serves as both the large icon and the big picture. The id
	 * is a fixed resource constant, so each new notification replaces the previous one.
	 */
	private void setRandomNotification(Heritage heritage){

		ResourceManager rs = ResourceManager.getInstance();
		Context con = this.getApplicationContext();
		NotificationManager nNM = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String notificationBigText = heritage.getName().localTextNoNewLine();
		String notificationText = String.format( rs.rString(R.string.use_camera), heritage.getCameraData().getName() );
		Bitmap picture = BitmapHolderFactory.getInstance().getBitmapFromZipNonCache("v2_index.zip", heritage.getDefaultThumbnail(), false);
		
		Notification.Builder baseNotification = new Notification.Builder(con)
			.setContentTitle(notificationBigText)
			.setContentText(notificationText)
			.setSmallIcon(R.drawable.ic_launcher)
			.setLargeIcon(picture)
			;
		Notification notificationBigPicture  = new Notification.BigPictureStyle(baseNotification)
				.bigPicture(picture)
				.setBigContentTitle(notificationBigText)
				.setSummaryText(notificationText)
		       	.build();
		
		int notificationId = R.string.wallpaper_changed_title;
		nNM.notify(notificationId, notificationBigPicture);
	}
	
	private void setRetryAlarm(){
		// The retry time is always later than now, so setAlarm leaves it unchanged.
		Calendar setCal = Calendar.getInstance();
		setCal.add(Calendar.MINUTE, RETRY_AFTER_MINUTE);
		setAlarm(setCal);
	}


	/**
	 * If the target time has passed, only its date is moved to tomorrow and the hour and minute
	 * are kept: at 10:00 on the 5th, a target of 09:00 on the 3rd becomes 09:00 on the 6th.
	 */
	private void setAlarm(Calendar cal){
		
		Calendar today = Calendar.getInstance();
		// 現在の時刻より前だったら次の日を設定
		if( today.compareTo(cal) > 0 ){
			today.add(Calendar.DAY_OF_MONTH, 1);
			cal.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		}
		
		// The same intent and request code as in onHandleIntent mean this alarm replaces any
		// pending one; RTC_WAKEUP fires at the wall-clock time and wakes the device.
		Intent alarmIntent = new Intent(this.context, WallpaperChangeService.class);
		PendingIntent pi = PendingIntent.getService(this.context, 0,
				alarmIntent, 0);
			
		AlarmManager am = (AlarmManager) this.context.getSystemService(this.context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
	
	}
	
}
