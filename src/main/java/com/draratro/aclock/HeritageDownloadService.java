/*
 * Downloads the zip of one heritage entry in the background and announces the outcome by
 * broadcast. The intent names the heritage and its file by ID, and both are looked up through
 * their operators. The download runs only for an existing heritage that is not yet downloaded and
 * has an existing file. A broadcast carrying the heritage ID and a boolean result follows every
 * request that names both IDs.
 */
package com.draratro.aclock;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.HeritageFile;
import com.draratro.aclock.db.DBManager;
import com.draratro.aclock.db.HeritageFileOperator;
import com.draratro.aclock.db.HeritageOperator;
import com.draratro.aclock.http.BatchJob;

import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.DisplayInfo;
import jp.zalleza.android.util.LogUtil;

/**
 * アルファ壁紙のダウンロードサービス
 */
public class HeritageDownloadService extends IntentService {

    protected LogUtil logUtil;

    public HeritageDownloadService(String tag) {
        super(tag);
    }

    /**
     * The system creates services through this no-argument constructor.
     */
    public HeritageDownloadService() {
        super("HeritageDownloadService");
    }

    @Override
    public IBinder onBind(Intent container) {
        return null;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Context con = getApplicationContext();
        ContextManager.getInstance().setContext(con);
        ResourceManager.getInstance().getContext();

        DisplayInfo.getInstance().setMetrics(getResources().getDisplayMetrics());
        PreferenceManager.getInstance().getContext();
        PreferenceManager.getInstance();

        ResourceManager.getInstance();

        logUtil = new LogUtil(this);
        logUtil.setIsDebug(true);

        DBManager.getInstance().setDB(this);

        dLog("START HERITAGE DOWNLOAD SERVICE");

        String targetHeritage = intent.getStringExtra("heritage");
        String targetHeritageFileId = intent.getStringExtra("heritage_file");
        // If either extra is missing, nothing is downloaded and no broadcast is sent.
        if (targetHeritage != null && targetHeritageFileId != null) {
            dLog("DOWNLOAD TARGET ", targetHeritage, "  FILE :",targetHeritageFileId);
            boolean result = false;
            Heritage toDownloadHeritage = HeritageOperator.getInstance().getHeritageById(targetHeritage);
            HeritageFile toDownloadHeritageFile = HeritageFileOperator.getInstance().getHeritageFileById(targetHeritageFileId);
            // An already downloaded heritage or a missing record leaves result false, so listeners
            // also receive false in that case.
            if( toDownloadHeritage != null && !toDownloadHeritage.isDownloaded() && toDownloadHeritageFile != null){
                dLog("DOWNLOAD START ");
                BatchJob batchJob = new BatchJob(con);
                result = batchJob.heritageZipDownload(toDownloadHeritage, toDownloadHeritageFile, true);
            }
            dLog(" batchJob Result " + result );

            //ダウンロード結果を通知
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("alpha_wallpaper_wallpaper_downloaded");
            broadcastIntent.putExtra("heritage", targetHeritage);
            broadcastIntent.putExtra("result", result);
            // Listeners match on the action string and read the heritage and result extras.
            getBaseContext().sendBroadcast(broadcastIntent);

        }
    }

    protected void dLog(String message) {
        logUtil.dLog(message);
    }

    protected void dLog(String... vas) {
        // The cast passes the strings as the varargs array itself rather than as one nested
        // element.
        logUtil.dLog((Object[]) vas);
    }

    protected void dLog(String message, Throwable th) {
        logUtil.dLog(message, th);
    }


}
