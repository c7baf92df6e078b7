/*
 * Receives boot and alarm broadcasts and hands the work to background services. On boot it reads
 * two preference flags to decide whether to start the wallpaper scheduler and the download job.
 * For the set_alarm and cancel_alarm actions it forwards the received intent, with its action
 * intact, to the wallpaper scheduler, which handles both.
 */
package com.draratro.aclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.draratro.aclock.control.PreferenceManager;

import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.LogUtil;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();
    private LogUtil log = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Both singletons must have the context before any preference is read below, because a
        // receiver can run in a fresh process where nothing else has set them.
        ContextManager.getInstance().setContext(context);
        PreferenceManager.getInstance().setContext(context);
        PreferenceManager preferenceManager = PreferenceManager.getInstance();

        String action = intent.getAction();
        if ( action.equals( Intent.ACTION_BOOT_COMPLETED ) ) { //Boot Completed
            Log.d(TAG, "Boot completed");
            if (preferenceManager.isWallpaperChange()) {
                Log.d(TAG, "wall paper change after booting");
                startWallpaperService(context);
            }
            // The download job starts on boot only when the first-boot flag is false.
            if (!preferenceManager.isFirstBoot()) {
                Log.d(TAG, "start download service after booting");
                startDownloadService(context);
            }
        }
        else if (action.equals("set_alarm")) {
            Log.d(TAG, "set_alarm");
            // The same intent is redirected to the service class, so its action still tells the
            // service whether to set or cancel.
            intent.setClass(context, WallpaperChangeSchedulerService.class);
            WallpaperChangeSchedulerService.enqueueWork(context, intent);
        }
        else if (action.equals("cancel_alarm")) {
            Log.d(TAG, "cancel_alarm");
            intent.setClass(context, WallpaperChangeSchedulerService.class);
            WallpaperChangeSchedulerService.enqueueWork(context, intent);
        }

    }

    private void startWallpaperService(Context context) {
        Intent wallpaperChageService = new Intent(context, WallpaperChangeSchedulerService.class);

        // From Android O, apps may not freely start background services, so the work goes through
        // the job queue; older versions start the service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WallpaperChangeSchedulerService.enqueueWork(context, wallpaperChageService);
        } else {
            context.startService(wallpaperChageService);
        }
    }

    private void startDownloadService(Context context) {
        final Intent intent = new Intent(context, DownloadJobIntentService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DownloadJobIntentService.enqueueWork(context, intent);
        } else {
            context.startService(intent);
        }
    }
}
