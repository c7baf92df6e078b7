/*
 * Runs the download batch as a queued background job. Callers enqueue an intent, and onHandleWork
 * then sets up logging and the shared context, database, preference and display singletons before
 * running the whole BatchJob sequence. The incoming intent's contents are not read, so every
 * enqueued item triggers the same batch.
 */
package com.draratro.aclock;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.db.DBManager;
import com.draratro.aclock.http.BatchJob;

import jp.zalleza.android.http.HTTPUtil;
import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.DisplayInfo;
import jp.zalleza.android.util.LogUtil;

public class DownloadJobIntentService extends JobIntentService {

    private static final String TAG = DownloadJobIntentService.class.getSimpleName();

    /**
     * JobIntentService requires the same job ID for every enqueue to this class.
     */
    private static final int JOB_ID = 1001;
    protected LogUtil logUtil;
    protected HTTPUtil httpUtil;


    static void enqueueWork(Context context, Intent work) {
        Log.d(TAG, "enque work got called: " + context.getPackageName() + "intent data: " + work);
        // Delegates to the JobIntentService static enqueue, which from Android O schedules a job
        // and on older versions starts the service.
        enqueueWork(context, DownloadJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final Context con = getApplicationContext();

        //Log
        logUtil = new LogUtil(this);
        logUtil.setIsDebug(true);
        //HTTPUtilの生成
        httpUtil = new HTTPUtil(con);

        //Context系の設定
        ContextManager.getInstance().setContext(con);
        DBManager.getInstance().setDB(con);
        PreferenceManager.getInstance().setContext(con);
        DisplayInfo.getInstance().setMetrics(getResources().getDisplayMetrics());

        dLog("START DOWNLOAD SERVICE");
        //DOWNLOAD
        // onHandleWork already runs off the main thread; the job (and its wake lock) lasts until
        // it returns, so the batch runs here to its end.
        BatchJob batchJob = new BatchJob(con);
        batchJob.doBatchSequence(true);


    }

    /**
     * Logging goes through logUtil, which is created in onHandleWork.
     */
    protected void dLog(String message) {
        logUtil.dLog(message);
    }

    protected void dLog(String message, Throwable th) {
        logUtil.dLog(message, th);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        dLog("onDestroy Called");
    }


}
