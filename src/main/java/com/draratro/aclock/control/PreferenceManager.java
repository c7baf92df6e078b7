/*
 * Reads and writes the app's key-value settings through one shared instance, with a typed getter
 * and setter per setting, each delegating to a PreferenceUtil built from an Android Context. That
 * PreferenceUtil is created only by setContext or by a getContext call made while no context is
 * held, so one of them must run before any accessor, since the accessors use prefUtil directly.
 * Most keys carry a v2 marker, and the keys of the earlier version are only read here. Each getter
 * supplies its own default, so a missing key yields the value written in that getter.
 */
package com.draratro.aclock.control;

import android.content.Context;

import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.PreferenceUtil;

/**
 * preferenceの設定・取得を行う窓口
 * contextを保持できる
 */
public class PreferenceManager {

    /**
     * isFirstBoot treats a missing entry as true, so it reads true until setFirstBoot stores a
     * value.
     */
    public static final String IS_FIRST_BOOT = "v2_is_first_boot";//初回起動か？
    /**
     * Read by isV1NotBoot, which defaults to true; nothing in this class writes this key.
     */
    public static final String IS_V1_FIRST_BOOT = "is_first_boot";//AlphaClockv1初回起動か？
    public static final String IS_TERM_AGREE = "v2_is_term_agree";//利用規約に同意しているか？

    // 最新のDBバージョン
    public static final String LATEST_DB_VERSION = "v2_latest_db_version";
    // 現在のDBバージョン
    public static final String CURRENT_DB_VERSION = "v2_current_db_version";
    // 現在のミューラル
    public static final String SELECT_HERITAGE = "v2_select_heritage";
    // Wallpaper変更の切り替え
    public static final String PREF_WALLPAPER_CHANGE = "v2_wallpaper_change";
    // Wallpaper変更の切替モード 0:順番に変更  1:ランダムに変更
    public static final String PREF_WALLPAPER_CHANGE_MODE = "v2_wallpaper_change_mode";
    /**
     * Values stored under PREF_WALLPAPER_CHANGE_MODE; NORMAL is also the default when the key is
     * absent.
     */
    public static final int PREF_WALLPAPER_CHANGE_MODE_NORMAL = 0;
    public static final int PREF_WALLPAPER_CHANGE_MODE_RANDAM = 1;

    // webやDBのバージョンのpreference
    public static final String LAST_WALLPAPER_CHANGE_TIME = "v2_last_wallpaper_change_time";//前回の壁紙変更時刻
    public static final String WEB_INFO_VERSION = "v2_web_info_version";//webInfoのバージョン
    public static final String HERITAGE_UPDATE_INFO_VERSION = "v2_heritage_update_info_version";//heritageUpdateInfoのバージョン

    // ストレージ設定
    public static final String DATA_STORAGE_EXTERNAL = "v2_data_storage_external";//外部ストレージを使用しているか
    public static final String V1_DATA_STORAGE_EXTERNAL = "data_storage_external";//外部ストレージを使用しているか

    // 端末のサポート
    public static final String IS_SUPPORT = "is_support_v2";//端末のサポート状況

    // 端末の最大画像サイズ
    public static final String TEXTURE_MAX_SIZE = "v2_texture_max_size";

    //音楽再生設定

    public static final String PLAY_MUSIC_ON_APP ="play_music_on_app";

    public static final String PLAY_MUSIC_ON_DAYDREAM = "play_music_on_daydream";

    public static final String DISPLAY_CLOCK = "display_clock_on_aaydream";

    public static final String OFFTIMER = "daydream_offtimer";


    /**
     * Filled on demand by getContext from ContextManager, or directly by setContext.
     */
    private Context context = null;

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance,
     * but it starts with neither context nor prefUtil.
     */
    private static PreferenceManager instance = new PreferenceManager();

    public static PreferenceManager getInstance() {
        return instance;
    }

    private PreferenceManager() {}

    /**
     * Stays null until getContext or setContext runs; every accessor below dereferences it without
     * a check.
     */
    private PreferenceUtil prefUtil;

    // 初期起動かを判定
    public boolean isFirstBoot() {
        // デフォルト条件はtrue
        return prefUtil.getBoolean(IS_FIRST_BOOT,true);
    }
    // 初期起動を判定するフラグのセット
    public void setFirstBoot(boolean bool) {
        prefUtil.setBoolean(IS_FIRST_BOOT, bool);
    }

    // v1の起動判定
    public boolean isV1NotBoot() {
        //デフォルトはtrue
        return prefUtil.getBoolean(IS_V1_FIRST_BOOT, true);
    }

    public boolean isTermAgree() {
        // Defaults to false, so a fresh install counts as not having agreed to the terms.
        return prefUtil.getBoolean(IS_TERM_AGREE, false);
    }

    public void setTermAgree(boolean bool) {
        prefUtil.setBoolean(IS_TERM_AGREE, bool);
    }

    public boolean isWallpaperChange() {
        // MenuInputDispatcher compares this with the tapped side of the wallpaper switch; a
        // missing key reads as off.
        return prefUtil.getBoolean(PREF_WALLPAPER_CHANGE, false);
    }

    public void setWallpaperChange(boolean bool) {
        prefUtil.setBoolean(PREF_WALLPAPER_CHANGE, bool);
    }

    public int getWallpaperChangeMode() {
        return prefUtil.getInt(PREF_WALLPAPER_CHANGE_MODE, PREF_WALLPAPER_CHANGE_MODE_NORMAL);
    }

    public void setWallpaperChangeMode(int mode) {
        prefUtil.setInt(PREF_WALLPAPER_CHANGE_MODE, mode);
    }

