/*
 * Runs the clock as an Android screen saver (daydream) that hosts a libGDX game. When the dream
 * window attaches, it points the shared singletons at the application context, loads typefaces,
 * opens the database and starts the game with a wake lock. A broadcast receiver is registered only
 * once a headset callback is set, and it is removed when the window detaches. That receiver
 * reports headset plug changes to the callback and forwards time ticks, clock changes and time
 * zone changes to the game's controller, so the displayed time stays current.
 */
package com.draratro.aclock;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidDaydream;
import com.draratro.aclock.control.DaydreamGame;
import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.db.DBManager;

import jp.zalleza.android.util.CallBackWithBoolean;
import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.DisplayInfo;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ClockDaydream extends AndroidDaydream {

    DaydreamGame daydreamGame;
    private CallBackWithBoolean headSetChangeCallBack = null;

    /**
     * Tracks registration so that unregisterReceiver is called only on a registered receiver;
     * Android throws IllegalArgumentException otherwise.
     */
    private boolean isBroadCastReciverRegister = false;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                if (headSetChangeCallBack != null) {
                    boolean plugged;
                    // The state extra is 1 when plugged; any other value, including a missing
                    // extra read as 0, counts as unplugged.
                    int state = intent.getIntExtra("state", 0);
                    if (state != 1) {
                        plugged = false;
                    } else {
                        plugged = true;
                    }

                    headSetChangeCallBack.callback(plugged);
                }
            }

            if (
                    action.equals(Intent.ACTION_TIME_TICK) ||
                            action.equals(Intent.ACTION_TIME_CHANGED) ||
                            action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                    ) {
                // The screen and controller may not exist yet when the first tick arrives, so each
                // level is checked before timeTick is called.
                if (
                        daydreamGame != null &&
                                daydreamGame.getDaydreamScreen() != null &&
                                daydreamGame.getDaydreamScreen().getDaydreamController() != null
                        ) {
                    daydreamGame.getDaydreamScreen().getDaydreamController().timeTick();
                }
            }
        }
    };


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //android関係の設定
        setInteractive(false);// set not interactive

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        Context con = getApplicationContext();
        ContextManager.getInstance().setContext(con);
        DisplayInfo.getInstance().setMetrics(getResources().getDisplayMetrics());


        ResourceManager rs = ResourceManager.getInstance();
        rs.setTablet(isTablet);
        rs.getContext();
        rs.loadTypefaces();

        PreferenceManager.getInstance().getContext();

        DBManager.getInstance().setDB(con);

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        // Keeps the screen on while the game renders.
        cfg.useWakelock = true;


        daydreamGame = new DaydreamGame(this);
        ApplicationListener app = daydreamGame;
        initialize(app, cfg);

        // Hides the navigation and status bars so the clock fills the screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        setScreenBright(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver();
    }


    /**
     * ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered in
     * code, so this registration has to happen at runtime.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("android.media.RINGER_MODE_CHANGED");

        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        registerReceiver(broadcastReceiver, filter);
        isBroadCastReciverRegister = true;
    }

    public void unregisterReceiver() {
        if (isBroadCastReciverRegister) {
            unregisterReceiver(broadcastReceiver);
            isBroadCastReciverRegister = false;
        }
    }

    public CallBackWithBoolean getHeadSetChangeCallBack() {
        return headSetChangeCallBack;
    }

    /**
     * Setting the callback also registers the receiver, so time updates reach the game only after
     * this has been called.
     */
    public void setHeadSetChangeCallBack(CallBackWithBoolean headSetChangeCallBack) {
        this.headSetChangeCallBack = headSetChangeCallBack;
        registerReceiver();
    }

    public DaydreamGame getDaydreamGame() {
        return daydreamGame;
    }

    public void setDaydreamGame(DaydreamGame daydreamGame) {
        this.daydreamGame = daydreamGame;
    }
}
