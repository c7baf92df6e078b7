/*
 * Runs a photo slideshow screensaver on a libGDX stage. It shows the photos of downloaded heritage
 * entries with tweened fades, title and device captions, optional background music, an optional
 * clock and an optional off timer. init reads preferences and queues every texture in the
 * AssetManager, and endAssetLoading must run once those assets have loaded. endAssetLoading builds
 * the actors and starts a chain of tween callbacks in which each fade's end starts the next fade.
 * heritageFadeInEnd decodes the next photo on the executor thread and posts the texture swap back
 * to the render thread, so that the chain continues. resize recomputes the scale fields and the
 * crop of each photo, and the other methods read them.
 */
package com.draratro.aclock.control;

import android.annotation.TargetApi;
import android.provider.Settings;
import android.text.format.DateFormat;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.draratro.aclock.ClockDaydream;
import com.draratro.aclock.R;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.HeritageFile;
import com.draratro.aclock.db.HeritageOperator;
import com.draratro.aclock.media.MusicPlayer;
import com.draratro.aclock.ui.DaydreamDeviceInfo;
import com.draratro.aclock.ui.DaydreamDevicesInfo;
import com.draratro.aclock.ui.DaydreamHeritageInfo;
import com.draratro.aclock.ui.TimeShiftClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.android.util.CalendarUtil;
import jp.zalleza.android.util.CallBackWithBoolean;
import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.DisplayInfo;
import jp.zalleza.android.util.FileUtil;
import jp.zalleza.gdx.TextureUtils;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.assets.TextTextureLoader;
import jp.zalleza.gdx.assets.TextureExLoader;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextTexture;
import jp.zalleza.gdx.scene2d.TextureEx;

/**
 * Has two paths: the slideshow, when a current heritage is found in preferences, or a single
 * centred "needs download" text actor otherwise. The slideshow fields are only filled on the first
 * path.
 */
public class DaydreamController {
    private static DaydreamController instance;

    /**
     * Keys under which init registers assets with the AssetManager; endAssetLoading and
     * DaydreamDevicesInfo look the same assets up again by these keys, so both sides must use the
     * same string.
     */
    public static final String IMAGE_FULL_SCREEN_1 = "image_full_screen_1";
    public static final String IMAGE_FULL_SCREEN_2 = "image_full_screen_2";
    public static final String HERITAGE_TITLE = "daydream_heritage_title";
    public static final String COUNTRY_NAME = "daydream_country_title";
    public static final String DEVICE_IMAGE_CAMERA = "device_image_camera";
    public static final String DEVICE_NAME_CAMERA = "device_name_camera";
    public static final String DEVICE_IMAGE_LENSES = "device_image_lenses";
    public static final String DEVICE_NAME_LENSES = "device_name_lenses";
    public static final String DEVICES_TITLE = "devices_title";
    /**
     * Used both as the AssetManager key and as the internal file path that the registered
     * TextureEx loader resolves.
     */
    public static final String FILE_DEVICE_PLUS = "image/daydream_plus.png";
    /**
     * Passed as the zip file id for the camera and lens images, in the same slot that carries the
     * heritage's downloaded file id for photos.
     */
    public static final String FILE_INDEX = "v2_index.zip";

    public static final String DAYDREAM_CLOCK_TIME_0 = "daydream_clock_time_0";
    public static final String DAYDREAM_CLOCK_TIME_1 = "daydream_clock_time_1";
    public static final String DAYDREAM_CLOCK_TIME_2 = "daydream_clock_time_2";
    public static final String DAYDREAM_CLOCK_TIME_3 = "daydream_clock_time_3";
    public static final String DAYDREAM_CLOCK_TIME_4 = "daydream_clock_time_4";
    public static final String DAYDREAM_CLOCK_TIME_5 = "daydream_clock_time_5";
    public static final String DAYDREAM_CLOCK_TIME_7 = "daydream_clock_time_7";
    public static final String DAYDREAM_CLOCK_TIME_8 = "daydream_clock_time_8";
    public static final String DAYDREAM_CLOCK_TIME_9 = "daydream_clock_time_9";
    public static final String DAYDREAM_CLOCK_TIME_COLON = "daydream_clock_time_COLON";
    public static final String DAYDREAM_CLOCK_AM = "daydream_clock_am";
    public static final String DAYDREAM_CLOCK_PM = "daydream_clock_pm";

    /**
     * Reference layout size. resize divides the screen size by these, so a 1080x1920 portrait
     * screen gives shortSideScale 1080/720 = 1.5.
     */
    public static final int  BASE_SCREEN_WIDTH  = 720;
    public static final int  BASE_SCREEN_HEIGHT = 1280;
    public static final int  MUSIC_FADEOUT_DURATION = 3000;