    public boolean isWallpaperRandomChange() {
        // Only a stored 1 means random; 0, a missing key or any other number such as 2 reads as
        // sequential.
        return getWallpaperChangeMode() == PREF_WALLPAPER_CHANGE_MODE_RANDAM;
    }

    public long getLastWallpaperChangeTime() {
        // Returns 0 when no change time has been stored.
        return prefUtil.getLong(LAST_WALLPAPER_CHANGE_TIME, 0);
    }

    public void setLastWallpaperChangeTime(long lastTime) {
        prefUtil.setLong(LAST_WALLPAPER_CHANGE_TIME, lastTime);
    }

    // 現在表示しているヘリテージID
    public String getCurrentHeritage() {
        return prefUtil.getString(SELECT_HERITAGE,"");
    }

    public void setCurrentHeritage(String heritageId){
        prefUtil.setString(SELECT_HERITAGE, heritageId);
    }

    // 最新のDBバージョン
    public int getLatestDBVersion() {
        // Both DB version getters default to 0, so before anything is stored the latest and
        // current versions are equal.
        return prefUtil.getInt(LATEST_DB_VERSION, 0);
    }

    public void setLatestDBVersion(int setVersion) {
        prefUtil.setInt(LATEST_DB_VERSION, setVersion);
    }

    // 現在のDBバージョン
    public int getCurrentDBVersion() {
        return prefUtil.getInt(CURRENT_DB_VERSION, 0);
    }

    public void setCurrentDBVersion(int setVersion) {
        prefUtil.setInt(CURRENT_DB_VERSION, setVersion);
    }

    // webInfoバージョン
    public int getWebInfoVersion() {
        return prefUtil.getInt(WEB_INFO_VERSION, 0);
    }

    public void setWebInfoVersion(int version) {
        prefUtil.setInt(WEB_INFO_VERSION, version);
    }

    //ヘリテージの紹介文のバージョン
    public int getHeritageInfoVersion() {
        // Reads the same key that setHeritageUpdateInfoVersion writes, despite the different
        // method name.
        return prefUtil.getInt(HERITAGE_UPDATE_INFO_VERSION, 0);
    }

    public void setHeritageUpdateInfoVersion(int version) {
        prefUtil.setInt(HERITAGE_UPDATE_INFO_VERSION, version);
    }

    // DBを保存しているのが内部、外部メモリかの設定値の設定・取得
    public boolean isStorageExternal() {
        return prefUtil.getBoolean(DATA_STORAGE_EXTERNAL,false);
    }

    public void setStorageExternal(boolean bool) {
        prefUtil.setBoolean(DATA_STORAGE_EXTERNAL, bool);
    }

    // V1の設定値を取得
    public boolean isV1StorageExternal() {
        return prefUtil.getBoolean(V1_DATA_STORAGE_EXTERNAL,false);
    }

    // 端末がv2に対応している情報を格納
    public boolean isSupport() {
        // Defaults to true, so a device counts as supported until setSupport stores false.
        return prefUtil.getBoolean(IS_SUPPORT,true);
    }

    public void setSupport(boolean bool) {
        prefUtil.setBoolean(IS_SUPPORT, bool);
    }

    // 端末の最大テクスチャサイズ
    public int getTextureMaxSize() {
        // Returns 0 when no maximum texture size has been stored.
        return  prefUtil.getInt(TEXTURE_MAX_SIZE, 0);
    }

    public void setTextureMaxSize(int size) {
        prefUtil.setInt(TEXTURE_MAX_SIZE, size);
    }

    //アプリ画面と壁紙で音楽を再生するかどうか
    public boolean isPlayMusicOnApp() {
       // Defaults to off; MenuInputDispatcher checks it before raising a music change event for
       // the tapped switch side.
       return  prefUtil.getBoolean(PLAY_MUSIC_ON_APP,false);
    }
    public void setPlayMusicOnApp(boolean bool) {
        prefUtil.setBoolean(PLAY_MUSIC_ON_APP,bool);
    }

    //スクリーンセイバーで音楽を再生するかどうか
    public boolean isPlayMusicOnDaydream() {
        return  prefUtil.getBoolean(PLAY_MUSIC_ON_DAYDREAM,false);
    }
    public void setPlayMusicOnDaydream(boolean bool) {
        prefUtil.setBoolean(PLAY_MUSIC_ON_DAYDREAM, bool);
    }

    //スクリーンセイバーで時計を表示するかどうか
    public boolean isDisplayClockOnDaydream() {
        // Unlike the other daydream options, the clock display defaults to on.
        return  prefUtil.getBoolean(DISPLAY_CLOCK,true);
    }
    public void setDisplayClock(boolean bool) {
        prefUtil.setBoolean(DISPLAY_CLOCK, bool);
    }

    //スクリーンセーバーでのオフタイマー
    public int getOffTimerOnDaydream() {
        // Returns 0 when no off-timer value has been stored.
        return  prefUtil.getInt(OFFTIMER, 0);
    }
    public void setOfftimerOnDaydream(int setInt) {
        prefUtil.setInt(OFFTIMER, setInt);
    }

    public Context getContext() {
        // A context is fetched only when none is held, and prefUtil is then built only if it is
        // still null, so an existing PreferenceUtil is kept.
        if (context == null) {
            context = ContextManager.getInstance().getContext();
            if (prefUtil == null) {
                prefUtil = new PreferenceUtil(context);
            }
        }
        return context;
    }

    public void setContext(Context context) {
        // Always replaces prefUtil with one built from the given context, even when a context was
        // already set.
        this.context = context;
        this.prefUtil = new PreferenceUtil(context);
    }

}
