/*
 * Runs a batch download sequence in the background whenever the service is started. Each start
 * call first points the shared singletons (context, database, preferences, display metrics) at the
 * application context, since the batch job reads them. It then hands the work to a new thread and
 * stops the service for that start request once the job returns.
 */
package com.draratro.aclock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.db.DBManager;
import com.draratro.aclock.http.BatchJob;

import jp.zalleza.android.http.HTTPUtil;
import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.DisplayInfo;
import jp.zalleza.android.util.LogUtil;

public class DownloadService extends Service {
    
    protected LogUtil logUtil;
    protected HTTPUtil httpUtil;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    
    
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Context con = this.getApplicationContext();

        this.logUtil = new LogUtil(this);
        this.logUtil.setIsDebug(false);

        this.httpUtil = new HTTPUtil(con);

        {
            ContextManager cm = ContextManager.getInstance();
            cm.setContext(con);
        }

        {
            DBManager dbm = DBManager.getInstance();
            dbm.setDB(con);
        }

        {
            // Preferenceクラスのcontextはここでセット
            PreferenceManager pm = PreferenceManager.getInstance();
            pm.setContext(con);
        }
        
        DisplayInfo.getInstance().setMetrics( getResources().getDisplayMetrics() );

        dLog("START DOWNLOAD SERVICE");
        // The batch runs off the main thread, and stopSelf(startId) stops the service only if no
        // later start request has arrived, so overlapping starts each finish their own batch.
        new Thread(new Runnable(){
            @Override
            public void run() {

                new BatchJob(con).doBatchSequence(true);

                DownloadService.this.stopSelf(startId);
            }
        }).start();
        
        return START_NOT_STICKY;
    }

    
    protected void dLog(String str)
    {
        this.logUtil.dLog(str);
    }

    
    protected void dLog(String str, Throwable thr)
    {
        this.logUtil.dLog(str, thr);
    }

}
