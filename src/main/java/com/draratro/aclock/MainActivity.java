/*
 * Hosts the libGDX game `MainGame` on Android and gives it access to platform features: dialogs,
 * toasts, vibration, sharing, runtime storage permission, a web view, a browser and background
 * services. `onCreate` fills the shared singletons, then `initialize()` starts the game and
 * registers one broadcast receiver for time, wallpaper, download, headset and media events.
 * `initializeEnd()` picks the startup path: the terms-of-use web view, the first-boot dialog
 * chain, or the intro flow. Storage permission answers arrive either in
 * `onRequestPermissionsResult` or, after a visit to the app settings screen, in
 * `onActivityResult`, and both lead to the same `EventManager` calls. `AsyncDataCopyTask` moves
 * data between internal and external storage behind a lock, and only the newest copy reports its
 * result.
 */
package com.draratro.aclock;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Browser;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draratro.aclock.control.EventManager;
import com.draratro.aclock.control.MainGame;
import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.DataInitializer;
import com.draratro.aclock.data.Heritage;

import java.text.SimpleDateFormat;

import jp.zalleza.android.util.CalendarUtil;
import jp.zalleza.android.util.CallBack;
import jp.zalleza.android.util.CallBackWithBoolean;
import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.DisplayInfo;
import jp.zalleza.android.util.FileUtil;
import jp.zalleza.android.util.LogUtil;

public class MainActivity extends AndroidApplication
{

	/**
	 * Extra keys shared by `startHeritageDownloadService` and the receiver, which reads the
	 * heritage id back from the downloaded broadcast.
	 */
	public static final String INTENT_EXTRA_HERITAGE = "heritage";
	public static final String INTENT_EXTRA_HERITAGE_FILE = "heritage_file";
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Request code for `startInfoWebView`; `onActivityResult` matches it to read the terms-of-use
	 * answer.
	 */
	public static final int INFO_REQUEST_CODE = 13749481;
	/**
	 * Vibration length in milliseconds, used by the no-argument `viberate()`.
	 */
	public static final int VIBERATE_ONE_SHOT_TIME = 40;
	/**
	 * Permission set passed to `ActivityCompat.requestPermissions` for every storage request.
	 */
	private static String[] PERMISSIONS_WRITE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Result code compared in `onActivityResult`; when the web view returns it, any action extra
	 * is ignored and the terms stay unaccepted.
	 */
	public static final int HTTP_ERROR = 184184;
	/**
	 * Request codes for the app details settings screen, one per screen name given to
	 * `permissionRequestDenied`, so `onActivityResult` knows which flow to resume.
	 */
	private static final int REQUEST_PERMISSION_SETTING_FROMSTART = 1;
	private static final int REQUEST_PERMISSION_SETTING_FROMMENU = 2;
	private static final int REQUEST_PERMISSION_SETTING_FROMLIST = 3;

    public static final String ACTION_ALPHA_WALLPAPER_CHANGE = "alpha_wallpaper_change";
    public static final String ACTION_ALPHA_WALLPAPER_DID_CHANGED = "alpha_wallpaper_did_changed";
    public static final String ACTION_ALPHA_WALLPAPER_WALLPAPER_DOWNLOADED = "alpha_wallpaper_wallpaper_downloaded";

	/**
	 * True from `onPause` until the next `onResume`; it lets `onResume` restart music only after a
	 * real pause, and lets the copy task restart the wallpaper service if the copy finishes while
	 * paused.
	 */
	private boolean isPause = false;

	/**
	 * Set at the end of `initializeEnd`; until then `onResume` does not run the startup decision
	 * again.
	 */
	private boolean initilized = false;

	/**
	 * Keeps `startIntroFlow` to a single `EventManager.startIntroFlow()` call per activity
	 * instance, even though several dialog paths reach it.
	 */
	private boolean introStated = false;

	/**
	 * Starts true so the first `initializeEnd` without stored agreement opens the terms web view.
	 * It is cleared before the web view opens, so a later call without agreement shows the failure
	 * message and finishes instead of reopening it.
	 */
	private boolean termAgree = true;

	/**
	 * Holds the styled message built in `permissionRequestDenied` for the permanent-denial dialog.
	 */
	SpannableStringBuilder alert_msg;

	private ClipboardManager clipboardManager;
	private Tracker mTracker;


	/**
	 * Created in `onCreate`; `dLog` and `eLog` depend on it, so they must not run before that.
	 */
	private LogUtil logUtil = null;

	private void dLog(Object... str) {
		logUtil.dLog(str);
	}

