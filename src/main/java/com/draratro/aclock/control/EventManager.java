/*
 * Runs the clock screen's UI flow as one shared instance: the startup chain, then the menu, list,
 * storage, download, delete and heritage-switch events. The startup chain runs startIntroFlow,
 * doBatchSequence, batchLoadEnd, then defaultHeritageLoadEnd or checkHeritageFileExistAndDonwload,
 * then startAssetLoading, loadingCircleFadeOut and mainViewFadeIn. Slow work such as batch
 * requests, zip reads and file copies is submitted to an ExecutorService. Actor changes are posted
 * back with Gdx.app.postRunnable, and dialogs, toasts, permissions and services go through
 * MainActivity. The methods share the mode field, the refresh gate ableToRequestGetCurrentPhoto,
 * the deferred-refresh flag needsUpdateHeritageCurrent and the pending download fields.
 */
package com.draratro.aclock.control;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.draratro.aclock.MainActivity;
import com.draratro.aclock.R;
import com.draratro.aclock.data.BGM;
import com.draratro.aclock.data.CameraData;
import com.draratro.aclock.data.DataInitializer;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.HeritageFile;
import com.draratro.aclock.data.HeritagePhoto;
import com.draratro.aclock.data.LensData;
import com.draratro.aclock.data.ThumbnailData;
import com.draratro.aclock.db.HeritageOperator;
import com.draratro.aclock.http.BatchJob;
import com.draratro.aclock.http.BatchJobCaller;
import com.draratro.aclock.media.MusicPlayer;
import com.draratro.aclock.ui.DetailDevices;
import com.draratro.aclock.ui.DetailInfoTab;
import com.draratro.aclock.ui.Footer;
import com.draratro.aclock.ui.Header;
import com.draratro.aclock.ui.HeaderInfo;
import com.draratro.aclock.ui.Intro;
import com.draratro.aclock.ui.List;
import com.draratro.aclock.ui.ListThumbnail;
import com.draratro.aclock.ui.LoadingCircle;
import com.draratro.aclock.ui.MainView;
import com.draratro.aclock.ui.Menu;
import com.draratro.aclock.ui.MenuRowWithRadioButton;
import com.draratro.aclock.ui.SettingCover;
import com.draratro.aclock.ui.TimeShiftUI;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import jp.zalleza.android.util.CallBack;
import jp.zalleza.android.util.CallBackWithBoolean;
import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.FileUtil;
import jp.zalleza.android.util.StringUtil;
import jp.zalleza.gdx.TextureUtils;

/**
 * 時計画面UIエンジン、イベントマネージャー
 */
public class EventManager {
    /**
     * TAG goes to the android Log calls in the startup and storage paths; LOG holds the same
     * simple class name and is used both with Gdx.app.log and with Log.d.
     */
    private static final String TAG = EventManager.class.getSimpleName();

    /**
     * イベントマネージャシングルトンインスタンス
     */
    private static EventManager instance = new EventManager();

    /**
     * ログ用TAG
     */
    public static final String LOG = EventManager.class.getSimpleName();

    /**
     * アプリモード mode 0 : アプリイントロ
     */
    public static final int MODE_INTRO = 0;

    /**
     * アプリモード mode 10 : 機種画面
     */
    public static final int MODE_MAIN = 10;

    /**
     * アプリモード mode 20 : メニュー画面
     */
    public static final int MODE_MENU = 20;

    /**
     * アプリモード mode 30 : リスト画面
     */
    public static final int MODE_LIST = 30;

    /**
     * アプリモード mode 40 : 機種情報画面
     */
    public static final int MODE_DETAIL = 40;

    /**
     * ダウンロードに時間がかかっている旨のメッセージを表示するまでの秒数
     */
    public static final int TIMER_DURATION_DOWNLOAD_MESSAGE = 30;

    /**
     * getCurrentHeritageAndPhoto returns at once while this is MODE_INTRO, and setMode reads its
     * old value to detect the list-to-main move. mainViewFadeIn, mainViewEnter, menuHided and
     * listEnter assign it directly, so they never trigger the listEnd hook.
     */
    private int mode = MODE_INTRO;// アプリモード

    /**
     * heritageDownloadRoomCheck stores the heritage, file and thumbnail of a pending download so
     * heritageListDownloadPermissionGranted can resume after a permission request. A second
     * request before the grant overwrites all three.
     */
    private Heritage mHeritage;

    private HeritageFile mHeritageFile;

    /**
     * This thumbnail is switched to its loading state once the resumed download has been handed to
     * the service.
     */
    private ListThumbnail mListThumbnail;

    /**
     * 情報を取りに行ってもいいかフラグ
     */
    private boolean ableToRequestGetCurrentPhoto = true;

    /**
     * 現在機種・写真を取りに行くべきかのフラグ
     */
    private boolean needsUpdateHeritageCurrent = false;

    // Android-side assets initializing ends, aClock should starts process
    // in UI engine
    public void initilizeEnd() {
        Log.d("eventmanager: ", "eventmanager");
        // Besides telling the activity that initialization ended, this reopens the refresh gate,
        // so getCurrentHeritageAndPhoto is not held back by an earlier false value.
        ResourceManager.getInstance().getMainActivity().initializeEnd();
        ableToRequestGetCurrentPhoto = true;
    }

    // Intro
    public void startIntroFlow() {
        ResourceManager rs = ResourceManager.getInstance();
        Intro intro = rs.getIntro();
        // The batch request is submitted between the logo fade-in and the loading circle. Since it
        // only queues work on the executor, the intro animations keep running on the render
        // thread.
        intro.startSonyLogoFadeIn();
        doBatchSequence();
        LoadingCircle loadingCircle = rs.getLoadingCircle();
        loadingCircle.startRotate();
    }