    /**
     * The two photo actors take turns: nextImage sits above currentImage and fades in over it.
     * After each fade the textures are swapped so that currentImage holds the visible picture and
     * nextImage receives the newly decoded one.
     */
    private ImageEx currentImage = null;
    private ImageEx nextImage = null;
    private DaydreamHeritageInfo daydreamHeritageInfo;
    private DaydreamDevicesInfo devicesInfo;
    private TextImageEx daydreamNeedsDownload;
    private TimeShiftClock timeShiftClock;

    /**
     * Every downloaded heritage, indexed by position; currentHeritageNum and the values in
     * heritageIndexNum are positions in this list.
     */
    private ArrayList<Heritage> downloadHeritage = null;
    /**
     * Pool of list positions not yet chosen as the next heritage. The current position is left
     * out, and each chosen or missing candidate is removed from the pool.
     */
    private ArrayList<Integer> heritageIndexNum = null;
    private Heritage selectHeritage = null;
    private Heritage currentHeritage = null;
    private int currentHeritageNum = 0;
    /**
     * Photo counter kept in 0..11 by getNextPhotoNum; reaching 11 is what triggers a heritage
     * change.
     */
    private int currentPhotoNum = 0;

    /**
     * is12Looped marks that the photo counter reached 11. changeHeritage marks that a music
     * fade-out is pending before a heritage change. currentImageFadeOut clears both flags, and
     * bgmEnd reads both.
     */
    private boolean is12Looped = false;
    private boolean changeHeritage = false;
    /**
     * Integer downsampling factor passed to every photo and clock texture load; init and
     * endAssetLoading clamp it to at least 1.
     */
    private int  sampleScale  = 1;
    /**
     * Horizontal crop position taken from the heritage's thumbnail X; resize multiplies it by the
     * texture width left over after the visible slice.
     */
    private float  xPercent   = 0.0f;
    /**
     * Wall-clock time in milliseconds at which the slideshow stops advancing; 0 means no off
     * timer. Every step of the fade chain checks it before starting the next fade.
     */
    private long offTime = 0;
    private Timer offTimer = null;
    private ExecutorService executorService;
    /**
     * Storage preference read in init; getExternalStorage also requires the SD card to be mounted
     * at call time.
     */
    private boolean usingSDCard = false;
    private long bgmEndTime = 0;
    private boolean musicPlay = false;

    private boolean hasHeritage = false;
    public static final float FADE_DURATION  = 5.0f; // in seconds
    public static final float INFO_FADE_DURATION  = 3.0f; // in seconds
    public static final float VIEW_DELAY_DURATION = 5.0f; // in seconds
    public static final TweenEquation FADE_EASE = null;

    private boolean displayClock = false;
    private AssetManager assetManager;
    private Stage stage;
    private FileUtil fileUtil;
    private ClockDaydream clockDaydream;

    /**
     * Screen geometry and scale factors, all written by resize; getShortSideScale returns 1.0
     * until the first resize.
     */
    private int screenHeight   = 0;
    private int screenWidth    = 0;
    private float aspectRatio    = 1.0f;
    private float shortSideScale = 1.0f;
    private float longSideScale  = 1.0f;
    private int shortSidePixel   = 0;
    private int longSidePixel    = 0;
    private float xScale         = 1.0f;
    private float yScale         = 1.0f;
    private float baseScale      = 1.0f;
    private float prevBaseScale  = 1.0f;

    /**
     * Only acts when music is enabled and the device is in silent mode, where music plays only
     * through a headset. Plugging one in starts the current heritage's track and unplugging stops
     * it.
     */
    private CallBackWithBoolean headSetPlugCallback = new CallBackWithBoolean() {
        @Override
        public void callback(boolean truth) {
            if (truth) {
                // イヤホンかヘッドホン挿したとき
                if (musicPlay && isSilentMode() && currentHeritage != null) {
                    startBGM(currentHeritage);
                }
            } else {
                // イヤホンかヘッドホン抜いたとき
                if (musicPlay && isSilentMode()) {
                    stopBGM();
                }
            }
        }
    };

    /**
     * Only stores collaborators; nothing is loaded or added to the stage until init runs.
     */
    public DaydreamController(AssetManager assetManager, Stage stage, ExecutorService executorService, ClockDaydream clockDaydream) {
        this.assetManager = assetManager;
        this.stage = stage;
        this.executorService = executorService;
        this.clockDaydream = clockDaydream;
    }

    /**
     * shutdown lets already submitted decode tasks finish but accepts no new ones. Cancelling
     * offTimer drops a scheduled off-timer task that has not yet run.
     */
    public void destroy() {
        currentImage = null;
        nextImage = null;
        daydreamHeritageInfo = null;
        executorService.shutdown();
        executorService = null;
        if (offTimer != null) {
            offTimer.cancel();
            offTimer = null;
        }
        stopBGM();
    }

    /**
     * Registers the custom loaders for TextTexture, TextImageEx and TextureEx, which every load
     * call of those types needs. init calls this first for that reason.
     */
    public void initAssetLoaders() {
        if (assetManager != null) {
            InternalFileHandleResolver resolver = new InternalFileHandleResolver();
            assetManager.setLoader(
                    TextTexture.class,
                    new TextTextureLoader(resolver));
            assetManager.setLoader(
                    TextImageEx.class,
                    new TextImageExLoader(resolver));
            assetManager.setLoader(
                    TextureEx.class,
                    new TextureExLoader(resolver));
        }
    }