	private void eLog(String str, Throwable thr) {
		logUtil.eLog(str, thr);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Gdx version", "1.9.9");
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		Log.v(TAG, "maxMemory:" + Long.toString(maxMemory));
		// Draws the system wallpaper behind this window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);

        // Obtain the shared Tracker instance.
        AlphaClockApplicationClass application = (AlphaClockApplicationClass)getApplication();
        mTracker = AlphaClockApplicationClass.getDefaultTracker();

		// Only devices without the `isTablet` resource flag are locked to portrait; tablets may
		// rotate.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (!isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// `requestWindowFeature` must run before any content view is set, which happens in
		// `initialize()` below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A value of 0 clears all system UI visibility flags. This is repeated on focus change and
		// after `initialize()`, so each of those points returns to the same state.
		getWindow().getDecorView().setSystemUiVisibility(0);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		Context con = getApplicationContext();
		ResourceManager rs = ResourceManager.getInstance();
		ContextManager.getInstance().setContext(con);
		// Display metrics are stored before resources load, so size-dependent setup in
		// `ResourceManager` can use them.
		DisplayInfo.getInstance().setMetrics(getResources().getDisplayMetrics());
        rs.getContext();
		rs.loadTypefaces();
		rs.initResizeListeners();
		PreferenceManager.getInstance().getContext();
		logUtil = new LogUtil(con);
		logUtil.setIsDebug(true);
		rs.setTablet(isTablet);
		// Runs last, because the game it starts uses the singletons prepared above.
		initialize();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the cleared system UI flags each time the window gains or loses focus.
		getWindow().getDecorView().setSystemUiVisibility(0);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Log.d(TAG, "onPostCreate");
		// Reads the system clock format once the activity is created, before the game draws any
		// time.
		setAMPM();
	}

	@Override
	protected void onStart() {
		super.onStart();
		getApplicationContext();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getApplicationContext();
	}

	@Override
	protected void onPause() {
		// Stops the game music and hands wallpaper updates to the scheduler service while the
		// activity is in the background.
		super.onPause();
		Log.d(TAG, "onPause Called");
		isPause = true;
		EventManager.getInstance().stopMusic();
		startWallpaperChangeService();
	}

