/*
 * Runs the app's background update job. It fetches a meta-info XML and compares its versions with
 * the values held in PreferenceManager. When the DB version is newer, it downloads an index zip,
 * merges the records in its heritage.xml into the database inside one transaction, and installs
 * the zip as v2_index.zip. Heritages already downloaded get their changed zip and BGM files
 * fetched again. A parsed update_info element and a newer web-info version each lead to a
 * status-bar notification. The whole sequence runs under one static lock: it first cancels the
 * pending alarm, then reschedules itself through AlarmManager and DownloadJobReceiver.
 */
package com.draratro.aclock.http;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;

import com.draratro.aclock.DownloadJobReceiver;
import com.draratro.aclock.MainActivity;
import com.draratro.aclock.R;
import com.draratro.aclock.control.EventManager;
import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.BGM;
import com.draratro.aclock.data.CameraData;
import com.draratro.aclock.data.DataInitializer;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.HeritageFile;
import com.draratro.aclock.data.LensData;
import com.draratro.aclock.data.MetaInfo;
import com.draratro.aclock.data.UpdateInfo;
import com.draratro.aclock.db.BGMOperator;
import com.draratro.aclock.db.CameraDataOperator;
import com.draratro.aclock.db.DBHelper;
import com.draratro.aclock.db.DBManager;
import com.draratro.aclock.db.HeritageFileOperator;
import com.draratro.aclock.db.HeritageOperator;
import com.draratro.aclock.db.LensDataOperator;
import com.draratro.aclock.db.TableOperator;
import com.draratro.aclock.xml.CameraDataXmlParser;
import com.draratro.aclock.xml.HeritageXmlParser;
import com.draratro.aclock.xml.InfoXmlParser;
import com.draratro.aclock.xml.LensDataXmlParser;
import com.draratro.aclock.xml.UpdateInfoXmlParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.zalleza.android.graphics.BitmapHolderFactory;
import jp.zalleza.android.http.HTTPUtil;
import jp.zalleza.android.util.CalendarUtil;
import jp.zalleza.android.util.CallBack;
import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.FileUtil;
import jp.zalleza.android.util.ResourceUtil;
import jp.zalleza.android.util.StringUtil;
import jp.zalleza.android.util.ZipUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BatchJob extends HTTPUtil {

	/**
	 * Static, so every BatchJob instance in the process shares it; two sequences never run at the
	 * same time even when started from different objects.
	 */
	static final Object lock = new Object() ;
	public static final String NOTIFICATION_CHANNEL_ID = "com.draratro.aclock";
	public static final String NOTIFICATION_CHANNEL_NAME = "Alpha Clock";
    /**
     * Protected helpers set once in the constructor and used by the download and alarm methods
     * below.
     */
    protected FileUtil fileUtil = null ;
    protected AlarmManager alarmManager = null ;
    protected PreferenceManager prefManager = null ;
    private NotificationManager mNotificationManager;
    private NotificationChannel mChannel = null;
    private HeritageOperator heritageOpe = null ;
    /**
     * Reset to false at the start of each doBatchSequence run and set to true only at its end,
     * after the next daily alarm is set; callers read it through isSequenceResult.
     */
    private boolean sequenceResult = false ;
    /**
     * Written only by heritageZipDownload; it is reset to false on entry and stays false on every
     * early return.
     */
    private boolean heritageDownloadResult = false ;
    /**
     * Added to the Calendar.HOUR field in setRetryAlarm, so the value 1 schedules the retry one
     * hour ahead.
     */
    public static final int RETRY_AFTER_MINUTE = 1 ;
    /** INFOXMLの情報を格納する */
    private UpdateInfo updateInfo = null ;

    /**
     * Registers the context with ContextManager and hands it to DBManager before anything else.
     * The singletons used later (PreferenceManager, HeritageOperator, the table operators) are
     * obtained from these same registries.
     */
    public BatchJob(Context context){
    	super(context);
    	ContextManager.getInstance().setContext(context);
    	prefManager = PreferenceManager.getInstance() ;
        fileUtil = new FileUtil(context);
        heritageOpe = HeritageOperator.getInstance();
        DBManager.getInstance().setDB(context);
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        setIsDebug(false) ;
    }

    /**
     * Shorthand for a run with no download-start callback.
     */
    public void doBatchSequence(boolean isRetry){
    	doBatchSequence(isRetry,null) ;
    }

    /**
     * バッチをイベント開始する。
     * 重複起動しないように、Lockで制御する。
     */
    public void doBatchSequence(boolean isRetry,CallBack heritageDownloadStartCallback){
    	synchronized (lock) {

        	// Cleared before any work, so a run that takes the null-metaInfo branch leaves it
        	// false.
        	this.sequenceResult = false ;

    		//バッチアラームをキャンセルする
        	cancelAlarm() ;

        	//CGIの結果を取得する
	        MetaInfo metaInfo = getInfoUpdate();

	        dLog("MetaInfo -> "+metaInfo) ;

	        //NULLの場合、DB更新に失敗したものと判断し、次回アラーム(1時間後)
	        if(metaInfo == null){
	        	dLog(" MetaInfo NULL ? ") ;
	    		if(isRetry){
	    			// The retry alarm is set only when the caller asked for it; a failed manual
	    			// run schedules nothing.
	    			setRetryAlarm() ;
	    		}
	        }
	        else{

	        	int currentDBVersion = prefManager.getCurrentDBVersion() ;

	        	dLog(" currentDBVersion ", currentDBVersion, " newDBVersion ", metaInfo.getDbVersion()) ;

	        	//DBのバージョンをチェックして更新される場合、インデックスDBをZIPを更新する
	        	if(currentDBVersion < metaInfo.getDbVersion()){

		        	//DB最新バージョンの更新
		        	this.prefManager.setLatestDBVersion(metaInfo.getDbVersion()) ;

		        	//インデックスZIPファイルを最新にする
		        	boolean updateResult = updateIndexZip(metaInfo.getDownloadUri(),
		        											metaInfo.getChecksum(),heritageDownloadStartCallback);

		        	//ファイルの更新処理が失敗したら、古いインデックスDBのまま前進しない
		        	if(updateResult){
		        		prefManager.setCurrentDBVersion(metaInfo.getDbVersion());
		        	}
	        	}


	    		// Read even when no index update ran this time; the branch below depends only on
	    		// updateInfo, not on this value alone.
	    		int heritageInfoVersion = prefManager.getHeritageInfoVersion() ;

	    		// updateInfo is set only while updateIndexZip parses heritage.xml, so it is null
	    		// unless an index update has parsed an update_info element and succeeded on this instance.
	    		if(updateInfo != null){

		    		//お知らせ更新(Heritage情報のみ)
		    		if(heritageInfoVersion < updateInfo.getVersion()){

		    			dLog(	"HeritageInfo Update ",
		    					updateInfo.getVersion(),
		    					" path ", updateInfo.getImagePath(),
		    					" content ", updateInfo.getInfoText().localText()) ;
		    			Bitmap b = null;
		    			//ステータスバーに表示をする
		    		     PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),0);
		    		     // Reads the image from v2_index.zip, which updateIndexZip has just
		    		     // replaced, so the picture matches the update_info that was parsed. A
		    		     // failed update clears updateInfo, so this never reads an old zip for new
		    		     // text.
		    		     b = BitmapHolderFactory.getInstance().getBitmapFromZipNonCache("v2_index.zip", updateInfo.getImagePath(), false);

		    		     // From Android O on, a notification must name a channel, so the channel
		    		     // is created before posting.
		    		     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
		    		    	 createChannels();
		    		    	 postNotification(true,b,contentIntent);
		    		     }else {
		    		    	 postNotification(false,b,contentIntent);
						}
		    			//次回のバージョンチェック用
		    			prefManager.setHeritageUpdateInfoVersion(updateInfo.getVersion()) ;
		    		}

	    		}


	    		int webInfoVersion = prefManager.getWebInfoVersion() ;

	    		//WEBコンテンツの告知
	    		if(webInfoVersion < metaInfo.getWebInfoVersion()){

	    			dLog("WebInfo") ;
	    			dLog("Notification content",metaInfo.getWebInfoText().localText());
	    			// The notification opens the given URL in a browser. EXTRA_APPLICATION_ID lets
	    			// the browser reuse one window for intents tagged with this package.
	    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(metaInfo.getWebInfoUrl()));
	    			intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
	    			// Request code 0 with the same flags is also used for the heritage
	    			// notification's PendingIntent, but the intents differ (view URL vs.
	    			// MainActivity), so they do not replace each other.
	    			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent, 0);
	    			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
	    				createChannels();
	    				 //ステータスバーに表示をする

	    				 Notification notification = new Notification.Builder(ContextManager.getInstance().getContext(),NOTIFICATION_CHANNEL_ID)
	    				 		.setSmallIcon(R.drawable.ic_launcher)
	    				 		.setContentTitle(ResourceUtil.rString(R.string.app_name_long))
	    				 		.setWhen(System.currentTimeMillis())
	    				 		.setContentText(metaInfo.getWebInfoText().localText())
	    				 		.setContentIntent(pendingIntent)
	    				 		.build();
	    				 // Plain assignment replaces whatever flags the builder set, leaving only
	    				 // auto-cancel, so a tap removes the notification.
	    				 notification.flags = Notification.FLAG_AUTO_CANCEL;
	    				 // Posted with the same id on both SDK branches, so a later web notice
	    				 // replaces an earlier one still showing.
	    				 mNotificationManager.notify(R.string.captured_by, notification);
	    			}else {
	    				 Notification notification = new Notification.Builder(ContextManager.getInstance().getContext())
	    				 		.setSmallIcon(R.drawable.ic_launcher)
	    				 		.setContentTitle(ResourceUtil.rString(R.string.app_name_long))
	    				 		.setWhen(System.currentTimeMillis())
	    				 		.setContentText(metaInfo.getWebInfoText().localText())
	    				 		.setContentIntent(pendingIntent)
	    				 		.build();
	    				 notification.flags = Notification.FLAG_AUTO_CANCEL;
	    				 //ステータスバーに表示をする
	    				 mNotificationManager.notify(R.string.captured_by, notification);
					}
	    			//次回のバージョンチェック用
	    			prefManager.setWebInfoVersion(metaInfo.getWebInfoVersion()) ;
	    		}

	    		//サポートの有無状態
	    		if(metaInfo.isSupport() != prefManager.isSupport()){
	    			prefManager.setSupport(metaInfo.isSupport()) ;
	    		}

	    		//正常終了したら、次回アラームを設定する
	    		Calendar now = Calendar.getInstance() ;
	    		now.add(Calendar.DAY_OF_MONTH,1);
	    		setAlarm(now);

	    		sequenceResult = true ;

	        }
    	}
    }

    /**
     * Builds the base notification for the heritage update notice and hands it to notifyData to be
     * posted in big-picture style. On the O branch the builder carries the channel id and no
     * content title; the big-content title set in notifyData supplies the heading.
     */
    private void postNotification(boolean isAndroidO,Bitmap bitmap,PendingIntent contentIntent) {
    	 //ステータスバーに表示をする
    	Notification.Builder builder = null ;
    	if(isAndroidO){    		
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
    			builder =  new Notification.Builder(ContextManager.getInstance().getContext(),NOTIFICATION_CHANNEL_ID)
    				.setContentText(updateInfo.getInfoText().localText())
    				.setContentIntent(contentIntent)
    				.setSmallIcon(R.drawable.ic_launcher)
    				.setLargeIcon(bitmap);
    		}
    	}else {
			builder = new Notification.Builder(ContextManager.getInstance().getContext())
					.setContentTitle(ResourceUtil.rString(R.string.app_name_long))
					.setContentText(updateInfo.getInfoText().localText())
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(bitmap);
			// The pre-O branch posts right here and the O branch posts in the block below, so each
			// call posts at most once.
			notifyData(builder,bitmap);
		}	
    	if(isAndroidO){
    	 notifyData(builder,bitmap);
    	}
	}

    /**
     * Wraps the builder in BigPictureStyle, so the expanded notification shows the zip image with
     * the update text as summary; build() on the style produces the final Notification.
     */
    private void notifyData(Notification.Builder builder,Bitmap bitmap){
    	Notification notification =  new Notification.BigPictureStyle(builder)
		.bigPicture(bitmap)
 		.setBigContentTitle(ResourceUtil.rString(R.string.app_name_long)) 		
 		.setSummaryText(updateInfo.getInfoText().localText())
		.build();

 		// Uses |= so that flags set by the builder are kept alongside auto-cancel.
 		notification.flags |= Notification.FLAG_AUTO_CANCEL;

 		mNotificationManager.notify(2131034325, notification);
    }

    /**
     * Indexファイルの更新をする。成功の場合は「tmp_data.zip」を「v2_index.zip」にリネームする。
     * 失敗時は、tmpデータファイルが残り、falseを返す。
     * @param downloadUri
     * @param checksum
     * @param heritageDownloadStartCallback - heritageダウンロード開始のcallbackを定義する。場合によってメッセージ表示させるためだめ。
     */
    public boolean updateIndexZip(String downloadUri,String checksum,CallBack heritageDownloadStartCallback){

    	// Stays false unless the rename at the end succeeds, and only then is the transaction
    	// committed.
    	boolean rtn = false ;

    	dLog("UPDATE INDEX ZIP");

        Map<String, String> map = new HashMap<String, String>();
        // Downloads into tmp_data.zip, checked against the meta-info checksum; a null result
        // counts as a failed download and skips all database work.
        File tmpDataZip = this.getFile(downloadUri, map,"tmp_data.zip", true, checksum,false);

        ZipUtil zipUtil = new ZipUtil() ;

        if (tmpDataZip != null) {

        	//内部転送用。他の機能からのTable処理とLockする。
        	synchronized (TableOperator.getLock()) {

	            dLog(" DATA ZIP DOWNLOAD ",tmpDataZip.toString()) ;

	            //トランザクション内部の転送エラーはInsertしない
	            SQLiteDatabase db = null ;	            

	            try{

	                //トランザクション開始
	                DBManager dbManager = DBManager.getInstance();
	                DBHelper helper = dbManager.getHelper() ;

	                // When DBManager has no helper, nothing is opened, rtn stays false and the
	                // temp zip is left as it is.
	                if(helper != null){

			            db = helper.openDatabase();
			            // Every insert and update below uses this db handle, so all the merged
			            // records commit or roll back together.
			            db.beginTransaction();

	                    XmlPullParser xpp = zipUtil.getEntryXML(tmpDataZip.getPath(), "heritage.xml");

	                    // When heritage.xml cannot be read, the merge is skipped, but the code
	                    // still goes on to install the zip and commit an empty transaction.
	                    if (xpp != null) {

	                        CameraDataOperator cameraOpe = CameraDataOperator.getInstance();
	                        LensDataOperator lensOpe = LensDataOperator.getInstance();
	                        HeritageFileOperator heritageFileOpe = HeritageFileOperator.getInstance();
	                        BGMOperator bgmOpe = BGMOperator.getInstance();

	                        //XMLパーサーを生成する
	                        UpdateInfoXmlParser updateXmlParser = new UpdateInfoXmlParser() ;
	                        HeritageXmlParser heritageXmlParser = new HeritageXmlParser();
	                        CameraDataXmlParser cameraDataXmlParser = new CameraDataXmlParser();
	                        LensDataXmlParser lensDataXmlParser = new LensDataXmlParser();

	                        ArrayList<CameraData> cameraDataArray = null ;
	                        ArrayList<LensData> lensDataArray = null ;
	                        Heritage[] heritages = null ;

	                        int eventType = xpp.getEventType();

	                        // Walks the whole document once. Each root element is handed to its
	                        // own parser, which reads that subtree; the results are kept for the
	                        // merge loops that follow.
	                        while (eventType != XmlPullParser.END_DOCUMENT) {

	                            String tag = null;

	                            switch (eventType) {

	                                case XmlPullParser.START_TAG:

		                            	tag = xpp.getName();

	                                    if (StringUtil.eq(tag,"update_info")) {
	                                    	this.updateInfo = updateXmlParser.loadUpdate(xpp);
	                                    	dLog(" Update Info Get");
	                                    }
	                                    else if (StringUtil.eq(tag, "camera_root")) {
	                                        cameraDataArray = cameraDataXmlParser.loadCameraData(xpp);
	                                        dLog(" CameraData get");
	                                    }
	                                    else if (StringUtil.eq(tag, "lens_root")) {
	                                        lensDataArray = lensDataXmlParser.loadLensData(xpp);
	                                        dLog(" LensData get");
	                                    }
	                                    else if (StringUtil.eq(tag, "heritage_root")) {
	                                        heritages = heritageXmlParser.loadHeritages(xpp);
	                                        dLog(" HeritageData get");
	                                    }
	                                    break;
	                            }

	                            eventType = xpp.next();
	                        }

	                        // A missing camera_root, lens_root or heritage_root leaves its array
	                        // null. The loop then throws, the catch below logs it, and the
	                        // transaction ends without being marked successful.
	                        for (CameraData cameraData : cameraDataArray) {
	                            // An insert happens only for unknown ids or a strictly higher
	                            // version. Example: stored version 4, incoming 4 → skipped;
	                            // incoming 5 → inserted, the operator receiving the same id again.
	                            CameraData prevdata = cameraOpe.getTransactionCameraDataById(db,cameraData.getId());
	                            if (prevdata == null) {
	                                cameraOpe.transactionInsert(db,cameraData);
	                            }
	                            else if (cameraData.getVersion() > prevdata.getVersion()) {
	                                cameraOpe.transactionInsert(db,cameraData);
	                            }
	                        }

	                        for (LensData lensData : lensDataArray) {
	                            LensData prevdata = lensOpe.getTransactionLensDataById(db,lensData.getId());
	                            if (prevdata == null) {
	                                lensOpe.transactionInsert(db,lensData);
	                            }
	                            else if (lensData.getVersion() > prevdata.getVersion()) {
	                                lensOpe.transactionInsert(db,lensData);
	                            }
	                        }

	                        // Guards the download-start callback so it fires at most once per
	                        // call, however many files need downloading.
	                        boolean isHeritageDownload = false ;

	                        dLog(" HERITAGE LEN ",StringUtil.toStr(heritages.length)) ;

	                        for (Heritage heritage : heritages) {

	                            Heritage prevdata = heritageOpe.getTransactionHeritageById(db,heritage.getId());

	                            //新規追加の場合は普通にinstert
	                            if(prevdata == null){

		                            heritageOpe.transactionInsert(db,heritage);
		                            for (HeritageFile file : heritage.getFileArray()) {
		                                heritageFileOpe.transactionInsert(db,file);
		                            }

		                            dLog("BGM INSERT -> ",heritage.getBgm());

		                            bgmOpe.transactionInsert(db,heritage.getBgm());

	                            }
	                            //上書き更新の場合、HeritageとBGMを更新する。
	                            //HeritageFileはバージョン番号が大きければ差し替える。
	                            else{

		                            // Copies the stored download state onto the newer record
		                            // before the update, so a version bump does not reset whether
		                            // and which file was downloaded.
		                            if(heritage.getVersion() > prevdata.getVersion()){
		                            	heritage.setDownloaded(prevdata.isDownloaded());
		                            	heritage.setDownloadedFileId(prevdata.getDownloadedFileId());
		                            	heritageOpe.transactionUpdate(db,heritage);
		                            }

		                            //ダウンロード済みのファイルを保持
		                            HeritageFile downloadedFile = null ;

		                            // Looked up only for downloaded heritages, so only their
		                            // changed files trigger a download below.
		                            if(prevdata.isDownloaded()){
		                            	downloadedFile = heritage.getDownloadedFile(db);
		                            }

		                            //Heritageのうち、Fileの更新があれば、Index更新
		                            for (HeritageFile file : heritage.getFileArray()) {

		                            	//Fileが存在していないものは追加
			                            HeritageFile prevFile = heritageFileOpe.getTransactionHeritageFileById(db,file.getId());

			                            //新規のHeritageFileに対して追加
			                            if(prevFile == null){
			                                heritageFileOpe.transactionInsert(db,file);
			                            }
			                            //Indexの更新は問答無用で行い、Heritageダウンロードは更新バージョンのみ対応する
			                            else{
			                            	// Equal or lower file versions leave both the row and
			                            	// the file on disk untouched.
			                            	if(file.getVersion() > prevFile.getVersion()){

			                            		//HeritageFileを更新する
			                                	heritageFileOpe.transactionInsert(db,file);

			                                	//ダウンロードずみのファイルに更新があった場合のみ、ファイル更新する。
			                                	if(downloadedFile != null &&
			                                			StringUtil.eq(file.getId(), downloadedFile.getId()) ){

			                                		if(isHeritageDownload == false){
			                                			isHeritageDownload = true ;
			                                			if(heritageDownloadStartCallback != null){
			                                				heritageDownloadStartCallback.callback();
			                                			}
			                                		}

			                                		// Passes false for isDBupdate. The download flag is
			                                		// not written outside this transaction; the row
			                                		// updated above already carries it.
			                                		boolean downloadResult = this.heritageZipDownload(heritage,
			                                				heritage.getDownloadedFileTransaction(db),false) ;

			                                		//ダウンロードに失敗したらExceptionを投げて、更新を中止する
			                                		if(downloadResult == false){
			                                			// Throwing aborts the whole merge: the catch below
			                                			// logs it and the transaction rolls back. Files
			                                			// already downloaded in earlier iterations stay on
			                                			// disk.
			                                			throw new IOException("Heritage Update Error");
			                                		}
			                                	}
			                            	}
			                            }

		                            }

		                            EventManager.getInstance().setLongTimeMessageShow(false);

		                            //BGMのDBへの追加(ダウンロードずみの場合は曲変更もあり)
		                            BGM prevBgm = prevdata.getBgm() ;
		                            BGM newBgm = heritage.getBgm() ;

		                            // The new MP3 is fetched only for heritages already downloaded
		                            // and only on a strictly higher BGM version; the BGM row
		                            // itself is written below in every case.
		                            if(prevdata.isDownloaded() &&
		                            		newBgm.getVersion() > prevBgm.getVersion()){

		                                boolean musicResult = musicMp3Download(newBgm.getId()
		                                									,newBgm.getDownloadUrl()
		                                									,newBgm.getChecksum()
		                                									,PreferenceManager.getInstance().isStorageExternal()) ;

		                                if(musicResult == false){
		                                	throw new IOException("BGM Update Error");
		                                }

		                            }

		                            dLog("BGM UPDATE -> ",newBgm);
	                                bgmOpe.transactionInsert(db,newBgm);

	                            }

	                        }

	                    }

	                    // Any existing v2_index.zip is deleted before the rename, so the new zip
	                    // takes its name.
	                    File index_zip = this.getFileFromDataDir("v2_index.zip") ;

	                    if(index_zip.exists()){
	                    	index_zip.delete() ;
	                    }

	                    // If the rename fails, rtn stays false, the transaction rolls back and
	                    // tmp_data.zip is left in place.
	                    rtn = tmpDataZip.renameTo(index_zip) ;

	                    if(rtn){
	                        db.setTransactionSuccessful();
	                    }

	                }
	            }

	            catch(Exception e){
	            	//エラーをはいて、エラー終了にする
	                dLog(" Exception ",e) ;
	            }

	            finally{

	            	// Closes the stream ZipUtil opened for heritage.xml, on success and failure
	            	// alike.
	            	zipUtil.inputStreamClose() ;

	                if(db != null){
		                // Without a prior setTransactionSuccessful, endTransaction rolls back
		                // every change made above.
		                db.endTransaction() ;
		                db.close() ;
	                }

	            }

        	}

        }

    	// Clearing updateInfo on any failure stops doBatchSequence from announcing an update whose
    	// zip was not installed.
    	if(!rtn){
    		this.updateInfo = null ;
    	}

    	return rtn ;

    }

    /**
     * DBのバージョンなどのメタ情報を取得する。
     */
    public MetaInfo getInfoUpdate(){

    	dLog("#getInfoUpdate ") ;

    	MetaInfo rtn = null ;

        // The request sends an empty parameter map to ResourceManager.URL_INFO.
        Map<String, String> httppostMap = new HashMap<String, String>();

        XmlPullParser xml = getXmlPullParser(ResourceManager.URL_INFO,
        		httppostMap);

        dLog(" IS XML STATUT " + xml) ;

        // A null parser, meaning the request gave nothing to parse, makes the method return null.
        // doBatchSequence treats that as a failed fetch.
        if (xml != null) {

        	dLog(" XML PARSER ") ;

            try {

            	InfoXmlParser parser = new InfoXmlParser() ;

            	dLog(" XML PARSER create ") ;

                rtn = parser.loadInfo(xml);

                dLog("INFO create ") ;

                if(rtn != null){

                	dLog(	" GET BATCH XML ",
                			" webInfoVersion ", 	StringUtil.toStr(rtn.getWebInfoVersion()),
                			" webInfoText ", 		rtn.getWebInfoText().debugToString(),
                			" dbVersion ", 			StringUtil.toStr(rtn.getDbVersion()),
                			" webInfoUrl ", 		rtn.getWebInfoUrl(),
                			" checksum ",			rtn.getChecksum(),
                			" downloadUri ", 		rtn.getDownloadUri()
                			) ;

                }

            }

            catch (IOException e) {
            	rtn = null ;
            	eLog("IOException BUG ",e) ;
            }
            catch (XmlPullParserException e) {
            	rtn = null ;
            	eLog("XmlPullParserException ",e) ;
            }



        }

        dLog("#getInfoUpdate rtn -> "+rtn) ;

        return rtn ;

    }

    /**
     * Heritageオブジェクトのダウンロードをする
     * @param heritage - ダウンロード先
     * @param file - ファイル
     */
    public boolean heritageZipDownload(Heritage heritage,HeritageFile file,boolean isDBupdate) {

    	dLog("#heritageZipDownload ",heritage.getId()," url -> ",file.getDownloadUrl()," checksum ",file.getChecksum()) ;

    	boolean rtn = false ;

    	this.heritageDownloadResult = false ;

    	boolean isSDSave = PreferenceManager.getInstance().isStorageExternal() ;

        String downloadFileId = file.getId() ;
        String url = file.getDownloadUrl();
        Map<String, String> map = new HashMap<String, String>();
        // The storage preference is read once and applied to both the zip and the MP3, so both
        // land in the same place.
        File tmpHeritageZip = this.getFile(url, map,"tmp_heritage.zip", true, file.getChecksum(),isSDSave);


        dLog("#heritageZipDownload ","isZip download ?  "+(tmpHeritageZip != null)) ;

        if (tmpHeritageZip != null) {

        	BGM bgm = heritage.getBgm() ;

        	//MP3のダウンロードに失敗したら、ダウンロードが失敗、変更しない
            boolean musicResult =
            		musicMp3Download(bgm.getId(),bgm.getDownloadUrl(),bgm.getChecksum(),isSDSave) ;

            if(musicResult == false){
            	// Returns before the rename, so tmp_heritage.zip is left in place and
            	// heritageDownloadResult stays false.
            	return rtn ;
            }

            File dstFile =  null ;

            if(isSDSave){
            	dstFile = this.getFileFromSDPackageDir(downloadFileId);
            }
            else{
            	dstFile = this.getFileFromDataDir(downloadFileId);
            }

            // Clears the target so the rename does not collide with an older copy of the same file
            // id.
            dstFile.delete() ;

            boolean renamedResult = tmpHeritageZip.renameTo(dstFile) ;

            dLog("#heritageZipDownload "," renamed ? "+renamedResult) ;

            //リネームに失敗したら、ダウンロード失敗
        	if(renamedResult == false){
        		return rtn ;
        	}

        	rtn = true ;

            //起動時の初回終了時のみ、ダウンロード条件をみたし、SDカードにZIPを格納した場合。
            //アプリ起動時はデータの転送はしない。
            if(StringUtil.eq(PreferenceManager.getInstance().getCurrentHeritage(), "") && isSDSave){

            	//ダウンロードした場合はデータコピーを行おうとする。
            	DataInitializer initializer = new DataInitializer(ContextManager.getInstance().getContext()) ;

            	String[] copyFiles = {file.getId(),bgm.getId()} ;

            	ResourceManager.getInstance().getContext();

                for(String fileName : copyFiles){

                	dLog("COPY FILE "+fileName);

                	//何か一つコピーに失敗したら、データの配置はエラーとする
                	if(rtn == true &&
                			ResourceManager.getInstance().copyDataToInternalFromExternal(fileName) == true ){
                		rtn = true;
                	}
                	else{
                		rtn = false;
                	}

                }

            	initializer.debugDir();

            }

            // Set only on paths that reach the rename and the copy step, so early returns leave
            // the reset value false.
            this.heritageDownloadResult = rtn ;

        }

        // The database flag is set only when the caller asks and the whole download, including any
        // copies, succeeded.
        if(isDBupdate && rtn){

        	//DBのダウンロード状態を変更する
            heritageOpe.updateHeritageDownloaded(heritage.getId(),true,downloadFileId);

        }

        return rtn ;

    }

    /**
     * 音楽のダウンロードをする
     * @param fileName - ファイル名
     * @param url - URL
     * @param checksum - チェックサム
     */
	public boolean musicMp3Download(	String fileName,
											String url,
											String checksum,
											boolean isSDSave) {

    	dLog("#musicMp3Download ",fileName," url ",url," checksum ",checksum) ;

		boolean rtn = false ;

        Map<String, String> map = new HashMap<String, String>();

        File tmpMp3 = this.getFile(url, map,"tmp.mp3",true,checksum,isSDSave);

        dLog("#musicMp3Download ", " tmpMP3 download ? "+(tmpMp3 != null));

        //ファイルのダウンロードに失敗したら、リネームしない(音楽ファイルダウンロードの失敗)
        if(tmpMp3 != null) {          
        	
            File dstFile = null ;

            if(isSDSave){
            	dstFile = this.getFileFromSDPackageDir(fileName);
            }
            else{
            	dstFile = this.getFileFromDataDir(fileName);
            }

           // Deleting the target first frees its name for the rename; on failure the old file is
           // already gone and tmp.mp3 remains.
           dstFile.delete() ;

            boolean renamed = tmpMp3.renameTo(dstFile) ;

            dLog("#musicMp3Download "," renamed "+renamed+" dstFile "+ dstFile.getAbsoluteFile()) ;

            if(renamed){
            	rtn = true ;
            }

        }

        return rtn ;

    }

    /**
     * アラームセット
     */
    private void setRetryAlarm()
    {
        Calendar setCal = Calendar.getInstance();
        // Example: at 14:20 this schedules 15:20 the same day.
        setCal.add(Calendar.HOUR, RETRY_AFTER_MINUTE);
        setAlarm(setCal);
    }

    private void setAlarm(Calendar setCal)
    {
        Calendar nowCal = Calendar.getInstance();

        // When the target time already lies in the past, the date moves to tomorrow and the time
        // of day is kept. Example: now 10:00 on the 5th, target 09:00 on the 5th → 09:00 on the
        // 6th. Callers here always pass a future time, so this branch only guards other inputs.
        if(nowCal.compareTo(setCal) > 0)
        {
             nowCal.add(Calendar.DATE, 1);
             setCal.set(nowCal.get(Calendar.YEAR),nowCal.get(Calendar.MONTH),nowCal.get(Calendar.DATE));
        }

        String nextAccess = CalendarUtil.calToDatetime(setCal) ;
        dLog("PREF NEXT_ACCESS : " + nextAccess) ;

        // Action, component and request code match those in cancelAlarm, so cancelAlarm finds this
        // same PendingIntent.
        Intent setIntent = new Intent(context,	DownloadJobReceiver.class) ;
        setIntent.setAction("set_alarm");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, setIntent, 0) ;
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires, which
        // delivers the broadcast to DownloadJobReceiver.
        this.alarmManager.set(AlarmManager.RTC_WAKEUP, setCal.getTimeInMillis(), pendingIntent);
    }

    private void cancelAlarm()
    {
        //前回のアラームをキャンセルする
        Intent cancelIntent = new Intent(context,	DownloadJobReceiver.class) ;
        	cancelIntent.setAction("set_alarm");
        // Builds an intent equal to the one in setAlarm; AlarmManager.cancel matches on that
        // equality and removes the pending alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(context,0, cancelIntent, 0);
        this.alarmManager.cancel(pIntent);
    }

    public boolean isSequenceResult() {
		return sequenceResult;
	}

	public void setSequenceResult(boolean sequenceResult) {
		this.sequenceResult = sequenceResult;
	}

	public boolean isHeritageDownloadResult() {
		return heritageDownloadResult;
	}

	public void setHeritageDownloadResult(boolean heritageDownloadResult) {
		this.heritageDownloadResult = heritageDownloadResult;
	}

	/**
	 * Registers the channel named by NOTIFICATION_CHANNEL_ID. It is called before each post on O
	 * and later; recreating an existing channel id does not reset the user's settings for it.
	 */
	public void createChannels() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create android channel
            mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Sets whether notifications posted to this channel should display notification lights
            mChannel.enableLights(true);
            // Sets whether notification posted to this channel should vibrate.
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

}