    /**
     * Only queues loads; the AssetManager finishes them later. The music decision here uses the
     * same rule as the headset callback: in silent mode, play only if a headset is on.
     */
    public void init() {
        initAssetLoaders();
        setAMPM();
        is12Looped = false;
        changeHeritage = false;
        musicPlay = false;

        PreferenceManager pm = PreferenceManager.getInstance();
        usingSDCard = pm.isStorageExternal();
        musicPlay = pm.isPlayMusicOnDaydream();
        fileUtil = new FileUtil(ContextManager.getInstance().getContext());
        currentHeritage = HeritageOperator.getInstance().getHeritageById(pm.getCurrentHeritage());
        if (currentHeritage != null) {
            hasHeritage = true;
            xPercent = currentHeritage.getThumbnailX();
            selectHeritage = currentHeritage;

            // Builds the pool from every downloaded position except the current heritage. If the
            // current id matches no entry, currentHeritageNum stays 0 and every position enters
            // the pool.
            downloadHeritage = HeritageOperator.getInstance().getHeritagesDownloaed();
            heritageIndexNum = new ArrayList<Integer>();
            for (int i = 0; i < downloadHeritage.size(); i++) {
                if (downloadHeritage.get(i).getId().equals(currentHeritage.getId())) {
                    currentHeritageNum = i;
                } else {
                    heritageIndexNum.add(i);
                }
            }

            HeritageFile heritageFile = selectHeritage.getDownloadedFile();

            // 音楽再生
            if (musicPlay) {
                // Silent mode with no headset leaves music off until the headset callback sees a
                // plug event.
                if (isSilentMode()) {
                    if (isHeadSetOn()) {
                        startBGM(selectHeritage);
                    }
                } else {
                    startBGM(selectHeritage);
                }
            }

            // Integer division gives the downsampling factor. A 4096-pixel-wide texture on a
            // 1920-pixel long side gives 2, while 1600 on 1920 gives 0, which the next line raises
            // to 1.
            int screenLongSide = Math.max(
                    DisplayInfo.getInstance().heightPixels(),
                    DisplayInfo.getInstance().widthPixels());

            int tex_width = heritageFile.getTextureWidth();
            sampleScale = tex_width / screenLongSide;
            sampleScale = (sampleScale < 1) ? 1 : sampleScale;

            // The first two photos of the heritage go into the two full-screen slots, so its photo
            // array needs at least two entries.
            assetManager.load(IMAGE_FULL_SCREEN_1, TextureEx.class,
                    new TextureExLoader.TextureExParameter(
                            heritageFile.getId(),
                            selectHeritage.getHeritagePhotoArray().get(0).getId(),
                            false, sampleScale
                            ));
            assetManager.load(IMAGE_FULL_SCREEN_2, TextureEx.class,
                    new TextureExLoader.TextureExParameter(
                            heritageFile.getId(),
                            selectHeritage.getHeritagePhotoArray().get(1).getId(),
                            false, sampleScale
                    ));

            // カメラ、レンズ
            assetManager.load(DEVICE_IMAGE_CAMERA, TextureEx.class,
                    new TextureExLoader.TextureExParameter(
                            FILE_INDEX,
                            selectHeritage.getCameraData().getImagePath(),
                            false, 1));
            // Camera and lens names are built with the same text parameters and sized with the
            // short-side scale current at this moment.
            assetManager.load(DEVICE_NAME_CAMERA, TextImageEx.class,
                    DaydreamDeviceInfo.getLenseNameParameter(selectHeritage.getCameraData().getName(), getShortSideScale()));

            assetManager.load(DEVICE_IMAGE_LENSES, TextureEx.class,
                    new TextureExLoader.TextureExParameter(
                            FILE_INDEX,
                            selectHeritage.getLensData().getImagePath(),
                            false, 1));
            assetManager.load(DEVICE_NAME_LENSES, TextImageEx.class,
                    DaydreamDeviceInfo.getLenseNameParameter(selectHeritage.getLensData().getName(), getShortSideScale()));

            assetManager.load(DEVICES_TITLE, TextImageEx.class,
                    DaydreamDevicesInfo.getTitleParameter(ContextManager.getInstance().getContext().getResources().getString(R.string.captured_by), getShortSideScale()));

            assetManager.load(FILE_DEVICE_PLUS, TextureEx.class);

            // Title and country text use the localized strings; currentImageFadeOut later replaces
            // them with those of the next heritage.
            assetManager.load(HERITAGE_TITLE, TextImageEx.class,
                    DaydreamHeritageInfo.getDaydreamTitleParameter(selectHeritage.getName().localText(), getShortSideScale()));
            assetManager.load(COUNTRY_NAME,   TextImageEx.class,
                    DaydreamHeritageInfo.getCountryParameter(selectHeritage.getCountry().localText(), getShortSideScale()));

            displayClock = pm.isDisplayClockOnDaydream();
            // Clock textures are queued only when the clock is enabled, which is why
            // endAssetLoading builds the clock only under the same flag.
            if (displayClock) {
                assetManager.load("image/timeshift_top_arrow.png", TextureEx.class);
                assetManager.load("image/timeshift_bottom_arrow.png", TextureEx.class);
                assetManager.load("TimeShiftClock_String_0", TextTexture.class, TimeShiftClock.getTimeTexture("0", sampleScale));
                assetManager.load("TimeShiftClock_String_1", TextTexture.class, TimeShiftClock.getTimeTexture("1", sampleScale));
                assetManager.load("TimeShiftClock_String_2", TextTexture.class, TimeShiftClock.getTimeTexture("2", sampleScale));
                assetManager.load("TimeShiftClock_String_3", TextTexture.class, TimeShiftClock.getTimeTexture("3", sampleScale));
                assetManager.load("TimeShiftClock_String_4", TextTexture.class, TimeShiftClock.getTimeTexture("4", sampleScale));
                assetManager.load("TimeShiftClock_String_5", TextTexture.class, TimeShiftClock.getTimeTexture("5", sampleScale));
                assetManager.load("TimeShiftClock_String_6", TextTexture.class, TimeShiftClock.getTimeTexture("6", sampleScale));
                assetManager.load("TimeShiftClock_String_7", TextTexture.class, TimeShiftClock.getTimeTexture("7", sampleScale));
                assetManager.load("TimeShiftClock_String_8", TextTexture.class, TimeShiftClock.getTimeTexture("8", sampleScale));
                assetManager.load("TimeShiftClock_String_9", TextTexture.class, TimeShiftClock.getTimeTexture("9", sampleScale));
                assetManager.load("TimeShiftClock_String_colon", TextTexture.class, TimeShiftClock.getTimeTexture(":", sampleScale));
                assetManager.load("TimeShiftClock_String_AM", TextTexture.class, TimeShiftClock.getAMPMTexture("AM", sampleScale));
                assetManager.load("TimeShiftClock_String_PM", TextTexture.class, TimeShiftClock.getAMPMTexture("PM", sampleScale));
            }

            // A setting of 30 minutes gives 1,800,000 ms. The timer fades out the music and clears
            // the game, and offTime stops the fade chain from starting new steps.
            int offtimerMinutes = pm.getOffTimerOnDaydream();
            if (offtimerMinutes > 0) {
                long offtimerMillis = TimeUnit.MINUTES.toMillis(offtimerMinutes);
                setOffTimer(offtimerMillis);
                offTime = System.currentTimeMillis() + offtimerMillis;
            }
        } else {
            // Text size and box are scaled by the short-side scale current at this moment, which
            // is 1.0 if resize has not yet run.
            daydreamNeedsDownload = new TextImageEx(
                    -1,
                    37.0f * getShortSideScale(),
                    1.0f,
                    39.0f * getShortSideScale(),
                    ResourceManager.getInstance().getTypefaceSSTLight(),
                    600.0f * getShortSideScale(), 140.0f * getShortSideScale(),
                    true,
                    Align.CENTER,
                    Valign.TOP,
                    ContextManager.getInstance().getContext().getString(R.string.daydream_needs_heritage_download),
                    true);
            // Centres the message using the last size resize stored.
            resize(screenWidth, screenHeight);
            stage.addActor(daydreamNeedsDownload);
        }
    }