    private boolean isRuntimePermDailogNotShown = false;
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "on Resume Called, isInitilized: " + initilized);
		Log.d(TAG, "oisRuntimePermDailogNotShown: " + isRuntimePermDailogNotShown);
		// Repeats the startup decision on resume only after `initializeEnd` has run once, and only
		// while no runtime permission request has been made. `requestRuntimePermission` sets the
		// flag and nothing here clears it. After a permission prompt, the permission callbacks
		// continue the flow instead.
		if (!isRuntimePermDailogNotShown && initilized) {
			initializeEnd();
		}
		// Music restarts only when this resume follows an `onPause`.
		if (isPause) {
			EventManager.getInstance().playMusic();
		}
		isPause = false;
	}

    /** BroadcastRecever */
    private boolean isBroadcastReceiverRegister = false;
    /**
     * One receiver serves both intent filters registered in `registerReceiver()` and dispatches on
     * the action string.
     */
    private BroadcastReceiver breceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ac = intent.getAction();
            dLog(TAG, "action data" + ac);

            // Minute ticks, clock or time zone changes, and the wallpaper-changed broadcast all
            // reload the current heritage and photo through `EventManager`.
            if (ac.equals(Intent.ACTION_TIME_TICK) || ac.equals(Intent.ACTION_TIME_CHANGED)
                    || ac.equals(Intent.ACTION_TIMEZONE_CHANGED) || ac.equals(ACTION_ALPHA_WALLPAPER_DID_CHANGED)) {
                changeWallPaper();
            }
            // A download broadcast without a heritage id is ignored; a missing "result" extra
            // counts as a failed download.
            if (ac.equals(ACTION_ALPHA_WALLPAPER_WALLPAPER_DOWNLOADED)) {
                String heritageId = intent.getStringExtra(INTENT_EXTRA_HERITAGE);
                boolean result = intent.getBooleanExtra("result", false);
                if (heritageId != null) {
                    heritageDownloaded(heritageId, result);
                }
            }
            if (ac.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                mediaMounted();
            }
            if (ac.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                mediaUnMounted();
            }
            if (ac.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The "state" extra is 1 when a headset is plugged in and 0 when it is removed.
                // The menu mode is left alone in both directions.
                boolean isPlugIn = (intent.getIntExtra("state", 0) == 1);
                if (isPlugIn) {
                    if (EventManager.getInstance().getMode() != EventManager.MODE_MENU) {
                        EventManager.getInstance().playMusic();
                    }
                } else if (EventManager.getInstance().getMode() != EventManager.MODE_MENU
                        && ContextManager.getInstance().isSilentMode()) {
                    EventManager.getInstance().stopMusic();
                }
            }
        }

        // Asks `EventManager` to look up the current heritage and photo again.
        void changeWallPaper() {
            Log.d(TAG, "Change wallpaper Called");
            EventManager.getInstance().getCurrentHeritageAndPhoto();
        }

        // Both media handlers forward to the public methods of the activity of the same name.
        void mediaMounted() {
            MainActivity.this.mediaMounted();
        }

        void mediaUnMounted() {
            MainActivity.this.mediaUnMounted();
        }
    };

    /**
     * Uses two filters because the media actions only match intents that carry a "file" data
     * scheme. A filter with a data scheme does not match intents without data, so the time,
     * wallpaper and headset actions need their own filter.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ALPHA_WALLPAPER_WALLPAPER_DOWNLOADED);
        filter.addAction(ACTION_ALPHA_WALLPAPER_DID_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);

        IntentFilter mfilter = new IntentFilter();
        mfilter.addDataScheme("file");
        mfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mfilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);

        // From Android 13 the first filter is registered as not exported, so other apps cannot
        // send the custom wallpaper actions to it; system broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(breceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(breceiver, filter);
        }
        registerReceiver(breceiver, mfilter);
        // Set only after both registrations, which makes a single `unregisterReceiver(breceiver)`
        // enough to remove both.
        isBroadcastReceiverRegister = true;
    }

    private void unregisterReceiver() {
        if (isBroadcastReceiverRegister) {
            unregisterReceiver(breceiver);
            isBroadcastReceiverRegister = false;
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver together with the activity.
		unregisterReceiver();
	}

	/**
	 * ライフサイクル
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dLog("ON ACTIVITY REQUEST " + requestCode + " : " + resultCode);
		switch (requestCode) {
		case INFO_REQUEST_CODE:
			// The terms count as accepted only when the result is not `HTTP_ERROR` and the
			// returned action is "term_of_use_agree". The answer is then saved in preferences and
			// the in-memory flag is restored.
			if (resultCode != HTTP_ERROR && data != null) {
				String action = data.getStringExtra("action");
				if (action != null && action.equals("term_of_use_agree")) {
					termAgree = true;
					PreferenceManager.getInstance().setTermAgree(true);
				}
			}
			break;
		// Back from the settings screen opened after a permanent denial at intro. The permission
		// is checked again directly, and the flow matches the granted branch in
		// `onRequestPermissionsResult`: external storage if the SD card is mounted, otherwise a
		// toast and the storage choice again.
		case REQUEST_PERMISSION_SETTING_FROMSTART:
				if (isStoragePermissionsExists()) {
					Log.d(TAG, "permission granted");
					FileUtil fileUtil = new FileUtil(getApplicationContext());
					if (fileUtil.isSDMounted()) {
						PreferenceManager.getInstance().setStorageExternal(true);
						showWallpaperSettingDialog();
					} else {
						showToast(getString(R.string.storage_external_needs_mount));
						showStorageSelectDialog();
					}
				} else {
					Log.d(TAG, "permission denied from settings for intro start");
					showStorageSelectDialog();
				}
			break;

		// Menu and list flows only continue when the permission is now granted; otherwise nothing
		// happens and the screen stays where it was.
		case REQUEST_PERMISSION_SETTING_FROMMENU:
			if (isStoragePermissionsExists()) {
				EventManager.getInstance().dataCopyPermissionGranted();
			}
			break;

		case REQUEST_PERMISSION_SETTING_FROMLIST:
			if (isStoragePermissionsExists()) {
				EventManager.getInstance().heritageListDownloadPermissionGranted();
			}
			break;

			default:
			break;
	}
	}

	private void initialize() {
		// The accelerometer is off because the clock does not read it; the wakelock keeps the
		// screen on while the game runs.
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useAccelerometer = false;
		cfg.useWakelock = true;
		// The status bar stays hidden by FLAG_FULLSCREEN (set in onCreate and again by initialize()).
		cfg.stencil = 8;
		// Starts the libGDX game with this configuration and sets its view as the activity
		// content.
		initialize(new MainGame(), cfg);
		getWindow().getDecorView().setSystemUiVisibility(0);
		// Gives game code a reference to this activity, so it can call the public dialog, toast,
		// service and permission methods.
		ResourceManager.getInstance().setMainActivity(this);
		registerReceiver();

	}

	/**
	 * Decision tree, for example: terms agreed and first boot with `isV1NotBoot()` true shows the
	 * Wi-Fi dialog. First boot with it false first offers to delete version 1 assets, then the
	 * Wi-Fi dialog. A later boot goes straight to the intro. Without stored agreement, the first
	 * call opens the terms web view; a second call shows the failure message and finishes.
	 */
	public void initializeEnd() {
		Log.d(TAG, "initializeEnd() called");
		PreferenceManager pm = PreferenceManager.getInstance();
		pm.getContext();
		if (pm.isTermAgree()) {
			if (pm.isFirstBoot()) {
				if (pm.isV1NotBoot()) {
					showRecommendWiFiDialog();
				} else {
					showDeleteV1AssetsDialog();
				}
			} else {
				startIntroFlow();
			}
		} else {
			if (termAgree) {
				termAgree = false;
				startInfoWebView(ResourceManager.URL_TERM_OF_USE_AGREE);
			} else {
				showHTTPFailMessage(getString(R.string.information), new CallBack() {
					@Override
					public void callback() {
						// `finish()` is queued on the game loop through `Gdx.app.postRunnable`
						// after the toast has been shown on the UI thread.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() { finish(); }
						});
					}
				});
			}
		}
		// Set on every branch, so later resumes rerun this decision.
		initilized = true;
	}

	private void startIntroFlow() {
		if (!introStated) {
			Log.d(TAG, "intro started");
			EventManager.getInstance().startIntroFlow();
			introStated = true;
		}
	}

	/**
	 * Decide continues to the storage choice; cancel closes the activity, so setup cannot be
	 * skipped.
	 */
	private void showRecommendWiFiDialog() {
		Log.d(TAG, "showRecommendWiFiDialog()");
		showDialog(getString(R.string.setting), getString(R.string.recommendWifi),
				new CallBack() {
					@Override
					public void callback() {
						showStorageSelectDialog();
					}
				},
				new CallBack() {
					@Override
					public void callback() {
						finish();
					}
				},
				R.string.decide,
				R.string.cancel
		);
	}

	private void showDeleteV1AssetsDialog() {
		FileUtil fileUtil = new FileUtil(getApplicationContext());
		showDialog(getString(R.string.setting), getString(R.string.versionup_delete_caution),
				new CallBack() {
					@Override
					public void callback() {
						String[] files = new String[0];
						// The deletion targets the storage where version 1 kept its data, then the
						// first-boot chain continues with the Wi-Fi dialog.
						fileUtil.deleteFiles(files, PreferenceManager.getInstance().isV1StorageExternal());
						showRecommendWiFiDialog();
					}
				},
				new CallBack() {
					@Override
					public void callback() {
						finish();
					}
				},
				R.string.decide,
				R.string.cancel
		);
	}

	/**
	 * The positive button chooses internal storage and the negative button chooses external.
	 * Choosing external with the SD card not mounted shows a toast and opens this dialog again,
	 * until a usable choice is made.
	 */
	private void showStorageSelectDialog() {
		PreferenceManager pm = PreferenceManager.getInstance();
		showDialog(getString(R.string.select_storage), getString(R.string.select_storage_description)
				, new CallBack() {
					@Override
					public void callback() {
						pm.setStorageExternal(false);
						showWallpaperSettingDialog();
					}
				},
				new CallBack() {
					@Override
					public void callback() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
								!isStoragePermissionsExists()) {
							// The answer comes back in `onRequestPermissionsResult` under
							// `REQUEST_WRITE_PERMISSION_ON_APPSTART`, which continues this same
							// flow.
							requestRuntimePermission(ResourceManager.REQUEST_WRITE_PERMISSION_ON_APPSTART);

						} else {
							FileUtil fileUtil = new FileUtil(getApplicationContext());
							if (fileUtil.isSDMounted()) {
								Log.d(TAG, "clicked external");
								pm.setStorageExternal(true);
								showWallpaperSettingDialog();
							}else{
								Log.d(TAG, "clicked external not mounted");
								showToast(getString(R.string.storage_external_needs_mount));
								showStorageSelectDialog();
							}
						}
					}
				},
				R.string.storage_internal,
				R.string.storage_external
		);
	}

	/**
	 * Both buttons send the same analytics screen view plus an "ON" or "OFF" UX event, store the
	 * wallpaper-change choice, and clear the first-boot flag before starting the intro. Later
	 * launches therefore skip this dialog chain.
	 */
	private void showWallpaperSettingDialog() {
		Log.d(TAG, "showWallpaperSettingDialog Called");
		final PreferenceManager pm = PreferenceManager.getInstance();
		showDialog(getString(R.string.setting), getString(R.string.first_boot_wallpaper_setup),
				new CallBack() {
					@Override
					public void callback() {
                        Log.d("MainActivity","mTracker instance"+ String.valueOf(mTracker));
                        mTracker.setScreenName("first boot dialog");
						mTracker.send(new HitBuilders.ScreenViewBuilder().build());
						// Build and send an Event.
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("UX")
								.setAction("switch wallpaper ON")
								.setLabel("")
								.build());
						pm.setWallpaperChange(true);
						pm.setFirstBoot(false);
						startIntroFlow();
						Log.d(TAG, "clicked on wallper change");
					}
				},
				new CallBack() {
					@Override
					public void callback() {
						Log.d(TAG, "clicked on wallper later");
						mTracker.setScreenName("first boot dialog");
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
						// Build and send an Event.
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("UX")
								.setAction("switch wallpaper OFF")
								.setLabel("")
								.build());
						pm.setWallpaperChange(false);
						pm.setFirstBoot(false);
						startIntroFlow();
					}
				},
				R.string.on,
				R.string.setting_later
				);
	}

	private void setAMPM() {
		// `TIME_12_24` is null when the user never chose a format, which is treated as 24-hour;
		// otherwise only "24" means 24-hour. The locale's time pattern and this flag are stored in
		// `CalendarUtil` for clock formatting.
		String str12_24 = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getTimeFormat(getApplicationContext());
		String dateFormat = sdf.toPattern();
		boolean is24Hour = str12_24 == null ? true : str12_24.equals("24");
		CalendarUtil.setDateTimeFormat(dateFormat);
		CalendarUtil.is24Hour = is24Hour;
	}

	public void startInfoWebView(final String uri) {
		Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
		intent.putExtra("uri", uri);
		// The web view's answer returns in `onActivityResult` under `INFO_REQUEST_CODE`.
		startActivityForResult(intent, INFO_REQUEST_CODE);
	}

	public void startBrowserView(final String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW ,Uri.parse(url));
		// `EXTRA_APPLICATION_ID` lets the browser reuse the same window for repeated links from
		// this app.
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
		startActivity(intent);
	}

	/**
	 * Tells the scheduler service it was started by the activity and passes the screen size
	 * string. From Android 8 the work is queued with `enqueueWork` instead of `startService`.
	 */
	public void startWallpaperChangeService() {
		Intent serviceIntent = new Intent(getApplicationContext(), WallpaperChangeSchedulerService.class);
		serviceIntent.putExtra("from_activity", true);
		serviceIntent.putExtra("screen_size", getScreenSize());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			WallpaperChangeSchedulerService.enqueueWork(getContext(), serviceIntent);
		} else {
			startService(serviceIntent);
		}
	}

	/**
	 * The heritage id is sent with the same extra key that the receiver reads from the downloaded
	 * broadcast.
	 */
	public void startHeritageDownloadService(String heritageId, String heritageFileId) {
		Intent serviceIntent = new Intent(getApplicationContext(), HeritageDownloadService.class);
		serviceIntent.putExtra(INTENT_EXTRA_HERITAGE, heritageId);
		serviceIntent.putExtra(INTENT_EXTRA_HERITAGE_FILE, heritageFileId);
		startService(serviceIntent);
	}

	/**
	 * Runs on the UI thread so game code can call it. The message is also copied to the clipboard
	 * as plain text before the share chooser opens.
	 */
	public void startShareIntent(final String shareMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name_long));
				intent.putExtra(Intent.EXTRA_TEXT, shareMessage);

				ClipData.Item item = new ClipData.Item(shareMessage);
				String[] mimeType = { ClipDescription.MIMETYPE_TEXT_PLAIN };
				ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
				clipboardManager.setPrimaryClip(cd);

				startActivity(Intent.createChooser(intent, getString(R.string.share)));
			}
		});
	}

	/**
	 * Mounting needs no action; only unmounting is reported.
	 */
	public void mediaMounted() {
	}

	public void mediaUnMounted() {
		// The toast appears only when the user chose external storage, because only then does the
		// app lose its data.
		if (PreferenceManager.getInstance().isStorageExternal()) {
			showToast(getString(R.string.storage_external_unmounted));
		}
	}

	public void viberate() {
		viberate(VIBERATE_ONE_SHOT_TIME);
	}

	/**
	 * `time` is in milliseconds; the default is `VIBERATE_ONE_SHOT_TIME`.
	 */
	public void viberate(int time) {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(time);
	}

	/**
	 * `EventManager` is notified only when the id still resolves to a heritage. On failure, the
	 * toast depends on `isSupport()`: a download-failed message while support is on, otherwise the
	 * support-ended message.
	 */
	public void heritageDownloaded(String heritageId, boolean result) {
		if (result) {
			showToast(getString(R.string.download_done));
			Heritage updatedHeritage = Heritage.getHeritageById(heritageId);
			if (updatedHeritage != null) {
				EventManager.getInstance().heritageDownloaded(updatedHeritage);
			}
		} else {
			Heritage updatedHeritage = Heritage.getHeritageById(heritageId);
			if (updatedHeritage != null) {
				EventManager.getInstance().heritageDownloadFail(updatedHeritage);
			}
			if (PreferenceManager.getInstance().isSupport()) {
				showToast(getString(R.string.heritage_download_fail));
			} else {
				showToast(getString(R.string.support_end));
			}
		}
	}

	/**
	 * Shorthand for a Yes/No dialog where No only closes the dialog.
	 */
	public void showDialog(final String title, final String message, final CallBack okCallBack) {
		showDialog(title, message, okCallBack, null, R.string.yes, R.string.no);
	}

	/**
	 * Can be called from any thread because the dialog is built on the UI thread. The dialog is
	 * not cancelable, so only its two buttons close it, and null callbacks are skipped. From
	 * Android 5 the custom alert theme is applied.
	 */
	public void showDialog(final String title, final String message, final CallBack okCallBack,
			final CallBack ngCallBack, final int positiveStrRes, final int negativeStrRes) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
				} else {
					builder = new AlertDialog.Builder(MainActivity.this);
				}
				builder.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(positiveStrRes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (okCallBack != null) {
							okCallBack.callback();
						}
					}
				})
				.setNegativeButton(getString(negativeStrRes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (ngCallBack != null) {
							ngCallBack.callback();
						}
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}

	/**
	 * Single-button variant that takes a `CharSequence`, so styled spans such as `alert_msg` keep
	 * their formatting.
	 */
	public void showPermissionAlertDialog(final String title, final CharSequence message, final CallBack okCallBack, final int positiveStrRes) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
				} else {
					builder = new AlertDialog.Builder(MainActivity.this);
				}
				builder.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(getString(positiveStrRes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (okCallBack != null) {
									okCallBack.callback();
								}
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}

    /**
     * Defaults to a dialog that has a Cancel button.
     */
    public ProgressDialog progressDialog(final String title, final String message, final CallBack cancelCallBack) {
        return progressDialog(title, message, cancelCallBack, true);
    }

	/**
	 * Returns the dialog without showing it; the caller calls `show()`. In the cancelable case the
	 * Cancel button calls `d.cancel()`, which fires the `OnCancelListener` and runs
	 * `cancelCallBack`. In the other case, back and search keys are consumed so the dialog stays
	 * up.
	 */
	public ProgressDialog progressDialog(final String title, final String message, final CallBack cancelCallBack, final boolean cancelable)
	{
		final CallBack cancelCB = cancelCallBack;
		ProgressDialog dialog = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			dialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
		} else {
			dialog = new ProgressDialog(this);
		}
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(cancelable);
		if (cancelable) {
			dialog.setCancelable(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (cancelCB != null) {
						cancelCB.callback();
					}
				}
			});
			dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					d.cancel();
				}
			});
		} else {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode) {
						return true;
					}
					return false;
				}
			});
		}
		return dialog;
	}

	/**
	 * A null target skips the toast, but the callback still runs afterwards on the UI thread. The
	 * target fills the placeholder in the `http_load_fail` string.
	 */
	public void showHTTPFailMessage(final String target, final CallBack callback) {
		dLog("#showHTTPFailMessage with target " + target);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					showToast(String.format(getString(R.string.http_load_fail), target));
				}
				if (callback != null) {
					callback.callback();
				}
			}
		});
	}

	public void showHTTPFailMessage(final String target) {
		dLog("#showHTTPFailMessagel " + target);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					showToast(String.format(getString(R.string.http_load_fail), target));
				}
			}
		});
	}

	public void showToastOnUIThread(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(message);
			}
		});
	}

	/**
	 * Static, so each new short toast cancels the one before it instead of queueing behind it.
	 */
	private static Toast sToast = null;
	public void showToast(String message) {
		if (sToast != null) {
			sToast.cancel();
			sToast = null;
		}
		Toast toast = Toast.makeText(MainActivity.this, message,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		sToast = toast;
	}

	/**
	 * Long toasts are not tracked in `sToast`, so `showToast` does not cancel them.
	 */
	public void showLongToast(String message) {
		Toast toast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Makes overlapping copy tasks run their background work one after another.
	 */
	private Object asyncCopylock = new Object();
	/**
	 * Start time of the most recent `asyncDataCopy`; only the task with the same stamp reports its
	 * result.
	 */
	private long asyncDataCopyStartTime = System.currentTimeMillis();

	/**
	 * `isExternal` describes the current storage: true copies data to internal storage, false
	 * copies it to external storage, behind a progress dialog whose cancel removes partial copies.
	 */
	class AsyncDataCopyTask extends AsyncTask<String, Boolean, Boolean>
	implements DialogInterface.OnCancelListener {

		private ProgressDialog dialog = null;
		private Context con = null;
		private DataInitializer dataInitializer = null;
		private boolean isExternal = false;
		private CallBackWithBoolean dataCopyCB = null;
		/**
		 * Ids of the current heritage file and its music, kept out of the internal cleanup.
		 */
		private String currentHeritageFileId = "";
		private String bgmFileId = "";
		private long startTime = 0;
		private boolean isBackgroundEnd = false;

		public AsyncDataCopyTask(Context con, CallBackWithBoolean dataCopyCB, boolean isExternal,
				String currentHeritageFileId, String bgmFileId, long startTime) {
			this.con = con;
			this.dataCopyCB = dataCopyCB;
			dataInitializer = new DataInitializer(con);
			this.isExternal = isExternal;
			this.bgmFileId = bgmFileId;
			this.currentHeritageFileId = currentHeritageFileId;
			this.startTime = startTime;
		}

		@Override
		protected void onPreExecute() {
			// The dialog's Cancel button runs this task's own `cancel()`, which cleans up through
			// `onCancelled`.
			dialog = progressDialog(getString(R.string.data_transfer), getString(R.string.copying),
					new CallBack() {
						@Override
						public void callback() {
							AsyncDataCopyTask.this.cancel();
						}
					});
			dialog.show();
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected Boolean doInBackground(String... url) {
			synchronized (asyncCopylock) {
				boolean rtn;
				dLog("ASYNC DATA COPY START");
				if (isExternal) {
					//   copy data to internal
					rtn = dataInitializer.copyDataToInternal();
				} else {
					//   copy data to external
					rtn = dataInitializer.copyDataToExternal();
				}
				// Set only for a copy that was not cancelled. From this point, onCancelled skips
				// deleting files and dismissing the dialog, and the result is left to onPostExecute.
				// A cancelled copy ends in onCancelled, which deletes what was copied after the cancel.
				if (isCancelled()) {
					rtn = false;
				} else {
					isBackgroundEnd = true;
				}
				// The wallpaper service is started again when the activity is paused at the end of
				// the copy.
				if (isPause) {
					startWallpaperChangeService();
				}
				return rtn;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only the most recently started copy reports its result
			if (asyncDataCopyStartTime == startTime) {
				dLog(" DO POST EXECUTE ");
				if (isCancelled()) {
					onCancelled();
				} else {
					// After a successful copy the old location is cleaned up. Coming from external
					// storage, external files other than the index zip are removed. Coming from
					// internal storage, internal files are removed except the index zip, the
					// current heritage file and its music.
					if (result) {
						String[] exceptFileId = { currentHeritageFileId, bgmFileId };
						if (isExternal) {
							dataInitializer.deleteFilesExceptIndexZipInExternal(new String[0]);
						} else {
							dataInitializer.deleteFilesExceptIndexZipInInternal(exceptFileId);
						}
					}
					// The caller's callback runs after cleanup, then the dialog closes.
					dataCopyCB.callback(result);
					dataInitializer.debugDir();
					dialog.dismiss();
				}
			}
		}

		/**
		 * Called from the dialog's cancel callback; it goes straight to the cleanup in
		 * `onCancelled`.
		 */
		public void cancel() {
			this.onCancelled();
		}

		@Override
		protected void onCancelled() {
			// Acts only while the background copy is unfinished. It deletes the files written to
			// the destination, closes the dialog, and interrupts the background work through
			// `cancel(true)`.
			if (!isBackgroundEnd) {
				String[] exceptFileId = { currentHeritageFileId, bgmFileId };
				if (isExternal) {
					dataInitializer.deleteFilesExceptIndexZipInInternal(exceptFileId);
				} else {
					dataInitializer.deleteFilesExceptIndexZipInExternal(new String[0]);
				}
				dialog.dismiss();
				this.cancel(true);
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			this.onCancelled();
		}

	}

	/**
	 * `currentHeritage` must have a downloaded file and music, because their ids are read here.
	 * The new start stamp makes any older running task skip its result.
	 */
	public void asyncDataCopy(boolean isExternal, CallBackWithBoolean dataCopyCB, Heritage currentHeritage) {
		long startTime = System.currentTimeMillis();
		asyncDataCopyStartTime = startTime;
		new AsyncDataCopyTask(this, dataCopyCB, isExternal, currentHeritage.getDownloadedFile().getId(),
				currentHeritage.getBgm().getId(), startTime).execute("");
	}

    /**
     * Remembered so the retry after a rationale dialog asks again under the same request code.
     */
    private int mRuntimePermRequestCode = 0;
	public void requestRuntimePermission(int reqestcode) {
		Log.d(TAG, "run time permission requested" + reqestcode);
		mRuntimePermRequestCode = reqestcode;
		// From here on, `onResume` no longer reruns `initializeEnd`, and the permission callbacks
		// drive the flow.
		isRuntimePermDailogNotShown = true;
		ActivityCompat.requestPermissions(
	        	MainActivity.this,
	            PERMISSIONS_WRITE,
	            mRuntimePermRequestCode);
    }

	public boolean isStoragePermissionsExists() {
    	boolean result = true;
		if (ActivityCompat.checkSelfPermission(MainActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			result = false;
		}
		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode){
			case ResourceManager.REQUEST_WRITE_PERMISSION_ON_APPSTART:
				Log.d(TAG, "Write perm on app start");

				if(grantResults.length > 0
						&& grantResults[0]
						== PackageManager.PERMISSION_GRANTED) {
					FileUtil fileUtil = new FileUtil(getApplicationContext());
					if (fileUtil.isSDMounted()) {
						PreferenceManager.getInstance().setStorageExternal(true);
						showWallpaperSettingDialog();
					} else {
						showToast(getString(R.string.storage_external_needs_mount));
						showStorageSelectDialog();
					}
				}else {
					permissionRequestDenied("intro_screen");
				}
				break;

			case ResourceManager.REQUEST_WRITE_PERMISSION_FROM_MENU:
                Log.d(TAG, "Write perm from menu");
				if(grantResults.length > 0
						&& grantResults[0]
						== PackageManager.PERMISSION_GRANTED){
					EventManager.getInstance().dataCopyPermissionGranted();
				}else {
					permissionRequestDenied("menu_screen");
				}

				break;

			case ResourceManager.REQUEST_WRITE_PERMISSION_FROM_LIST:
				Log.d(TAG, "Write perm from list");
				if(grantResults.length > 0
						&& grantResults[0]
						== PackageManager.PERMISSION_GRANTED){
					Log.d(TAG, "Permission granted");
					EventManager.getInstance().heritageListDownloadPermissionGranted();
				}else {
					Log.d(TAG, "Permission denied");
					permissionRequestDenied("list_screen");
				}
				break;

			default:
				break;

		}
	}

	/**
	 * Applies only from Android 6. If a rationale may be shown, the user denied without blocking
	 * further prompts, so a dialog asks again. Otherwise the prompt is blocked, and the dialog
	 * opens the app settings screen with the request code for `screen_name`. The return is handled
	 * in `onActivityResult`.
	 */
	private void permissionRequestDenied(final String screen_name) {
		Log.d(TAG,"<<<perm denied>>> " + screen_name);
        String messege = "To download heritage images, allow Alpha Clock to access your device files";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean UserNotClickedDenyCheckbox = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			Log.d(TAG, "<<UserNotClickedDenyCheckbox>> " + UserNotClickedDenyCheckbox);
			if(UserNotClickedDenyCheckbox) {
				showPermissionAlertDialog("", messege, new CallBack() {
					@Override
					public void callback() {
						requestRuntimePermission(mRuntimePermRequestCode);
					}
				}, R.string.yes);

			} else  {
				alert_msg = new SpannableStringBuilder();
				alert_msg.append("To download heritage images, allow Alpha Clock to access your device files. ");
				// The span starts after the first sentence, so only the settings instruction is
				// opaque black and bold.
				int start = alert_msg.length();
				alert_msg.append("Go to Permissions -> Enable Storage");
				alert_msg.setSpan(new ForegroundColorSpan(0xff000000), start,
						alert_msg.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				alert_msg.setSpan(new StyleSpan(Typeface.BOLD), start, alert_msg.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				showPermissionAlertDialog("", alert_msg, new CallBack() {
					@Override
					public void callback() {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						Log.d(TAG, "Screen_name" + screen_name);
						if(screen_name.equalsIgnoreCase("intro_screen")) {
							startActivityForResult(intent, REQUEST_PERMISSION_SETTING_FROMSTART);
						} else if(screen_name.equalsIgnoreCase("menu_screen")) {
							startActivityForResult(intent, REQUEST_PERMISSION_SETTING_FROMMENU);
						} else if(screen_name.equalsIgnoreCase("list_screen")) {
							startActivityForResult(intent, REQUEST_PERMISSION_SETTING_FROMLIST);
						}
					}
				}, R.string.yes);
			}
		}
	}

	/**
	 * Builds a plain string with no separator between the parts; for a 1080×1920 screen it returns
	 * "height: 1920width: 1080". It is passed to the wallpaper service as the "screen_size" extra.
	 */
	public String getScreenSize(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		String screenSize = "height: "+height+"width: "+width;
		return screenSize;
	}
}