    // Step 1. batchrequest
    public void doBatchSequence() {
        // The batch job runs on the main screen's executor, not the one ResourceManager returns,
        // which the later photo-refresh and heritage-switch tasks use.
        Log.d(TAG, "do batch seq");
        // set up batch
        ExecutorService executorService = ResourceManager.getInstance().getMainScreen().getExecutorService();
        // This callback is handed to BatchJobCaller. Whenever it runs, it only posts work, so the
        // downloading fade-in and the long-download timer start on the render thread.
        CallBack heritageDownloadStart = new CallBack() {
            @Override
            public void callback() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Intro intro = ResourceManager.getInstance().getIntro();
                        intro.downloadingFadeIn();
                        // This arms a thirty-second check; defaultHeritageLoadEnd clears the flag
                        // that the check reads.
                        showLongTimeDownloadMessage();
                    }
                });
            }
        };
        BatchJob job = new BatchJob(ContextManager.getInstance().getContext());
        BatchJobCaller caller = new BatchJobCaller(job, heritageDownloadStart);
        // The returned Future is dropped; nothing here waits on the job or reads its result.
        executorService.submit(caller);
    }

    // Step2 : handle batch call
    public void batchLoadEnd(BatchJob endJob) {
        Log.d(TAG, "do batch seq");
        // Success with no saved heritage downloads the default "paris" heritage. Success with a
        // saved heritage checks its local files. Failure with no saved heritage shows the
        // information message and closes the activity. Failure with a saved heritage still goes on
        // with the local files.
        if (endJob.isSequenceResult()) {
            // The HTTP colour bar stands at 0.5 once the batch has succeeded; it is raised to 1.0
            // only just before asset loading starts.
            ResourceManager.getInstance().getMainScreen().setColorBarHttp(0.5f);
            if (StringUtil.eq(PreferenceManager.getInstance().getCurrentHeritage(), "")) {
                Heritage defaultHeritage = HeritageOperator.getInstance().getHeritageById("paris");
                // Without the default heritage or its file list there is nothing to download or
                // show, so the app closes after the message.
                if (defaultHeritage == null || defaultHeritage.getFileArray() == null) {
                    MainActivity activity = ResourceManager.getInstance().getMainActivity();
                    Log.d(TAG, "info displayed");
                    activity.showHTTPFailMessage(activity.getString(R.string.information));
                    activity.finish();
                } else {
                    // Only the first entry of the default heritage's file list is requested.
                    HeritageFile defaultHeritageFile = defaultHeritage.getFileArray().get(0);
                    Gdx.app.log(LOG,
                            "defaultDownload " + defaultHeritage.getId() + " fileId " + defaultHeritageFile.getId());
                    Intro intro = ResourceManager.getInstance().getIntro();
                    intro.downloadingFadeIn();
                    showLongTimeDownloadMessage();
                    // The finished job is reused for the download. This caller gets no start
                    // callback, so the fade-in and the timer are started directly above.
                    BatchJobCaller caller = new BatchJobCaller(endJob);
                    ExecutorService executorService = ResourceManager.getInstance().getMainScreen().getExecutorService();
                    caller.setDownloadHeritage(defaultHeritage, defaultHeritageFile);
                    executorService.submit(caller);
                }
            } else {
                // With a saved heritage the default download is skipped; the local check decides
                // between loading and re-downloading.
                checkHeritageFileExistAndDonwload();
            }
        } else {
            // A failed batch is not fatal when a heritage was chosen before; startup continues
            // from the stored files.
            if (StringUtil.eq(PreferenceManager.getInstance().getCurrentHeritage(), "")) {
                Gdx.app.log("#batchLoadEnd", "current Heritage Nothing");
                MainActivity activity = ResourceManager.getInstance().getMainActivity();
                activity.showHTTPFailMessage(activity.getString(R.string.information));
                activity.finish();
            } else {
                Gdx.app.log("#batchLoadEnd", "current Heritage Exists");
                checkHeritageFileExistAndDonwload();
            }
        }
    }

    /**
     * Startup can skip any download only when both files exist: the heritage's downloaded zip and
     * its BGM file. Otherwise the current heritage's first file is fetched again.
     */
    private void checkHeritageFileExistAndDonwload() {
        Context context = ContextManager.getInstance().getContext();
        String heritageName = PreferenceManager.getInstance().getCurrentHeritage();
        FileUtil fileUtil = new FileUtil(context);
        HeritageOperator heritageOpe = HeritageOperator.getInstance();
        Heritage currentHeritage = heritageOpe.getHeritageById(heritageName);
        // The heritage is looked up by the id saved in preferences, and both of its file ids are
        // checked in the same storage lookup.
        if (fileUtil.isDataExists(currentHeritage.getDownloadedFileId(), false)
                && fileUtil.isDataExists(currentHeritage.getBgm().getId(), false)) {
            // 必要なファイル全部存在している
            ResourceManager.getInstance().getIntro().downloadingFadeOut();
            // The local path jumps straight to the full colour bar because no download is needed.
            ResourceManager.getInstance().getMainScreen().setColorBarHttp(1.0f);
            startAssetLoading();
        } else {
            // 必要なファイルが足りない場合
            BatchJob job = new BatchJob(context);
            Intro intro = ResourceManager.getInstance().getIntro();
            intro.downloadingFadeIn();
            showLongTimeDownloadMessage();
            // A new BatchJob is made here. The three-argument setDownloadHeritage marks this as
            // the re-download of the current heritage, unlike the default download in
            // batchLoadEnd.
            BatchJobCaller caller = new BatchJobCaller(job);
            ExecutorService executorService = ResourceManager.getInstance().getMainScreen().getExecutorService();
            caller.setDownloadHeritage(currentHeritage, currentHeritage.getFileArray().get(0), true);
            executorService.submit(caller);
        }
    }

    // Step3-1 : start assets loading if heritage download success
    public void defaultHeritageLoadEnd(BatchJob job) {
        // This receives the job that downloaded either the default heritage or the re-fetched
        // current one.
        Log.d(LOG, "#defaultHeritageLoadEnd : " + job.isHeritageDownloadResult());
        if (job.isHeritageDownloadResult()) {
            // Clearing the flag makes any pending thirty-second check show nothing once the
            // download has finished.
            isLongTimeMessageShow = false;
            ResourceManager.getInstance().getIntro().downloadingFadeOut();
            // The default id is written before startAssetLoading, which reads the current heritage
            // back from preferences; only on a first launch (none chosen yet), when batchLoadEnd
            // downloaded that default. A re-downloaded current heritage stays current.
            if (StringUtil.eq(PreferenceManager.getInstance().getCurrentHeritage(), "")) {
                PreferenceManager.getInstance().setCurrentHeritage("paris");
            }
            ResourceManager.getInstance().getMainScreen().setColorBarHttp(1.0f);
            startAssetLoading();
        } else {
            // A failed heritage download at startup ends the app after the information message;
            // there is no retry.
            MainActivity activity = ResourceManager.getInstance().getMainActivity();
            activity.showHTTPFailMessage(activity.getString(R.string.information));
            activity.finish();
        }
    }

    /**
     * 一定以上の時間ダウンロードに時間がかかった場合に表示するメッセージ表示フラグ
     */
    private boolean isLongTimeMessageShow = true;

    /**
     * Each call creates its own Timer and sets the flag true. After
     * TIMER_DURATION_DOWNLOAD_MESSAGE seconds the task shows the long toast only if the flag is
     * still set, then cancels its timer so the thread ends. Calls do not cancel earlier timers:
     * two calls ten seconds apart give checks at 30 and 40 seconds, both reading the same flag.
     */
    public void showLongTimeDownloadMessage() {
        isLongTimeMessageShow = true;
        Timer timer = new Timer("longtime_download");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (isLongTimeMessageShow) {
                    // The check runs on the timer thread. The toast is posted to the render thread
                    // first, and showLongToast then posts it on to the activity's handler.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            showLongToast(getString(R.string.longtime_downloading));
                        }
                    });
                }
                timer.cancel();
            }
        };
        // TimeUnit turns 30 seconds into 30000 milliseconds for Timer.schedule.
        timer.schedule(task, TimeUnit.SECONDS.toMillis(TIMER_DURATION_DOWNLOAD_MESSAGE));
    }

    // Step3-1 : start assets loading if heritage download success
    public void startAssetLoading() {
        Gdx.app.log(LOG, "#startAssetLoading");
        ResourceManager rs = ResourceManager.getInstance();
        PreferenceManager pm = PreferenceManager.getInstance();
        HeritageOperator heritageOpe = HeritageOperator.getInstance();
        // The full heritage list is stored before the current heritage and its current photo, so
        // ResourceManager has both before initAssetLoad starts.
        rs.setHeritages(heritageOpe.getAllHeritages());
        Heritage currentHeritage = heritageOpe.getHeritageById(pm.getCurrentHeritage());
        rs.setCurrentHeritage(currentHeritage);
        rs.setCurrentHeritagePhoto(currentHeritage.getCurrentPhoto());
        rs.initAssetLoad();
        // This sets the main screen's asset-loading flag and does not load anything itself.
        rs.getMainScreen().setAssetLoading(true);
        // Going through setMode with MODE_INTRO does not fire listEnd, because the stored mode is
        // not MODE_LIST at this point.
        getInstance().setMode(EventManager.MODE_INTRO);
        // Touch is enabled here, while the mode is still intro.
        InputManager.getInstance().setTouchable(true);
    }

    // Step4 : loading circle fade out
    public void loadingCircleFadeOut() {
        LoadingCircle loadingCircle = ResourceManager.getInstance().getLoadingCircle();
        // This is step four of the startup chain; it only starts the circle's fade-out tween.
        loadingCircle.startFadeOut();
    }

    // Step5 : mainview fadein
    public void mainViewFadeIn() {
        float height = Gdx.graphics.getHeight();
        float width = Gdx.graphics.getWidth();
        float xScale;
        if (ResourceManager.getInstance().isTablet()) {
            xScale = ResourceManager.getShortSideScale();
        } else {
            xScale = ResourceManager.getXScale();
        }

        // If the main view does not exist yet, nothing below runs and the mode stays MODE_INTRO.
        MainView mainView = ResourceManager.getInstance().getMainView();

        AssetManager assetManager = ResourceManager.getInstance().getAssetManager();
        if (mainView != null) {
            // The main and time-shift textures are fetched from the AssetManager under their key
            // names, which initAssetLoad must have loaded by now.
            mainView.setInitTextures((Texture) assetManager.get("bitmap_from_zip_main"),
                    (Texture) assetManager.get("bitmap_from_zip_timeshift"), null);
            // The view, header, footer and info tab all start at opacity 0 and are faded in
            // together further down, so they appear as one.
            mainView.setOpacity(0.0f);
            mainView.setVisible(true);
            ResourceManager rs = ResourceManager.getInstance();
            Stage stage = rs.getStage();

            // header, footer initialize
            Header header = new Header();
            header.setOpacity(0.0f);
            // A Stage draws actors in the order they are added, so the setting cover, added last,
            // is drawn above every other actor built here.
            stage.addActor(header);
            Footer footer = new Footer();
            footer.setOpacity(0.0f);
            stage.addActor(footer);

            // detail view
            DetailInfoTab detailInfoTab = new DetailInfoTab();
            detailInfoTab.setOpacity(0.0f);

            stage.addActor(detailInfoTab);

            DetailDevices detailDevices = new DetailDevices("TEXTURE_DETAIL_CAMERA_IMAGE",
                    "TEXTURE_DETAIL_CAMERA_LOGO",
                    "TEXTURE_DETAIL_LENS_IMAGE");
            // Centres the devices panel horizontally. For example, a 1080-wide screen and an
            // 800-wide panel give x = 140.
            detailDevices.setX((rs.getScreenWidth() - detailDevices.getWidth()) / 2.0f);
            // The panel's hidden position is the top edge of the info tab, its y plus its height.
            detailDevices.setInvisiblePos(detailInfoTab.getY() + detailInfoTab.getHeight());
            stage.addActor(detailDevices);

            // menu
            Menu menu = new Menu();
            // The menu is built now but stays hidden until it is opened.
            menu.setVisible(false);
            stage.addActor(menu);

            // Music starts before the fade-ins. playMusic still respects the music preference and
            // silent mode.
            playMusic();

            detailInfoTab.startFadeIn(null);
            mainView.startFadeIn(null);
            header.startFadeIn(null);
            footer.startFadeIn(null);
            // The time-shift panel takes the moment of this build as its base clock.
            Calendar cal = Calendar.getInstance();

            // timeshift setting
            TimeShiftUI timeShiftUI = new TimeShiftUI();
            timeShiftUI.setBaseClock(cal);
            timeShiftUI.setOpacity(0.0f);
            timeShiftUI.setVisible(false);
            stage.addActor(timeShiftUI);

            // setting cover
            SettingCover cover = new SettingCover();
            stage.addActor(cover);

            // The mode is assigned directly, without setMode, because coming from intro needs no
            // list hook.
            mode = MODE_MAIN;
            InputManager.getInstance().setTouchable(true);

            // The list is initialised only after the header, footer and cover actors exist on the
            // stage.
            ResourceManager.getInstance().getList().init();

            // Catching the back key sends Android back presses to libGDX input instead of letting
            // them close the activity.
            Gdx.input.setCatchBackKey(true);
        }
    }

    // reenter to main view
    public void mainViewEnter() {
        this.mode = MODE_MAIN;
        // Returning to the main view disables touch whenever ResourceManager reports the menu
        // buttons as touch-disabled.
        if (ResourceManager.getInstance().isMenuButtonsTouchDisabled()) {
            InputManager.getInstance().setTouchable(false);
        } else {
            InputManager.getInstance().setTouchable(true);
        }
    }

    // on menu on return out ani
    public void menuHided() {
        // Closing the menu restarts the BGM that menuShown stopped; both calls depend on the music
        // preference.
        this.mode = MODE_MAIN;
        playMusic();
        InputManager.getInstance().setTouchable(true);
    }

    // menu show callback
    public void menuShown() {
        stopMusic();
        InputManager.getInstance().setTouchable(true);
    }

    // check mounting on external and do callback
    public void exteranalStorageCheckAndDo(CallBack checkedCallback) {
        // The callback runs only when storage is internal or the external card is mounted. A null
        // callback is simply skipped.
        if (PreferenceManager.getInstance().isStorageExternal() && !ResourceManager.getInstance().isExternalStorageMount()) {
            showToast(getString(R.string.storage_external_needs_mount));
        } else {
            if (checkedCallback != null) {
                checkedCallback.callback();
            }
        }
    }

    // storage switch in menu tapped
    public void storageSettingTap() {
        // There are three cases. External storage with no card mounted offers a switch to internal
        // without copying. Internal storage with no card mounted only shows a toast. In any case
        // with a card mounted, the user sees a copy warning that names the other storage.
        PreferenceManager pm = PreferenceManager.getInstance();
        ResourceManager rm = ResourceManager.getInstance();
        // 現状外部に置いていて、なおかつSDカードがマウントされていない場合
        if (pm.isStorageExternal() && !rm.isExternalStorageMount()) {

            // Confirming this dialog calls endStorageCopy(true), which flips the preference to
            // internal although no data was copied.
            showDialog(getString(R.string.select_storage), getString(R.string.switch_to_internal_without_external),
                    new CallBack() {
                        @Override
                        public void callback() {
                            endStorageCopy(true);
                        }
                    });

        } else if (!pm.isStorageExternal() && !rm.isExternalStorageMount()) {
            // 外部にしたいがSDカードがマウントされていない場合
            showToast(getString(R.string.storage_external_needs_mount));
        } else {
            DataInitializer dataInitializer = new DataInitializer(ContextManager.getInstance().getContext());
            if (pm.isStorageExternal()) {
                // getByteStrings takes the current location as its argument, and the caution names
                // the opposite storage as the destination.
                String[] byteStrings = dataInitializer.getByteStrings(true);
                showStorageCopyCaution(R.string.storage_internal, byteStrings);
            } else {
                String[] byteStrings = dataInitializer.getByteStrings(false);
                showStorageCopyCaution(R.string.storage_external, byteStrings);
            }
        }
    }

    /**
     * 保存先変更時の注意ダイアログを出す
     */
    private void showStorageCopyCaution(int cautionStrRes, String[] byteStrings) {
        // The caution text is filled with the destination storage name and the two byte strings
        // from DataInitializer.
        showDialog(getString(R.string.select_storage), String.format(getString(R.string.storage_change_caution),
                getString(cautionStrRes), byteStrings[0], byteStrings[1]), new CallBack() {
            @Override
            public void callback() {
                startStorageCopy();
            }
        });
    }

    private void startStorageCopy() {
        // marshmallow以上ならパーミッションをリクエスト
        boolean isExternal = PreferenceManager.getInstance().isStorageExternal();
        // A storage permission is requested only when moving from internal to external storage.
        // Its own request code keeps this apart from the download request from the list.
        if (isExternal) {
            // 外部から内部へ移す場合は権限の確認不要
            startDataCopy();
        } else {
            // 内部から外部へ移す場合のみ権限要求
            Log.d(TAG, "req perm for menu [else]");

            MainActivity context = ResourceManager.getInstance().getMainActivity();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !context.isStoragePermissionsExists()) {
                Log.d(TAG, "req perm for menu");
                // The menu request code keeps this grant apart from the list download's. Once
                // granted, dataCopyPermissionGranted continues at startDataCopy.
                context.requestRuntimePermission(ResourceManager.REQUEST_WRITE_PERMISSION_FROM_MENU);
            } else if (context.isStoragePermissionsExists()) {
                startDataCopy();
            }
        }
    }

    public void dataCopyPermissionGranted() {
        // This resumes straight at the room check and copy, because the mount test and caution
        // dialog came before the permission request.
        startDataCopy();
    }

    private void startDataCopy() {
        DataInitializer dataInitializer = new DataInitializer(ContextManager.getInstance().getContext());
        boolean isExternal = PreferenceManager.getInstance().isStorageExternal();
        // The room check is given the current location. When the copy goes from external to
        // internal, the error toast names internal, the destination that lacks room.
        if (dataInitializer.checkToBeAbleToCopyStorage(isExternal)) {
            // The copy runs in MainActivity with the current heritage. Its boolean result comes
            // back through the callback into endStorageCopy, which records the new location.
            asyncDataCopy(isExternal, new CallBackWithBoolean() {
                @Override
                public void callback(boolean bool) {
                    endStorageCopy(bool);

                }
            }, ResourceManager.getInstance().getCurrentHeritage());
        } else {
            String storageName = isExternal ? getString(R.string.storage_internal)
                    : getString(R.string.storage_external);
            showLongToast(String.format(getString(R.string.storage_no_rooms), storageName));
        }
    }

    // コピー処理完了
    public void endStorageCopy(boolean result) {
        // The storage preference flips only on success, so a failed copy leaves the old location
        // recorded. The menu actor is updated on the render thread, while the toast goes through
        // the activity.
        PreferenceManager pm = PreferenceManager.getInstance();
        final Menu menu = ResourceManager.getInstance().getMenu();
        if (result) {

            if (pm.isStorageExternal()) {
                pm.setStorageExternal(false);
                showToast(String.format(getString(R.string.storage_changed), getString(R.string.storage_internal)));
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        menu.setUseDirectoryName(false);
                    }
                });
            } else {
                pm.setStorageExternal(true);
                showToast(String.format(getString(R.string.storage_changed), getString(R.string.storage_external)));
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        menu.setUseDirectoryName(true);
                    }
                });
            }
        } else {
            showToast(getString(R.string.copy_fail));
        }
    }

    // データコピー処理実行 MainActivityへ流す
    public void asyncDataCopy(boolean isExternal, CallBackWithBoolean dataCopyCB, Heritage currentHeritage) {
        // This is only a pass-through to MainActivity; the copy itself and its threading happen
        // there.
        ResourceManager.getInstance().getMainActivity().asyncDataCopy(isExternal, dataCopyCB, currentHeritage);
    }

    // list end event
    public void listEnd() {
        // A refresh deferred while the list was open is replayed here. The flag is cleared after
        // the call, so any value the call set is overwritten with false.
        if (needsUpdateHeritageCurrent) {
            getCurrentHeritageAndPhoto();
            needsUpdateHeritageCurrent = false;
        }
    }

    public void timeShiftEnd() {
        // This does the same replay for a refresh deferred while the time-shift panel was visible.
        if (needsUpdateHeritageCurrent) {
            getCurrentHeritageAndPhoto();
            needsUpdateHeritageCurrent = false;
        }
    }

    // main event, リスト, 設定から帰還するたびに
    // 現在プリファレンスにひもづいている内部ストレージ中のzipファイルを読み、基データを更新するイベント発行
    public void getCurrentHeritageAndPhoto() {
        // The photo and heritage are rebuilt from preferences in three stages. The caller first
        // checks the mode and the gate, then a cover fade-in runs, then a worker reads the zips. A
        // render-thread runnable finally swaps the textures and reopens the gate.
        final ResourceManager rs = ResourceManager.getInstance();
        Gdx.app.log(LOG, "getCurrentHeritageAndPhoto");
        boolean continueFlg = true;
        // Intro does nothing. Main defers if the time-shift panel is visible and proceeds
        // otherwise. List always defers. Menu, detail and any other mode proceed and clear the
        // deferred flag.
        switch (mode) {
            case MODE_INTRO:
                return;
            case MODE_MAIN:
                if (rs.getTimeShiftUI() != null) {
                    if (rs.getTimeShiftUI().isVisible()) {
                        needsUpdateHeritageCurrent = true;
                        continueFlg = false;
                        break;
                    }
                }
                needsUpdateHeritageCurrent = false;
                break;
            case MODE_LIST:
                // リストに入ったらイベントキューに載せたまま放置
                continueFlg = false;
                needsUpdateHeritageCurrent = true;
                break;
            default:
                needsUpdateHeritageCurrent = false;
                break;
        }
        SettingCover cover = rs.getSettingCover();
        final MainView mainView = rs.getMainView();
        final DetailInfoTab tab = rs.getInfoTab();

        // 必要なUIが用意されている　＜フラグに応じ処理を保留
        if (cover != null && mainView != null && tab != null && continueFlg && ableToRequestGetCurrentPhoto) {

            // 今の状態を確認して将来見ようとしている機種・画像をとる算段
            String heritageId = PreferenceManager.getInstance().getCurrentHeritage();
            Log.d(LOG, "heritageId: " + heritageId);
            // A heritage change is detected by comparing the id saved in preferences with the
            // heritage ResourceManager currently holds.
            final String resourceCurrentHeritage = rs.getCurrentHeritage().getId();
            Log.d(LOG, "resourceCurrentHeritage: " + resourceCurrentHeritage);
            boolean heritageChange = true;
            if (StringUtil.eq(heritageId, resourceCurrentHeritage)) {
                heritageChange = false;
            }

            Heritage heritage;
            if (heritageChange) {
                heritage = rs.getHeritageById(heritageId);
            } else {
                heritage = rs.getCurrentHeritage();
            }
            // The photo to show is whatever photo the target heritage reports as current.
            HeritagePhoto changePhoto = heritage.getCurrentPhoto();
            Log.d(LOG, "changePhoto: " + changePhoto);

            // ミュージックプレイヤーのハンドリング
            if (heritageChange) {
                // Music stops only on a heritage change; the posted runnable starts the new
                // heritage's BGM.
                stopMusic();
            }

            // 表示中の写真と今見ようとしている写真が同じ and 機種変更がない場合何もしない
            if (StringUtil.eq(rs.getCurrentHeritagePhoto().getId(), changePhoto.getId()) && !heritageChange) {
                return;
            }

            // This captured value drives the later UI step. The task below recomputes its own
            // heritageChange, because preferences may change while the cover fades in.
            final boolean isHeritageChanged = heritageChange;

            // executor で実行する読み込みタスク
            Callable<Boolean> loadTask = new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    // The comparison is repeated on the worker thread just before switching, so
                    // the zips read match the preference at that moment.
                    String resourceCurrentHeritage = rs.getCurrentHeritage().getId();
                    Log.d(LOG, "resourceCurrentHeritage: " + resourceCurrentHeritage);
                    String heritageId = PreferenceManager.getInstance().getCurrentHeritage();
                    Log.d(LOG, "heritageId: " + heritageId);
                    boolean heritageChange = true;
                    if (StringUtil.eq(heritageId, resourceCurrentHeritage)) {
                        heritageChange = false;
                    }
                    Log.d(LOG, "heritageChange: " + heritageChange);
                    Heritage heritage;
                    if (heritageChange) {
                        heritage = rs.getHeritageById(heritageId);
                    } else {
                        heritage = rs.getCurrentHeritage();
                    }
                    Log.d(LOG, "heritage: " + heritage);
                    // heritage switch
                    rs.setCurrentHeritage(heritage);

                    // randomMode以外の場合には何もしない
                    if (PreferenceManager.getInstance().isWallpaperRandomChange()) {
                        rs.setRandomHeritage(heritage);
                    }

                    // camera data
                    CameraData cameraData = heritage.getCameraData();
                    Log.d(LOG, "cameraData: " + cameraData);
                    LensData lensData = heritage.getLensData();
                    Log.d(LOG, "lensData: " + lensData);

                    // Heritageが持つダウンロードされているファイル
                    HeritageFile file = heritage.getDownloadedFile();
                    Log.d(LOG, "file: " + file);

                    HeritagePhoto photo = heritage.getCurrentPhoto();
                    Log.d(LOG, "photo: " + photo);

                    // check texture size
                    String mainAssetName;
                    if (PreferenceManager.getInstance().getTextureMaxSize() > file.getTextureWidth()) {
                        mainAssetName = photo.getId();
                    } else {
                        mainAssetName = photo.getHalfPhotoId();
                    }
                    int textureMax = PreferenceManager.getInstance().getTextureMaxSize();
                    Log.d(LOG, "textureMax: " + textureMax);
                    int fileTextureWidth = file.getTextureWidth();
                    int sampleScale;
                    // The photo is downsampled only when the file's texture width reaches the
                    // preferred maximum. For 2048 and 4096 the ceiling of 2.0 gives 2; for 2048
                    // and 5000, 2.44 rounds up to 3; equal widths give 1.
                    if (textureMax > fileTextureWidth) {
                        sampleScale = 1;
                    } else {
                        sampleScale = (int) Math.ceil((float) fileTextureWidth / (float) textureMax);
                    }
                    // The main image is the full photo entry read at sampleScale. The list
                    // thumbnail below is the half-size entry read at scale 1.
                    final Pixmap mainPixmap = TextureUtils.loadPixmapFromZip(heritage.getDownloadedFileId(),
                            photo.getId(), false, sampleScale);
                    Log.d(LOG, "mainPixmap: " + mainPixmap);

                    final Pixmap thumbPixmap = TextureUtils.loadPixmapFromZip(heritage.getDownloadedFileId(),
                            photo.getHalfPhotoId(), false, 1);
                    Pixmap nextRandomThumb = null;
                    if (heritageChange && !PreferenceManager.getInstance().isWallpaperRandomChange()) {
                        // The next random thumbnail is read from the index zip only when the
                        // heritage changed outside random mode, the one case that uses it.
                        nextRandomThumb = TextureUtils.loadPixmapFromZip("v2_index.zip",
                                heritage.getDefaultThumbnail(), false, 1);
                    }

                    // Camera and lens pixmaps are read only on a heritage change. Otherwise they
                    // stay null and setNewImageData is not called.
                    final Pixmap cameraPixmap = heritageChange ? cameraData.getCameraImagePixmap() : null;
                    final Pixmap cameraLogoPixmap = heritageChange ? cameraData.getCameraLogoPixmap() : null;
                    final Pixmap lensPixmap = heritageChange ? lensData.getLensPixmap() : null;
                    final String lensNameIfChanged = heritageChange ? lensData.getName() : null;
                    // The information line is built on the worker thread, so the render thread
                    // only assigns the finished string.
                    final String photoInfo = rs.getInformationString(photo, cameraData, lensData);
                    // run texture setting on main thread
                    final Pixmap nextRandomThumbCopy = nextRandomThumb;
                    // Pixmaps are handed to actors on the render thread, where libGDX's GL context
                    // lives and textures can be made from them.
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            // メインのイメージビュー
                            rs.getMainView().setImageViewPixmap(mainPixmap);

                            // リストのサムネイル
                            rs.getList().getCenter().setThumbnailPixmap(thumbPixmap);

                            // information line
                            rs.getInfoTab().setInfoLineText(photoInfo);

                            // change current heritage photo
                            rs.setCurrentHeritagePhoto(photo);

                            // 機種がかわっている場合その他のUIイベントをイベントキューにのせる
                            if (isHeritageChanged) {
                                // Music change
                                playMusic();
                                // camera images
                                rs.getDetailDevices().setNewImageData(cameraPixmap, cameraLogoPixmap, lensPixmap,
                                        lensNameIfChanged);
                                // ヘッダー更新
                                HeaderInfo center = rs.getHeader().getCenterInfo();
                                center.setThumbnailData(rs.getCurrentThumbnailData(), true);
                                center.setVisible(true);

                                if (!PreferenceManager.getInstance().isWallpaperRandomChange()) {
                                    // ランダムヘッダー更新
                                    ListThumbnail randomList = rs.getList().getRandomThumbnail();

                                    ThumbnailData nextRandomData = rs.getRandomThumbnailData();
                                    if (randomList != null) {
                                        randomList.setThumbnailData(nextRandomData, false);
                                        // The random slot takes the freshly read thumbnail. When
                                        // there is no slot, the pixmap is disposed so its native
                                        // memory is freed.
                                        randomList.setThumbnailPixmap(nextRandomThumbCopy);
                                    } else if (nextRandomThumbCopy != null) {
                                        nextRandomThumbCopy.dispose();
                                    }
                                    HeaderInfo headerRandom = rs.getHeader().getRandomHeaderInfo();
                                    if (headerRandom != null) {
                                        headerRandom.setThumbnailData(nextRandomData);
                                    }
                                }
                            }
                            // The gate reopens only after all textures and texts are in place, and
                            // only then does the cover fade out to show the new image.
                            ableToRequestGetCurrentPhoto = true;
                            cover.endCircleFadeOut(null);
                        }
                    });

                    return null;
                }
            };
            // The gate is closed before the cover animation, so a call during the fade-in cannot
            // schedule a second load.
            ableToRequestGetCurrentPhoto = false;
            // The load task is submitted only once the circle fade-in has finished. The image swap
            // therefore happens behind the cover, on ResourceManager's executor.
            cover.startCircleFadeIn(new TweenCallback() {

                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    ExecutorService service = rs.getExecutorService();
                    service.submit(loadTask);
                }
            });
        }
    }

    // wallpaperswitch swith in menu tapped
    public void setWallpaperChange(boolean isSwitchOn) {
        // The preference, the menu switch and the list's button are set from the same value, which
        // keeps the three in step.
        PreferenceManager pm = PreferenceManager.getInstance();
        ResourceManager rm = ResourceManager.getInstance();
        MenuRowWithRadioButton menuSwitch = rm.getMenu().getSwitchWallpaper();
        List list = rm.getList();
        pm.setWallpaperChange(isSwitchOn);

        menuSwitch.setButtonOnCheck(isSwitchOn);
        list.setButtonOnChech(isSwitchOn);
    }

    /**
     * Turning music off stops playback at once. Turning it on starts nothing here; the next
     * playMusic call picks it up.
     */
    public void setMusicChange(boolean musicPlay) {
        PreferenceManager pm = PreferenceManager.getInstance();
        ResourceManager rm = ResourceManager.getInstance();
        rm.getMenu().getSwitchMusic().setButtonOnCheck(musicPlay);
        pm.setPlayMusicOnApp(musicPlay);

        if (!musicPlay) {
            MusicPlayer.getInstance().stop();
        }
    }

    // list enter root event
    public void listEnter() {
        // The main view is hidden while the list is shown. mode is assigned directly, so the later
        // return through setMode can fire listEnd.
        this.mode = MODE_LIST;
        Gdx.app.log(LOG, "listEnter");
        ResourceManager.getInstance().getMainView().setVisible(false);
        InputManager.getInstance().setTouchable(true);
    }

    // download
    public void requestHeritageDownload(final Heritage heritage, final HeritageFile heritageFile,
                                        final ListThumbnail thumb) {
        // The size shown combines the BGM and the heritage file. longToByteStrings returns the two
        // strings used as format arguments in the dialog text.
        long wholeSize = heritage.getBgm().getFileSize() + heritageFile.getFileSize();
        String[] byteStrings = StringUtil.longToByteStrings(wholeSize);
        showDialog(getString(R.string.select_heritage),
                String.format(getString(R.string.to_download_heritage_photo), byteStrings[0], byteStrings[1]),
                new CallBack() {
                    @Override
                    public void callback() {
                        heritageDownloadRoomCheck(heritage, heritageFile, thumb);
                    }
                });
    }

    /**
     * The request is stored first, so a permission grant can resume it. External storage on API 23
     * and up needs the runtime permission; internal storage goes straight to the room check.
     */
    private void heritageDownloadRoomCheck(final Heritage heritage, final HeritageFile heritageFile, ListThumbnail thumb) {
        mHeritage = heritage;
        mHeritageFile = heritageFile;
        mListThumbnail = thumb;
        long wholeSize = heritage.getBgm().getFileSize() + heritageFile.getFileSize();

        boolean isExternal = PreferenceManager.getInstance().isStorageExternal();
        if (isExternal) {
            // OS6以上でパーミッションが降りていなければ要求
            MainActivity context = ResourceManager.getInstance().getMainActivity();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !context.isStoragePermissionsExists()) {
                // The list request code keeps this grant apart from the menu's storage copy.
                // heritageListDownloadPermissionGranted resumes from the stored fields.
                context.requestRuntimePermission(ResourceManager.REQUEST_WRITE_PERMISSION_FROM_LIST);
            } else if (context.isStoragePermissionsExists()) {
                startHeritageDownload(isExternal, thumb, wholeSize, heritageFile, heritage);
            }
        } else {
            // 内部ストレージの場合
            startHeritageDownload(isExternal, thumb, wholeSize, heritageFile, heritage);
        }
    }

    public void heritageListDownloadPermissionGranted() {
        Log.d("EventManager", "heritage download start");
        startHeritageDownload();
    }

    private void startHeritageDownload() {
        boolean isExternal = PreferenceManager.getInstance().isStorageExternal();
        // The size is recomputed from the stored fields, and the storage location is read again at
        // grant time.
        long wholeSize = mHeritage.getBgm().getFileSize() + mHeritageFile.getFileSize();
        startHeritageDownload(isExternal, mListThumbnail, wholeSize, mHeritageFile, mHeritage);
    }

    /**
     * 空き容量を確認して機種データのダウンロードを開始する
     */
    private void startHeritageDownload(boolean isExternal, ListThumbnail thumb, long wholeSize,
                                       HeritageFile heritageFile, Heritage heritage) {
        DataInitializer dataInitializer = new DataInitializer(ContextManager.getInstance().getContext());
        // Room is checked on the storage where the file will be saved. Unlike startDataCopy, the
        // error names that same storage.
        if (dataInitializer.checkToBeAbleToFileAdd(isExternal, wholeSize)) {
            // The download itself runs in a service that MainActivity starts with the heritage id
            // and file id. This method only marks the heritage and the thumbnail as pending.
            ResourceManager.getInstance().getMainActivity().startHeritageDownloadService(heritage.getId(),
                    heritageFile.getId());

            heritage.setDownloadRequested(true);
            thumb.setLoading();
            showToast(getString(R.string.heritage_download_reserve));
        } else {
            String storageName = isExternal ? getString(R.string.storage_external)
                    : getString(R.string.storage_internal);
            showLongToast(String.format(getString(R.string.storage_no_rooms), storageName));
        }
    }

    // event after download success
    public void heritageDownloaded(Heritage needUpdateHeritage) {
        // The in-memory heritage with a matching id copies the downloaded state and file id from
        // the updated record and clears its pending flag. Its thumbnail, if the list has one,
        // becomes deletable. The loop does not stop at the first match.
        for (Heritage heritage : ResourceManager.getInstance().getHeritages()) {
            if (StringUtil.eq(heritage.getId(), needUpdateHeritage.getId())) {
                heritage.setDownloaded(needUpdateHeritage.isDownloaded());
                heritage.setDownloadRequested(false);
                heritage.setDownloadedFileId(needUpdateHeritage.getDownloadedFileId());
                ListThumbnail thumbnail = ResourceManager.getInstance().getList()
                        .getListThumbnailById(needUpdateHeritage.getId());
                if (thumbnail != null) {
                    thumbnail.setDownloadedDeletable();
                }
            }
        }
    }

    // event after download fail
    public void heritageDownloadFail(Heritage needUpdateHeritage) {
        // On failure only the pending flag is cleared, and the thumbnail returns to its download
        // state so the user can try again.
        for (Heritage heritage : ResourceManager.getInstance().getHeritages()) {
            if (StringUtil.eq(heritage.getId(), needUpdateHeritage.getId())) {
                heritage.setDownloadRequested(false);
                ListThumbnail thumbnail = ResourceManager.getInstance().getList()
                        .getListThumbnailById(needUpdateHeritage.getId());
                if (thumbnail != null) {
                    thumbnail.setDownload();
                }
            }
        }
    }

    // deleteboxがタップされたらここで問い合わせ
    public void heritageDeleteCheck(final ThumbnailData data) {
        // The random slot, a heritage that is not downloaded, and the heritage currently shown
        // cannot be deleted. The last case shows a toast naming it.
        final ResourceManager rs = ResourceManager.getInstance();
        // ランダムのデリートボタンはない
        if (data.isRandam()) {
            return;
        }
        // 現在の機種のヘッダを消させないようにする
        // 現在の機種
        final Heritage current = rs.getCurrentHeritage();
        // 削除対象の機種
        final Heritage heritage = data.getHeritage();
        // ダウンロード済でなければ処理なし
        if (!heritage.isDownloaded()) {
            return;
        }
        // 現在の機種と同じ場合にはトースト
        if (StringUtil.eq(current.getId(), heritage.getId())) {
            showToast(String.format(getString(R.string.cant_remove_heritage), heritage.getName().localText()));
        } else {
            HeritageFile heritageFile = heritage.getDownloadedFile();
            BGM bgm = heritage.getBgm();
            // The confirmation shows the combined size of the downloaded file and the BGM. Both
            // File objects are resolved before the dialog opens.
            final long heritageFileSize = heritageFile.getFileSize() + bgm.getFileSize();
            final String heritageName = heritage.getName().localText();
            final String heritageId = heritage.getId();
            String[] byteStrings = StringUtil.longToByteStrings(heritageFileSize);
            // 削除対象のファイルを取得
            final File toDeleteFile = rs.getFileInStorage(heritageFile.getId());
            final File toDeleteBGM = rs.getFileInStorage(bgm.getId());
            showDialog(getString(R.string.heritage_remove),
                    String.format(getString(R.string.to_remove_heritage), heritageName, byteStrings[0], byteStrings[1]),
                    new CallBack() {
                        @Override
                        public void callback() {
                            // Deletion runs only when both files were found in storage. The
                            // database then stores false with an empty file id, and
                            // ResourceManager drops the heritage.
                            if (toDeleteFile != null && toDeleteBGM != null) {
                                toDeleteFile.delete();
                                toDeleteBGM.delete();
                                // DB処理
                                HeritageOperator.getInstance().updateHeritageDownloaded(heritageId, false, "");
                                heritageRemoved(heritageId);
                                // A new random heritage is generated after the removal, and the
                                // list slot and header are refreshed with its data.
                                Heritage nextRandom = rs.generateRandomHeritage();
                                rs.setRandomHeritage(nextRandom);

                                // headerInfo セット
                                ListThumbnail randomList = rs.getList().getRandomThumbnail();
                                final ThumbnailData nextRandomData = rs.getRandomThumbnailData();
                                if (randomList != null) {
                                    final HeaderInfo headerRandom = rs.getHeader().getRandomHeaderInfo();
                                    if (headerRandom != null) {
                                        // The header change is posted to the render thread, while
                                        // the list slot is updated directly inside the dialog
                                        // callback.
                                        Gdx.app.postRunnable(new Runnable() {

                                            @Override
                                            public void run() {
                                                headerRandom.setThumbnailData(nextRandomData);
                                            }
                                        });
                                    }
                                    randomList.setThumbnailData(nextRandomData, true);
                                }

                                showToast(String.format(getString(R.string.heritage_removed), heritageName));

                            }
                        }
                    });

        }

    }

    public void heritageRemoved(String heritageId) {
        ResourceManager.getInstance().heritageRemoved(heritageId);
    }

    /**
     * Touch stays off until the switch finishes; the end of heritageChangeInner or its early
     * return turns it back on. heritageChangeInner runs only after the cover's circle fade-in
     * completes.
     */
    public void heritageChangeStart(final Heritage heritage, final boolean isRandom) {
        Gdx.app.log(LOG, "heritageChangeStart");
        InputManager.getInstance().setTouchable(false);
        ResourceManager rs = ResourceManager.getInstance();
        rs.getSettingCover().startCircleFadeIn(new TweenCallback() {

            @Override
            public void onEvent(int type, BaseTween<?> source) {
                heritageChangeInner(heritage, isRandom);
                Gdx.app.log(LOG, "startCircleFadeIn");
            }
        });

        if (isRandom) {
            Gdx.app.log(LOG, "isRandom");
            // The chosen mode is saved at once, while the list animation started below runs
            // alongside the cover fade-in.
            PreferenceManager.getInstance().setWallpaperChangeMode(PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_RANDAM);

            // アニメが乱れるので、見えないようにしておく
            HeaderInfo centerInfo = rs.getHeader().getCenterInfo();
            centerInfo.setOpacity(0);
            centerInfo.setVisible(true);
            // The centre header info starts invisible and fades in over the view's shrink duration
            // and ease, which keeps the random expand animation smooth.
            centerInfo.startFadeIn(MainView.TWEEN_SHRINK_DURATION, null, MainView.TWEEN_SHRINK_EASE, 0.0f);

            // randomなので縮小も含む
            rs.getList().randomCenterExpand(null);
        } else {
            Gdx.app.log(LOG, "else: isRandom");
            PreferenceManager.getInstance().setWallpaperChangeMode(PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_NORMAL);
            // 通常のセレクトなので上に飛ばすだけでいい
            rs.getList().centerExpand(null);

        }
    }

    /**
     * This switches the heritage behind the cover. With external storage, the heritage's files are
     * first copied to internal storage, so internal room for the BGM plus the file is checked
     * beforehand.
     */
    public void heritageChangeInner(final Heritage heritage, final boolean isRandom) {
        Gdx.app.log(LOG, "startCircleFadeIn");
        final PreferenceManager pm = PreferenceManager.getInstance();
        final DataInitializer di = new DataInitializer(ContextManager.getInstance().getContext());
        final ResourceManager rs = ResourceManager.getInstance();
        // 現在機種の保存先の確認
        if (pm.isStorageExternal()) {
            // 現在指定されている機種の容量取得
            BGM bgm = heritage.getBgm();
            // For example, a BGM size of 3 MB and a file size of 40 MB need 43 MB free on internal
            // storage.
            long bgmSize = bgm.getFileSize();
            long heritageSize = heritage.getDownloadedFile().getFileSize();
            long totalSize = bgmSize + heritageSize;
            // 内部ストレージボリューム確認
            if (!di.checkToBeAbleToFileAdd(false, totalSize)) {
                String alertString = String.format(rs.rString(R.string.storage_no_rooms),
                        rs.rString(R.string.storage_internal));
                showToast(alertString);
                // Returning here skips the switch task, so the cover, the list centre and touch are
                // restored here.
                rs.getSettingCover().endCircleFadeOut(null);
                rs.getList().centerScaleReset();
                rs.getList().statusRefresh();
                InputManager.getInstance().setTouchable(true);
                return;
            }
        }

        // The old heritage's BGM stops before the worker starts; the posted runnable plays the new
        // one.
        stopMusic();

        Callable<Object> heritageSwitchTask = new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                // The storage location is read again when the task runs, not when it was
                // scheduled.
                if (pm.isStorageExternal()) {
                    String[] copyFiles = {heritage.getDownloadedFile().getId(), heritage.getBgm().getId()};
                    // コピーがうまくいく前に削除をしないように管理する
                    boolean copyResult = true;
                    for (String fileId : copyFiles) {
                        // copyDataToInternalFromExternalは成功の場合trueを返す
                        if (rs.copyDataToInternalFromExternal(fileId)) {
                            // The loop copies every file even after a failure. copyResult stays
                            // true only if each copy succeeded, and only then are the other files
                            // deleted.
                            copyResult = copyResult && true;
                        } else {
                            copyResult = false;
                        }
                    }
                    di.debugDir();
                    // コピーが無事にいっていれば素材削除
                    if (copyResult) {
                        di.deleteFilesExceptIndexZip(copyFiles, false);
                        di.debugDir();
                    }
                }

                // heritage switch
                rs.setCurrentHeritage(heritage);
                HeritagePhoto currentPhoto = heritage.getCurrentPhoto();
                final HeritageFile heritageFile = heritage.getDownloadedFile();

                // change current heritage photo
                rs.setCurrentHeritagePhoto(currentPhoto);

                // preferenceにもチェンジ
                PreferenceManager.getInstance().setCurrentHeritage(heritage.getId());

                // camera data
                final CameraData cameraData = heritage.getCameraData();
                final LensData lensData = heritage.getLensData();

                // The random heritage is regenerated on every switch, so the random slot never
                // points at the heritage just chosen by the previous pick.
                Heritage nextRandom = rs.generateRandomHeritage();
                rs.setRandomHeritage(nextRandom);
                // headerInfo セット
                // Only a normal selection shows this thumbnail, so a random pick reads none.
                final Pixmap nextRandomThumb = isRandom ? null : TextureUtils.loadPixmapFromZip("v2_index.zip",
                        nextRandom.getDefaultThumbnail(), false, 1);

                String mainAssetName;
                if (pm.getTextureMaxSize() > heritageFile.getTextureWidth()) {
                    mainAssetName = currentPhoto.getId();
                } else {
                    mainAssetName = currentPhoto.getHalfPhotoId();
                }

                // The same downsampling rule as the photo refresh applies: a width of 4096 with a
                // maximum of 2048 reads every second pixel, a scale of 2.
                int textureMax = PreferenceManager.getInstance().getTextureMaxSize();
                int fileTextureWidth = heritage.getDownloadedFile().getTextureWidth();
                int sampleScale;
                if (textureMax > fileTextureWidth) {
                    sampleScale = 1;
                } else {
                    sampleScale = (int) Math.ceil((float) fileTextureWidth / (float) textureMax);
                }
                final Pixmap mainPixmap = TextureUtils.loadPixmapFromZip(heritage.getDownloadedFileId(),
                        currentPhoto.getId(), false, sampleScale);

                final Pixmap thumbPixmap = TextureUtils.loadPixmapFromZip(heritage.getDownloadedFileId(),
                        currentPhoto.getHalfPhotoId(), false, 1);

                final Pixmap cameraPixmap = cameraData.getCameraImagePixmap();
                final Pixmap cameraLogoPixmap = cameraData.getCameraLogoPixmap();
                final Pixmap lensPixmap = lensData.getLensPixmap();
                final String lensName = lensData.getName();
                final String photoInfo = rs.getInformationString(currentPhoto, cameraData, lensData);

                // Everything that touches actors and textures runs on the render thread. The main
                // view fades in over 0.3 seconds while the cover fades out.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        playMusic();
                        MainView mainView = rs.getMainView();

                        // メインテクスチャー
                        mainView.setImageViewPixmap(mainPixmap);
                        ListThumbnail center = rs.getList().getCenter();
                        // The main view's texture offset copies the list's centre thumbnail, so
                        // the full-screen image lines up with the thumbnail that expanded.
                        mainView.setTextureX(center.getTextureX());

                        // camera images
                        rs.getDetailDevices().setNewImageData(cameraPixmap, cameraLogoPixmap, lensPixmap, lensName);

                        // information update
                        rs.getInfoTab().setInfoLineText(photoInfo);

                        // change image view to next page and fade in
                        mainView.viewImageReset();
                        mainView.setOpacity(0.0f);
                        mainView.setVisible(true);

                        rs.getSettingCover().endCircleFadeOut(new TweenCallback() {

                            @Override
                            public void onEvent(int type, BaseTween<?> source) {
                                Gdx.app.log(LOG, "fadeoutend");
                                rs.getInfoTab().setVisible(true);
                                rs.getInfoTab().startFadeIn(0.3f, null, Sine.IN, 0.0f);
                                rs.getFooter().buttonFadeIn(0.3f, Sine.IN);
                                rs.getList().getCenter().setThumbnailPixmap(thumbPixmap);

                                if (!isRandom) {
                                    ListThumbnail randomList = rs.getList().getRandomThumbnail();
                                    ThumbnailData nextRandomData = rs.getRandomThumbnailData();
                                    if (randomList != null) {
                                        randomList.setThumbnailData(nextRandomData, false);
                                        randomList.setThumbnailPixmap(nextRandomThumb);
                                    } else if (nextRandomThumb != null) {
                                        // With no random slot in the list, the unused thumbnail
                                        // pixmap is disposed to free its native memory.
                                        nextRandomThumb.dispose();
                                    }
                                    HeaderInfo randomHeaderInfo = rs.getHeader().getRandomHeaderInfo();
                                    if (randomHeaderInfo != null) {
                                        randomHeaderInfo.setThumbnailData(nextRandomData, true);
                                    }
                                } else {
                                    rs.getHeader().getCenterInfo().setVisible(true);
                                    rs.getList().getCenter().setRandom();
                                }
                                rs.getList().centerScaleReset();
                                rs.getList().statusRefresh();

                                // setMode is used here instead of a direct write. When the switch
                                // started from the list, listEnd therefore replays any deferred
                                // refresh.
                                EventManager.getInstance().setMode(EventManager.MODE_MAIN);
                                InputManager.getInstance().setTouchable(true);
                            }
                        });

                        mainView.startFadeIn(0.3f, null, Sine.IN, 1.0f);
                    }
                });
                return null;
            }
        };

        // 機種テクスチャセットも重いのでタスクはジョブキューに
        ExecutorService executorService = rs.getExecutorService();
        executorService.submit(heritageSwitchTask);
    }

    // play music
    public void playMusic() {
        // The BGM plays only when the preference is on and a current heritage exists. In silent
        // mode it plays only with a headset; otherwise it plays regardless.
        if (PreferenceManager.getInstance().isPlayMusicOnApp()) {
            boolean isSilentMode = ContextManager.getInstance().isSilentMode();
            boolean isHeadSetOn = ContextManager.getInstance().isHeadSetOn();
            Heritage currentHeritage = ResourceManager.getInstance().getCurrentHeritage();
            if (currentHeritage != null) {
                BGM bgm = currentHeritage.getBgm();
                if (isSilentMode) {
                    if (isHeadSetOn) {
                        bgm.play(false);
                    }
                } else {
                    bgm.play(false);
                }
            }
        }
    }

    // stop music
    public void stopMusic() {
        // Music is stopped only while the preference is on; setMusicChange stops it directly when
        // the preference is being turned off.
        if (PreferenceManager.getInstance().isPlayMusicOnApp()) {
            MusicPlayer.getInstance().stop();
        }
    }

    // web view start for term of use
    public void startWebViewTermOfUse(boolean isAgreed) {
        ResourceManager rs = ResourceManager.getInstance();
        // An agreed user gets URL_TERM_OF_USE; otherwise the agreement version of the page opens.
        String url = isAgreed ? ResourceManager.URL_TERM_OF_USE
                : ResourceManager.URL_TERM_OF_USE_AGREE;
        rs.getMainActivity().startInfoWebView(url);
    }

    /**
     * aClock's About page
     */
    public void startWebViewAbout() {
        ResourceManager rs = ResourceManager.getInstance();
        String url = ResourceManager.URL_ABOUT_ALPHA;
        rs.getMainActivity().startInfoWebView(url);
    }

    /**
     * aClock's F.A.Q page
     */
    public void startWebViewFaq() {
        ResourceManager rs = ResourceManager.getInstance();
        String url = ResourceManager.URL_FAQ;
        rs.getMainActivity().startInfoWebView(url);
    }

    public String getString(int resId) {
        // Strings are resolved through ContextManager's context, not the activity, so this also
        // works from the worker and timer threads used above.
        return ContextManager.getInstance().getContext().getString(resId);
    }

    // start share intent
    public void startShareIntent(final String message) {
        ResourceManager.getInstance().getMainActivity().startShareIntent(message);
    }

    // show dialog
    public void showDialog(String title, String message, CallBack okCallBack) {
        ResourceManager.getInstance().getMainActivity().showDialog(title, message, okCallBack);
    }

    // show dialog
    public void showDialog(String title, String message, CallBack okCallBack, CallBack ngCallBack, int positiveStrRes, int negativeStrRes) {
        ResourceManager.getInstance().getMainActivity().showDialog(title, message, okCallBack, ngCallBack, positiveStrRes, negativeStrRes);
    }

    public void showToast(final String message) {
        final MainActivity main = ResourceManager.getInstance().getMainActivity();
        // Short toasts go through the activity's UI-thread helper. Long toasts below are posted to
        // the activity's handler, so both can be called from any thread.
        main.showToastOnUIThread(message);
    }

    public void showLongToast(final String message) {
        final MainActivity main = ResourceManager.getInstance().getMainActivity();
        main.getHandler().post(new Runnable() {
            @Override
            public void run() {
                main.showLongToast(message);
            }
        });
    }

    // viberate
    public void viberate() {
        ResourceManager.getInstance().getMainActivity().viberate();
    }

    /**
     * 時間かかっているメッセージ表示するかフラグを返す
     */
    public boolean isLongTimeMessageShow() {
        return isLongTimeMessageShow;
    }

    public void setLongTimeMessageShow(boolean isLongTimeMessageShow) {
        this.isLongTimeMessageShow = isLongTimeMessageShow;
    }

    /**
     * The single instance is created when the class loads, and the private constructor prevents
     * any other instance.
     */
    public static EventManager getInstance() {
        return instance;
    }

    private EventManager() {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Moving from the list back to the main view calls listEnd after the new mode is stored,
        // so during that call mode already reads MODE_MAIN.
        int previousMode = this.mode;
        this.mode = mode;
        // Only the move from list to main triggers the hook; entering or leaving other modes just
        // stores the value.
        if (previousMode == MODE_LIST && mode == MODE_MAIN) {
            listEnd();
        }
    }
}