    /**
     * The first resize sets the scale fields before DaydreamDevicesInfo reads getShortSideScale.
     * The second resize, after the actors exist, sizes and centres them.
     */
    public void endAssetLoading() {
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // Both photos start fully transparent, so only the captions show at first.
        currentImage = new ImageEx(assetManager.get(IMAGE_FULL_SCREEN_1, TextureEx.class));
        nextImage = new ImageEx(assetManager.get(IMAGE_FULL_SCREEN_2, TextureEx.class));
        currentImage.setOpacity(0.0f);
        nextImage.setOpacity(0.0f);

        daydreamHeritageInfo = new DaydreamHeritageInfo(
                assetManager.get(HERITAGE_TITLE, TextImageEx.class),
                assetManager.get(COUNTRY_NAME, TextImageEx.class));
        daydreamHeritageInfo.setOpacity(0.0f);

        devicesInfo = new DaydreamDevicesInfo(assetManager, getShortSideScale());
        devicesInfo.setOpacity(0.0f);

        // Stage draw order follows add order: captions at the bottom, then currentImage, then
        // nextImage, then the clock. A fully opaque photo therefore hides the captions.
        stage.addActor(daydreamHeritageInfo);
        stage.addActor(devicesInfo);
        stage.addActor(currentImage);
        stage.addActor(nextImage);
        if (displayClock) {
            // texture sample scale
            HeritageFile heritageFile = selectHeritage.getDownloadedFile();
            int screenLongSide = Math.max(
                    DisplayInfo.getInstance().heightPixels(),
                    DisplayInfo.getInstance().widthPixels());
            int tex_width = heritageFile.getTextureWidth();
            sampleScale = tex_width / screenLongSide;
            sampleScale = (sampleScale < 1) ? 1 : sampleScale;

            timeShiftClock = new TimeShiftClock(assetManager, false, sampleScale, false);
            timeShiftClock.setOpacity(0.0f);
            stage.addActor(timeShiftClock);
            timeTick();
        }
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Starts the opening sequence. The title fades in, then initTitleFadeInEnd continues the
        // chain.
        daydreamHeritageInfo.startFadeIn(INFO_FADE_DURATION, new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                initTitleFadeInEnd();
            }
        }, FADE_EASE, 0.0f);
    }

    /**
     * Fades the title out with VIEW_DELAY_DURATION passed as the delay. When the fade-out ends,
     * the device caption fades in, and its end calls initDeviceFadeInEnd.
     */
    public void initTitleFadeInEnd() {
        daydreamHeritageInfo.startFadeOut(INFO_FADE_DURATION, new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                devicesInfo.startFadeIn(INFO_FADE_DURATION, new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        initDeviceFadeInEnd();
                    }
                }, FADE_EASE, 0.0f);
            }
        }, FADE_EASE, VIEW_DELAY_DURATION);
    }

    /**
     * The device caption fade-out and the first photo fade-in start together with the same delay,
     * so the photo, which is drawn above the caption, covers it as it fades. When the first photo
     * is in, the clock and the second photo fade in, and the second photo's end enters the
     * repeating loop in heritageFadeInEnd.
     */
    public void initDeviceFadeInEnd() {
        devicesInfo.startFadeOut(FADE_DURATION, null, FADE_EASE, VIEW_DELAY_DURATION);
        currentImage.startFadeIn(FADE_DURATION, new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                if (displayClock) timeShiftClock.startFadeIn(FADE_DURATION, null, FADE_EASE, 0.0f);
                nextImage.startFadeIn(FADE_DURATION, new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        heritageFadeInEnd();
                    }
                }, FADE_EASE, VIEW_DELAY_DURATION);
            }
        }, null, VIEW_DELAY_DURATION);
    }

    /**
     * Entered each time nextImage has fully faded in. Once offTime has passed it does nothing, so
     * the chain stops on the picture now showing.
     */
    public void heritageFadeInEnd() {
        if (offTime == 0 || System.currentTimeMillis() < offTime) {
            // Advances the counter; when it returns 11 the twelfth photo is showing, and this call
            // takes the heritage-change branch.
            currentPhotoNum = getNextPhotoNum();
            if (currentPhotoNum >= 11)
                is12Looped = true;

            int heritagesSize = downloadHeritage.size();
            int tempRandomIndexNum = 0;
            // After the twelfth photo, move to a random other heritage whose data file exists on
            // the chosen storage. The pool is refilled with every index except the current one
            // once it is used up. A candidate whose file is missing leaves the pool at once; if
            // none is left after one refill, the current heritage keeps cycling.
            boolean fileSearching = is12Looped && heritagesSize > 1;
            if (fileSearching) {
                boolean refilled = false;
                while (fileSearching && !(refilled && heritageIndexNum.size() == 0)) {
                    if (heritageIndexNum.size() == 0) {
                        refilled = true;
                        for (int i = 0; i < downloadHeritage.size(); i++) {
                            if (i == currentHeritageNum) {
                                continue;
                            }
                            heritageIndexNum.add(i);
                        }
                    }

                    // Picks a uniform position in 0..size-1 of the pool; size 3 and Math.random()
                    // 0.7 give index 2.
                    tempRandomIndexNum = (int)(heritageIndexNum.size() * Math.random());
                    Heritage tmpHeritage = downloadHeritage.get(heritageIndexNum.get(tempRandomIndexNum));
                    if (fileUtil.isDataExists(tmpHeritage.getDownloadedFile().getId(), usingSDCard)) {
                        fileSearching = false;
                    } else {
                        heritageIndexNum.remove(tempRandomIndexNum);
                    }
                }
            }
            if (is12Looped && heritagesSize > 1 && !fileSearching) {

                // The candidate index is captured for the task; removing it there means each
                // heritage is picked at most once per filling of the pool.
                final int randomIndexNum = tempRandomIndexNum;
                Callable changeTask = new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // Runs on the executor thread, so decoding the next heritage's first photo
                        // does not block rendering. Only the GL work is posted back to the render
                        // thread.
                        final int nextHeritageNum = heritageIndexNum.remove(randomIndexNum);
                        final Heritage nextHeritage = downloadHeritage.get(nextHeritageNum);
                        final Pixmap nextPixmap = TextureUtils.loadPixmapFromZip(
                                nextHeritage.getDownloadedFileId(),
                                nextHeritage.getHeritagePhotoArray().get(0).getId(),
                                getExternalStorage(),
                                sampleScale);
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // After this swap currentImage shows the visible picture at full
                                // opacity and nextImage is transparent with the new pixels. The
                                // screen does not change at this step.
                                Texture tmp = currentImage.getTexture();
                                currentImage.setTexture(nextImage.getTexture());
                                currentImage.setOpacity(1.0f);
                                nextImage.setOpacity(0.0f);
                                nextImage.setTexture(tmp);
                                nextImage.swapTextureData(nextPixmap);
                                // Crops with the old xPercent, because xPercent is updated just
                                // below; heritageChangeDeviceFadeInEnd calls resize again with the
                                // new value.
                                resize(screenWidth, screenHeight);

                                xPercent = nextHeritage.getThumbnailX();
                                devicesInfo.setDeviceInfo(nextHeritage);
                                // From here on, music, captions and later photo loads refer to the
                                // new heritage.
                                currentHeritage = nextHeritage;
                                currentHeritageNum = nextHeritageNum;
                                currentPhotoNum = 0;

                                // 曲をフェードアウトしてから画像を切り替える
                                if (musicPlay) {
                                    // With music on, the track fades out first and the photo
                                    // fade-out starts only when that fade ends.
                                    MusicPlayer.getInstance().fadeOutAndStop(3000, new Runnable() {
                                        @Override
                                        public void run() {
                                            currentImageFadeOut();
                                        }
                                    });
                                    changeHeritage = true;
                                } else {
                                    currentImageFadeOut();
                                }
                            }
                        });
                        return null;
                    }
                };
                executorService.submit(changeTask);
            } else {
                // Normal step: decodes the following photo of the same heritage. getNextPhotoNum
                // is read when the task runs, after currentPhotoNum was advanced above.
                Callable changeTask = new Callable() {
                    @Override
                    public Object call() throws Exception {
                        final Pixmap nextPixmap = TextureUtils.loadPixmapFromZip(
                                currentHeritage.getDownloadedFileId(),
                                currentHeritage.getHeritagePhotoArray().get(getNextPhotoNum()).getId(),
                                getExternalStorage(),
                                sampleScale);
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                Texture tmp = currentImage.getTexture();
                                currentImage.setTexture(nextImage.getTexture());
                                currentImage.setOpacity(1.0f);
                                nextImage.setOpacity(0.0f);
                                nextImage.setTexture(tmp);
                                nextImage.swapTextureData(nextPixmap);
                                resize(screenWidth, screenHeight);

                                // Closes the loop: after the delay the new photo fades in, and its
                                // end calls heritageFadeInEnd again.
                                nextImage.startFadeIn(FADE_DURATION, new TweenCallback() {
                                    @Override
                                    public void onEvent(int i, BaseTween<?> baseTween) {
                                        heritageFadeInEnd();
                                    }
                                }, FADE_EASE, VIEW_DELAY_DURATION);
                            }
                        });
                        return null;
                    }
                };
                executorService.submit(changeTask);
            }
        }
    }

    /**
     * Wraps the counter at 12 photos: 5 gives 6, and 11 gives 0.
     */
    public int getNextPhotoNum() {
        return (currentPhotoNum + 1 > 11) ? 0 : currentPhotoNum + 1;
    }

    public boolean isSilentMode() {
        return ContextManager.getInstance().isSilentMode();
    }

    public boolean isSpeakerPhone() {
        return ContextManager.getInstance().isSpeakerPhoneOn();
    }

    public boolean isHeadSetOn() {
        return ContextManager.getInstance().isHeadSetOn();
    }

    /**
     * The local usingSDCard shadows the field and holds the live storage check. bgmEndTime is the
     * current time plus the value the track's play call returns.
     */
    public void startBGM(Heritage heritage) {
        boolean usingSDCard = getExternalStorage();
        int bgmTime = heritage.getBgm().play(usingSDCard);
        bgmEndTime = System.currentTimeMillis() + bgmTime;
    }

    /**
     * Continues with the image fade-out only while a heritage change is pending; otherwise the
     * current heritage's track is played again.
     */
    public void bgmEnd() {
        if (is12Looped && changeHeritage) {
            // 12周したら変更
            currentImageFadeOut();
        } else {
            // その他の場合は再生
            startBGM(currentHeritage);
        }
    }

    /**
     * Fading currentImage out uncovers the captions beneath it while nextImage is still
     * transparent. The end of the fade clears both change flags, restarts music under the
     * silent-mode rule and shows the new heritage's title.
     */
    private void currentImageFadeOut() {
        if (displayClock) timeShiftClock.startFadeOut(FADE_DURATION, null, FADE_EASE, 0.0f);
        currentImage.startFadeOut(FADE_DURATION, new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                is12Looped = false;
                changeHeritage = false;
                if (offTime == 0 || System.currentTimeMillis() < offTime) {
                    if (musicPlay) {
                        if (isSilentMode()) {
                            if (isHeadSetOn()) {
                                startBGM(currentHeritage);
                            }
                        } else {
                            startBGM(currentHeritage);
                        }
                    }
                    // currentHeritage has already been switched by the swap runnable, so these are
                    // the new names.
                    daydreamHeritageInfo.setHeritageNameText(currentHeritage.getName().localText());
                    daydreamHeritageInfo.setCountryNameText(currentHeritage.getCountry().localText());
                    daydreamHeritageInfo.startFadeIn(INFO_FADE_DURATION, new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            heritageChangeTitleFadeInEnd();
                        }
                    }, FADE_EASE, 0.0f);
                }
            }
        }, FADE_EASE, 0.0f);
    }

    /**
     * Same title and device sequence as at start-up, but each fade-in is skipped once offTime has
     * passed.
     */
    public void heritageChangeTitleFadeInEnd() {
        daydreamHeritageInfo.startFadeOut(INFO_FADE_DURATION, new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                if (offTime == 0 || System.currentTimeMillis() < offTime) {
                    devicesInfo.startFadeIn(INFO_FADE_DURATION, new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            heritageChangeDeviceFadeInEnd();
                        }
                    }, FADE_EASE, 0.0f);
                }
            }
        }, FADE_EASE, VIEW_DELAY_DURATION);
    }

    /**
     * resize here applies the new heritage's xPercent to the crop of nextImage before it appears.
     */
    public void heritageChangeDeviceFadeInEnd() {
        resize(screenWidth, screenHeight);
        // The device caption fades out after a FADE_DURATION delay while nextImage fades in with
        // the same delay, so the new photo covers the caption. The clock returns after the caption
        // is gone.
        devicesInfo.startFadeOut(FADE_DURATION, new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                if (offTime == 0 || System.currentTimeMillis() < offTime) {
                    if (displayClock) timeShiftClock.startFadeIn(FADE_DURATION, null, FADE_EASE, 0.0f);
                }
            }
        }, FADE_EASE, FADE_DURATION);
        if (offTime == 0 || System.currentTimeMillis() < offTime) {
            nextImage.startFadeIn(FADE_DURATION, new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    heritageFadeInEnd();
                }
            }, FADE_EASE, FADE_DURATION);
        }
    }

    /**
     * Releases the player's timer before stopping playback.
     */
    public void stopBGM() {
        MusicPlayer.getInstance().timerRelease();
        MusicPlayer.getInstance().stop();
    }

    /**
     * Does nothing until endAssetLoading has built the clock; otherwise it pushes the current
     * local time to it.
     */
    public void timeTick() {
        if (displayClock && timeShiftClock != null) {
            Calendar cal = Calendar.getInstance();
            timeShiftClock.setTime(cal);
        }
    }

    /**
     * Both results go into static state on CalendarUtil, which is shared with any other code that
     * formats times through it.
     */
    private void setAMPM() {
        // 12/24時間表示の設定を読み込み
        String strTimeFormat = Settings.System.getString(
                clockDaydream.getContentResolver(), Settings.System.TIME_12_24);

        SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getTimeFormat(clockDaydream.getApplicationContext());
        String strDateTimeFormat = sdf.toPattern();

        // 24時間表示か判定（未設定の場合は24時間表示）
        boolean flg24Format;
        // A missing system setting counts as 24-hour; only the exact value "24" counts as 24-hour
        // otherwise.
        if (strTimeFormat == null) {
            flg24Format = true;
        } else {
            flg24Format = strTimeFormat.equals("24");
        }
        CalendarUtil.setDateTimeFormat(strDateTimeFormat);
        CalendarUtil.is24Hour = flg24Format;
    }

    /**
     * External storage is used only when the preference asks for it and the SD card is mounted at
     * this call, so an unmounted card falls back to internal storage.
     */
    public boolean getExternalStorage() {
        boolean usingSDCard = false;
        if (this.usingSDCard) {
            if (fileUtil.isSDMounted()) usingSDCard = true;
        }
        return usingSDCard;
    }

    /**
     * Each photo fills the screen height and shows a vertical slice of the texture. For a
     * 2000x1000 texture on a 1000x2000 portrait screen, heightScale is 0.5, the slice is 500
     * texels wide, and xPercent 0.5 places it at x = round(0.5 * 1500) = 750.
     */
    public void resize(int width, int height) {
        if (currentImage != null) {
            currentImage.setHeight(height);
            currentImage.setWidth(width);
            int text_height = currentImage.getTextureHeight();
            int text_width  = currentImage.getTextureWidth();

            float heightScale = (float)text_height / height;
            int viewPortWidth  = Math.round(width * heightScale);
            int tex_x          = Math.round(xPercent * ((float)text_width - viewPortWidth));
            // Moves the slice left so that it ends at the texture's right edge instead of running
            // past it.
            if (text_width - (tex_x + viewPortWidth) < 0) {
                // はみ出る時はへりで合わせる
                tex_x = text_width - viewPortWidth;
            }
            currentImage.setTextureRegion(tex_x, 0, viewPortWidth, text_height);
            currentImage.layout();
        }

        if (nextImage != null) {
            nextImage.setHeight(height);
            nextImage.setWidth(width);
            int text_height = nextImage.getTextureHeight();
            int text_width  = nextImage.getTextureWidth();

            float heightScale = (float) text_height / height;
            int viewPortWidth = Math.round(width * heightScale);
            int tex_x = Math.round(xPercent * ((float)text_width - viewPortWidth));
            if (text_width - (tex_x + viewPortWidth) < 0) {
                // はみ出る時はへりで合わせる
                tex_x = text_width - viewPortWidth;
            }
            nextImage.setTextureRegion(tex_x, 0, viewPortWidth, text_height);
            nextImage.layout();
        }

        if (displayClock && timeShiftClock != null) {
            timeShiftClock.resized(width, height, height > width);
        }

        // Fields are updated after the photos are cropped, so the photo code above relies only on
        // its arguments.
        aspectRatio = (float)width / height;
        screenHeight   = height;
        screenWidth    = width;
        xScale         = (float)width / BASE_SCREEN_WIDTH;
        yScale         = (float)height / BASE_SCREEN_HEIGHT;
        prevBaseScale = baseScale;

        float deviceInfoScale = 1.0f;
        // Portrait 1080x1920 gives a short-side scale, long-side scale and base scale of 1.5.
        // Landscape 1920x1080 gives 1.5, 1.5 and 1080/1280 = 0.84375.
        if (height > width) {
            // Portrait
            shortSideScale = (float)width / BASE_SCREEN_WIDTH;
            longSideScale  = (float)height / BASE_SCREEN_HEIGHT;

            baseScale      = (float)width / BASE_SCREEN_WIDTH;

            longSidePixel  = height;
            shortSidePixel = width;

            // The device caption is shrunk by this factor in portrait only; landscape keeps 1.0.
            deviceInfoScale = 0.7483871f;
        } else {
            // Landscape
            shortSideScale = (float)height / BASE_SCREEN_WIDTH;
            longSideScale  = (float)width / BASE_SCREEN_HEIGHT;

            baseScale      = (float)height / BASE_SCREEN_HEIGHT;

            longSidePixel  = width;
            shortSidePixel = height;
        }

        // Each caption is centred vertically; the device caption is also centred horizontally,
        // using its scaled height and width.
        if (daydreamHeritageInfo != null) {
            daydreamHeritageInfo.resize(width, height);
            daydreamHeritageInfo.setY((height - daydreamHeritageInfo.getHeight())/2.0f);
        }
        if (devicesInfo != null) {
            devicesInfo.setScale(deviceInfoScale);
            devicesInfo.setY((height - devicesInfo.getCenterBaseHeight()*deviceInfoScale)/2.0f);
            devicesInfo.setX((width - devicesInfo.getWidth()*deviceInfoScale)/2.0f);
        }

        if (daydreamNeedsDownload != null) {
            daydreamNeedsDownload.setY((height - daydreamNeedsDownload.getHeight())/2.0f);
            daydreamNeedsDownload.setX((width - daydreamNeedsDownload.getWidth())/2.0f);
        }
    }

    /**
     * A delay of 0 or less schedules nothing. Callers also set offTime so that the fade chain
     * stops at the same moment.
     */
    @TargetApi(17)
    public void setOffTimer(long delay) {
        if (delay > 0) {
            // Timer作成
            final Timer timer = new Timer("offtimer");
            offTimer = timer;
            // タイマータスクを生成
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The timer thread posts the music fade-out and the game clear to the render
                    // thread, and the clear runs only after the 3000 ms fade has ended.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.getInstance().timerRelease();
                            MusicPlayer.getInstance().fadeOutAndStop(3000, new Runnable() {
                                @Override
                                public void run() {
                                    clockDaydream.getDaydreamGame().clear();
                                }
                            });
                        }
                    });
                    // Timer終了
                    timer.cancel();
                }
            };

            // Timerを指定時間後に実行
            timer.schedule(task, delay);
        }
    }

    @TargetApi(17)
    private void finish(){
        clockDaydream.finish();
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public boolean isHasHeritage() {
        return hasHeritage;
    }

    public void setHasHeritage(boolean hasHeritage) {
        this.hasHeritage = hasHeritage;
    }

    public float getShortSideScale() {
        return shortSideScale;
    }

    public void setShortSideScale(float shortSideScale) {
        this.shortSideScale = shortSideScale;
    }

    public float getLongSideScale() {
        return longSideScale;
    }

    public void setLongSideScale(float longSideScale) {
        this.longSideScale = longSideScale;
    }

    /**
     * Returns the listener that starts or stops the current track when a headset is plugged in or
     * unplugged in silent mode.
     */
    public CallBackWithBoolean getHeadSetPlugCallback() {
        return headSetPlugCallback;
    }

    public void setHeadSetPlugCallback(CallBackWithBoolean headSetPlugCallback) {
        this.headSetPlugCallback = headSetPlugCallback;
    }
}
