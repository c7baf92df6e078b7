/*
 * Forwards set_alarm and cancel_alarm broadcasts, with their action unchanged, to the download job
 * queue; any other action is ignored.
 */
package com.draratro.aclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DownloadJobReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadJobReceiver.class.getSimpleName();
    private String mAction = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        mAction = intent.getAction();
        if (mAction.equals("set_alarm")) {
            Log.d(TAG, "set alarm triggered");
            // Retargeting the received intent keeps its action and extras for the job.
            intent.setClass(context, DownloadJobIntentService.class);
            DownloadJobIntentService.enqueueWork(context, intent);
        }

        else if (mAction.equals("cancel_alarm")) {
            Log.d(TAG, "cancel alarm triggered");
            intent.setClass(context, DownloadJobIntentService.class);
            DownloadJobIntentService.enqueueWork(context, intent);
        }
    }
}
