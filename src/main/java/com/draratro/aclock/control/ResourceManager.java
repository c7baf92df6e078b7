/*
 * Process-wide singleton that holds the app's shared state: screen metrics and the scale factors
 * derived from them, references to the main UI components, the heritage array, typefaces and the
 * libGDX AssetManager. setScreenRect and resized work out the scales from the real screen size
 * and, on tablets only, pass each resize on to the registered listeners. Thumbnails live on a ring
 * of heritages.length+1 slots whose last slot is the random entry, and a head and a tail index
 * that stay four steps apart mark the five visible slots. initAssetLoad queues textures and text
 * images into the AssetManager under string keys that other classes later fetch, so the asset
 * manager, the heritage array and the context must be in place before it runs. File checks and
 * copies go through a FileUtil that is created lazily together with the context.
 */
package com.draratro.aclock.control;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.draratro.aclock.MainActivity;
import com.draratro.aclock.R;
import com.draratro.aclock.asset.AssetDataCopyLoader;
import com.draratro.aclock.data.CameraData;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.HeritageFile;
import com.draratro.aclock.data.HeritagePhoto;
import com.draratro.aclock.data.LensData;
import com.draratro.aclock.data.ThumbnailData;
import com.draratro.aclock.db.HeritageOperator;
import com.draratro.aclock.ui.ButtonOnOff;
import com.draratro.aclock.ui.DetailDeviceInfo;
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
import com.draratro.aclock.ui.MenuLink;
import com.draratro.aclock.ui.MenuRow;
import com.draratro.aclock.ui.MenuRowWithDescription;
import com.draratro.aclock.ui.MenuShareThisApp;
import com.draratro.aclock.ui.SettingCover;
import com.draratro.aclock.ui.TimeShiftClock;
import com.draratro.aclock.ui.TimeShiftUI;
import com.draratro.aclock.view.MainScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;

import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.DisplayInfo;
import jp.zalleza.android.util.FileUtil;
import jp.zalleza.android.util.StringUtil;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.assets.TextTextureLoader;
import jp.zalleza.gdx.assets.TextureExLoader;
import jp.zalleza.gdx.scene2d.ResizeListener;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextTexture;
import jp.zalleza.gdx.scene2d.TextureEx;

public class ResourceManager {

	/**
	 * シングルトンインスタンス
	 */
	private static ResourceManager instance = new ResourceManager();

	/**
	 * Only stored and returned here; this class never reads it, so its effect depends entirely on
	 * the callers that check it.
	 */
	private boolean backPressDisabled;
	private boolean menuButtonsTouchDisabled;

	//ファイル名
	public static final String FILE_BG = "image/bg.jpg";


	//asset manager名前定義
	public static final String BITMAP_BLURED_FROM_ZIP_MAIN = "bitmap_blured_from_zip_main";
	/**
	 * These are AssetManager keys, not file paths, so they must match exactly between the load
	 * call in initAssetLoad and any later get call.
	 */
	public static final String BITMAP_FROM_ZIP_MAIN = "bitmap_from_zip_main";
	public static final String BITMAP_FROM_ZIP_TIMESHIFT = "bitmap_from_zip_timeshift";
	/**
	 * Five keys, one per visible thumbnail slot counted from the left edge; initAssetLoad fills
	 * key N with the slot at thumbnailHead+N.
	 */
	public static final String BITMAP_FROM_ZIP_THUMB_0 = "BITMAP_FROM_ZIP_THUMB_0";
	public static final String BITMAP_FROM_ZIP_THUMB_1 = "BITMAP_FROM_ZIP_THUMB_1";
	public static final String BITMAP_FROM_ZIP_THUMB_2 = "BITMAP_FROM_ZIP_THUMB_2";
	public static final String BITMAP_FROM_ZIP_THUMB_3 = "BITMAP_FROM_ZIP_THUMB_3";
	public static final String BITMAP_FROM_ZIP_THUMB_4 = "BITMAP_FROM_ZIP_THUMB_4";
	//一時ファイル名
	public static final String TMP_DATA_ZIP = "tmp_data.zip";
	public static final String TMP_HERITAGE_ZIP = "tmp_heritage.zip";
	public static final String ZIP_SUFFIX = ".zip";
	public static final String MP3_SUFFIX = ".mp3";
	public static final String TMP_MP3 = "tmp.mp3";
	/**
	 * Distinct request codes let a permission result be matched to the place that asked for it:
	 * app start, the menu or the list.
	 */
	public static final int REQUEST_WRITE_PERMISSION_ON_APPSTART = 100;
	public static final int REQUEST_WRITE_PERMISSION_FROM_MENU = 101;
	public static final int REQUEST_WRITE_PERMISSION_FROM_LIST = 102;

	public static final String MENU_SCREEN = "menu_screen";
	public static final String LIST_SCREEN = "list_screen";
	public static final String INTRO_SCREEN = "intro_screen";

	//デフォルトの世界遺産
	public static final String DEFAULT_HERITAGE = "paris";

	// DetailDevices
	public static final String TEXTURE_DETAIL_LENS_IMAGE = "TEXTURE_DETAIL_LENS_IMAGE";
	public static final String TEXTURE_DETAIL_CAMERA_IMAGE = "TEXTURE_DETAIL_CAMERA_IMAGE";
	public static final String TEXTURE_DETAIL_CAMERA_LOGO = "TEXTURE_DETAIL_CAMERA_LOGO";

	/**
	 * 各種リンク先URL
	 */
	//共通のホストURL
	private static final String URL_INFO_HOST = System.getProperty("aclock.host", "http://www.aclock.example/united/clock");
	//情報データのパス
	public static final String PATH_INFO = "/apis/smartphone/v2_info.xml";
	/**
	 * Built once at class load from URL_INFO_HOST, which the "aclock.host" system property can
	 * replace; the property has to be set before this class is first touched, because static
	 * finals are not recomputed.
	 */
	public static final String URL_INFO = URL_INFO_HOST + PATH_INFO;
	// FAQ ページのURL
	public static final String URL_FAQ = URL_INFO_HOST +"/apis/smartphone/v2_faq/";
	// 利用規約ページのURL
	public static final String URL_TERM_OF_USE = URL_INFO_HOST + "/apis/smartphone/v2_term_of_use/";
	public static final String URL_TERM_OF_USE_AGREE = URL_INFO_HOST + "/apis/smartphone/v2_term_of_use/?agree";
	// このアプリのページのURL
	public static final String URL_THIS_APP_PAGE = URL_INFO_HOST + "/android_app/";
	//about a clockのURL
	public static final String URL_ABOUT_ALPHA = URL_INFO_HOST + "/apis/smartphone/v2_about_a/";
	//サーバーとのデータのやり取り状態(エラー表示用）
	public static final int INTENT_RESULT_HTTP_ERROR = 184184;

	//スキーマ
	public static final String HOST_RELEASE = "http://www.aclock.example/united/clock";
	public static final String HOST_TERM_OF_USE_AGREE = "term_of_use_agree";
	public static final String INTENT_ACTION = "action";
	public static final String CANCEL_ALARM = "cancel_alarm";
	public static final String SET_ALARM = "set_alarm";
	public static final String HASH_TAG = "#a_clock";
	public static final String GA_CLIENT_ID = "gaClientId";
	public static final String SCHEME_ALPHA_CLOCK = "sony_a_clock";
	public static final String INTENT_HOST_TERM_OF_USE_AGREE = "term_of_use_agree";

	/**
	 * UI系
	 */
	// HeaderBar
	public static final String FILE_HEADER_BG = "image/gradient_header.png";
	
	// Footer
	public static final String FILE_FOOTER_BG = "image/gradient_footer.png";
	public static final String FILE_FOOTER_MENU_BUTTON = "image/btn_menu.png";
	public static final String FILE_FOOTER_LIST_BUTTON = "image/btn_list.png";
	public static final String FILE_FOOTER_TIMESHIFT_BUTTON = "image/btn_timeshift.png";
	
	// TimeShiftUI
	public static final String FILE_TIMESHIFT_ARROW_TOP = "image/timeshift_top_arrow.png";
	public static final String FILE_TIMESHIFT_ARROW_BOTTOM = "image/timeshift_bottom_arrow.png";
	public static final String FILE_TIMESHIFT_POINT = "image/timeshift_point.png";
	public static final String FILE_TIMESHIFT_POINT_ACTIVE = "image/timeshift_point_active.png";
	public static final String FILE_TIMESHIFT_CLOCK_MARK = "image/timeshift_clock_mark.png";
	public static final String FILE_TIMESHIFT_BG = "image/gradient_timeshift.png";

	// Menu
	public static final String FILE_MENU_LOGO = "image/menu_logo.png";
	public static final String FILE_MENU_BG = "image/bg_menu.png";

	// List/ListThumbnail
	public static final String FILE_LIST_DOWNLOAD_MARK = "image/list_download_mark.png";
	public static final String FILE_LIST_DOWNLOAD_MASK = "image/list_download_mask.png";
	public static final String FILE_LIST_COMING_SOON = "image/list_comingsoon_mask.png";
	public static final String FILE_LIST_DELETE_BUTTON = "image/list_delete_btn.png";
	public static final String FILE_LIST_DELETE_BUTTON_GRADIENT = "image/list_delete_btn_gradient.png";
	public static final String FILE_LIST_RANDOM_BG = "image/list_ramdom_bg_2px.jpg";
	public static final String FILE_LIST_RANDOM_CIRCLE = "image/list_random_circle.png";
		
		// DetailInfoTab
	public static final String FILE_INFO_TAB = "image/info_tab_mark.png";
	public static final String FILE_INFO_TAB_UP = "image/info_tab_mark_up.png";

	// DetailDevices
	public static final String FILE_DETAIL_BG = "image/gradient_detail.png";
	public static final String FILE_LINK_MARK = "image/link_mark.png";

		
	// Others
	public static final String FILE_1PX_BORDER = "image/border_1px.png";
	public static final String FILE_LOADING_CIRCLE = "image/loading_circle.png";
	public static final String FILE_SETTING_CIRCLE = "image/setting_circle.png";
	
	// Intro
	public static final String FILE_INTRO_SONY_LOGO = "image/logo_sony.png";
	public static final String FILE_INTRO_ALPHA_LOGO = "image/logo_a_clock.png";
	
	// Loading
	public static final String FILE_LOADING_BAR_BASE = "image/bar_base.png";
	public static final String FILE_LOADING_BAR_COLOR = "image/bar_color.png";
	
	//共有マーク
	public static final String FILE_SHARE_MARK = "image/share_mark.png";
	
	/**
	 * データのパス
	 */
	public static final String FILE_IMAGE_BASE = "image/";
	public static final String INDEX_ZIP = "v2_index.zip";
	
	/**
	 * サイズ関係のディメンジョン
	 */
	public static final int BASE_SCREEN_WIDTH = 720;
	public static final int BASE_SCREEN_HEIGHT = 1280;
	/**
	 * The scale fields are static and only setScreenRect writes them; they start at 1 so any
	 * layout done before the first setScreenRect call uses the 720x1280 design size unchanged.
	 */
	private static float xScale = 1;
	private static float yScale = 1;
	private static float shortSideScale = 1;
	private static float longSideScale = 1;
	private static float baseScale = 1;
	/**
	 * Holds the baseScale from before the most recent setScreenRect call, so callers can compare
	 * the old layout scale with the new one after a resize.
	 */
	private static float prevBaseScale = 1;
    private static float aspectRatio = 1.0f;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private float longSidePixel = 0;
	private float shortSidePixel = 0;

	public static float getXScale() {
		return xScale;
	}

	public static float getYScale() {
		return yScale;
	}

	public static float getBaseScale() {
		return baseScale;
	}

	public static float getShortSideScale() {
		return shortSideScale;
	}


	/**
	 * Fixed factors applied on top of shortSideScale for tablet layouts; for example, a
	 * shortSideScale of 1.5 gives 1.05, 0.93 and 0.837 from the three getters below.
	 */
	public final static float TABLET_SMALL_SCALE = 0.70f;
	public final static float TABLET_MENU_SCALE = 0.62f;
	public final static float TABLET_MENU_FONT_SCALE = 0.558f;

	/**
	 * Scales with the current short side, so the result changes after every setScreenRect call.
	 */
	public static float getTabletSmallShortSideScale() {
		return shortSideScale * TABLET_SMALL_SCALE;
	}

	public static float getTabletSmallMenuScale() {
		return shortSideScale * TABLET_MENU_SCALE;
	}

	public static float getTabletMenuFontScale() {
		return shortSideScale * TABLET_MENU_FONT_SCALE;
	}

	public static float getLongSideScale() {
		return longSideScale;
	}

	public static float getPrevBaseScale() {
		return prevBaseScale;
	}

    public static float getAspectRatio() {
        return aspectRatio;
    }

	public boolean isBackPressDisabled() {
		return backPressDisabled;
	}

	public void setBackPressDisabled(boolean backPressDisabled) {
		this.backPressDisabled = backPressDisabled;
	}

	public boolean isMenuButtonsTouchDisabled() {
		return menuButtonsTouchDisabled;
	}

	public void setMenuButtonsTouchDisabled(boolean menuButtonsTouchDisabled) {
		this.menuButtonsTouchDisabled = menuButtonsTouchDisabled;
	}

	/**
	 * Derives every scale from one width and height pair against the 720x1280 design size. For
	 * example, 1080x1920 portrait gives xScale, yScale, shortSideScale, longSideScale and
	 * baseScale all equal to 1.5. The division for aspectRatio is done in float, so a height of
	 * zero gives an infinite or NaN ratio instead of an exception.
	 */
	public void setScreenRect(int width, int height){
		screenHeight = height;
		screenWidth = width;
        aspectRatio = (float)width/height;
        xScale=width / (float) BASE_SCREEN_WIDTH;
        yScale=height / (float)BASE_SCREEN_HEIGHT;
		prevBaseScale = baseScale;
		// Portrait only when height is strictly greater; a square screen takes the landscape
		// branch.
		if (height > width) {
			shortSideScale = width / (float) BASE_SCREEN_WIDTH;
			longSideScale = height / (float)BASE_SCREEN_HEIGHT;
			baseScale = width / (float) BASE_SCREEN_WIDTH;
			longSidePixel = height;
			shortSidePixel = width;

		} else {
			// Landscape still divides the short side by the design width. For example, 1920x1080
			// gives shortSideScale 1080/720 = 1.5, longSideScale 1920/1280 = 1.5 and baseScale
			// 1080/1280 = 0.84375.
			shortSideScale = height / (float) BASE_SCREEN_WIDTH;
			longSideScale = width / (float)BASE_SCREEN_HEIGHT;
			baseScale = height / (float)BASE_SCREEN_HEIGHT;
			longSidePixel = width;
			shortSidePixel = height;
		}
	}

	public float getShortSidePixel() {
		return shortSidePixel;
	}

	public float getLongSidePixel() {
		return longSidePixel;
	}

	private FileUtil fileUtil;
	private Context context;
	/**
	 * Fetches the context from ContextManager on first use and caches it; the FileUtil is created
	 * in the same step, so both are set together or neither is.
	 */
	public Context getContext() {
		if(context==null){
			context = ContextManager.getInstance().getContext();

			// The file helpers further down call getContext only to reach this line when fileUtil
			// is still null.
			fileUtil = new FileUtil(context);
		}
		return context;

	}

	//リサイズ時のリスナー
	private ArrayList<ResizeListener> resizeListeners = null;

	/**
	 * Must run before addResizeListener or resized on a tablet, because both use this list
	 * directly and it starts as null.
	 */
	public void initResizeListeners(){
		resizeListeners = new ArrayList<ResizeListener>();
	}

	/**
	 * リサイズ時に各UIのレイアウトが切り替わるようにリスナーへ通知する。
	 */

	public void resized(int width, int height){

		// The scales are updated on every device, but the listener fan-out below happens on
		// tablets only.
		setScreenRect(width,height);

		Configuration config = getContext().getResources().getConfiguration();

		// Stays true when the configuration reports neither portrait nor landscape, for example an
		// undefined orientation.
		boolean isPortrait = true;
		switch (config.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				isPortrait = true;
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				isPortrait = false;
				break;
		}

		// On phones the listeners are never told about a resize, so phone layouts rely only on the
		// scale getters.
		if(ResourceManager.getInstance().isTablet()) {
			for (ResizeListener r : resizeListeners) {
				r.resized(width, height, isPortrait);
			}


			//詳細画面表示中リサイズ時の対応
			if (EventManager.getInstance().getMode() == EventManager.MODE_DETAIL) {
				// A device panel opened in detail mode is closed on resize, since it was laid out
				// for the old size.
				InputManager.getInstance().getDetailInputDispatcher().deviceClose();
			}

			//再生画面のシークバー表示リサイズ時の対応
			EventManager em = EventManager.getInstance();
			// If the time shift bar is visible on the main view during a resize, it is faded out
			// instead of being re-laid out.
			if(em.getMode() == EventManager.MODE_MAIN && ResourceManager.getInstance().getTimeShiftUI().isVisible()){
				ResourceManager.getInstance().getTimeShiftUI().startFadeOut();
			}
		}


	}

	/**
	 * ArrayList allows duplicates, so a listener added twice is notified twice, and remove drops
	 * only its first occurrence.
	 */
	public void addResizeListener(ResizeListener r){
		resizeListeners.add(r);
	}

	public void removeResizeListener(ResizeListener r){
		resizeListeners.remove(r);
	}

	/*************************************************
	 * サムネイル関連
	 *************************************************/

	//左端の番号
	private int thumbnailHead = 0;
	//右端の番号
	private int thumbnailTail = 0;
	/**
	 * Finds the entry with the same id and returns that entry's own number rather than its
	 * position in the array; the loop does not break, so if ids repeat the last match wins.
	 */
	public int getThumbnailNumber(Heritage heritage){

		// -1 means the heritage is not in the array; callers that wrap the result through
		// getThumbnailNumber(int) still end up inside the ring.
		int rtn = -1;
		for(Heritage  tmp : heritages){
			if(StringUtil.eq(heritage.getId(), tmp.getId())){
				rtn = tmp.getNumber();
			}
		}
		return  rtn;
	}
	//ランダム用サムネイルの番号
	public int getRandomNumber(){
		// The random entry sits one past the last heritage, so its slot number equals
		// heritages.length.
		return heritages.length;
	}

	public ThumbnailData getRandomThumbnailData(){
		return new ThumbnailData(true,randomHeritage);
	}


	/**
	 * Returns the random entry when random wallpaper is on; otherwise it returns the heritage
	 * whose id equals the saved current id, or null when none matches.
	 */
	public ThumbnailData getCurrentThumbnailData(){
		PreferenceManager pm =PreferenceManager.getInstance();
		ThumbnailData rtn =null;

		if(pm.isWallpaperRandomChange()){
			rtn = new ThumbnailData(true,randomHeritage);
		}else {
			String currentName = pm.getCurrentHeritage();
			for(Heritage  tmp : heritages){
				if(StringUtil.eq(tmp.getId(), currentName)){
					rtn = new ThumbnailData(tmp);
					break;
				}
			}


		}
			return rtn;

	}


	/**
	 * Unlike getThumbnailNumber(Heritage), this falls back to 0, the first slot, when the saved id
	 * is not found.
	 */
	public int getCurrentThumbnailNumber() {
		PreferenceManager pm =PreferenceManager.getInstance();
		int rtn = 0;
		if(pm.isWallpaperRandomChange()){
			rtn = getRandomNumber();
		}else {
			String currentName = pm.getCurrentHeritage();
			int  count = 0;
			for(Heritage  tmp : heritages){
				if(StringUtil.eq(tmp.getId(), currentName)){
					rtn = tmp.getNumber();
					break;
				}
				count++;
			}
		}
		return rtn;
	}

	//指定番号のサムネイルのデータを取得する
	public ThumbnailData getThumbnailData(int num){


		ThumbnailData rtn;
		//最後はランダム
		int imgNum = heritages.length+1;
		int target = getThumbnailNumber(num);

		// The last ring slot, index heritages.length, maps to the random entry; every other slot
		// is used directly as an index into heritages.
		if(target == (imgNum-1)){
			rtn = new ThumbnailData(true,randomHeritage);
		}else {
			rtn =new ThumbnailData(heritages[target]);
		}
		return rtn;
	}


	/**
	 * Wraps any integer onto the ring of heritages.length+1 slots. With 5 heritages the ring has 6
	 * slots: 7 gives 1, 6 gives 0, 0 gives 0 and -1 gives 5, the random slot.
	 */
	private int getThumbnailNumber(int num) {
		int imgNum = heritages.length+1;
		int target = 0;
		// Negative values are brought up by repeated addition instead of the % operator, because
		// Java's % keeps the sign of a negative left operand.
		if (num > 0) {
			target = num % imgNum;
		} else {
			target = num;
			while (target < 0) {
				target += imgNum;
			}
		}
		return target;
	}

	public int getThumbnailHeadNumber() {
		return thumbnailHead;
	}

	public int getThumbnailTailNumber() {
		return thumbnailTail;
	}

	/**
	 * These four only compute neighbours and never change thumbnailHead or thumbnailTail; the two
	 * methods below do the moving.
	 */
	public int getThumbnailHeadPrev() {
		return getThumbnailNumber(thumbnailHead-1);
	}

	public int getThumbnailHeadNext() {
		return getThumbnailNumber(thumbnailHead+1);
	}

	public int getThumbnailTailNext() {
		return getThumbnailNumber(thumbnailTail+1);
	}


	public int getThumbnailTailPrev() {
		return getThumbnailNumber(thumbnailTail-1);
	}

	//次に右端になるサムネイルのデータを取得する
	public ThumbnailData getNextTailThumbnail(){
		// Moves the visible window one slot to the right and returns the slot that just came in on
		// the right. With 6 slots, head 3 and tail 1 become head 4 and tail 2, and the data for
		// slot 2 is returned.
		int nextNum = getThumbnailTailNext();
		thumbnailTail = nextNum;
		thumbnailHead = getThumbnailHeadNext();

        return getThumbnailData(nextNum);

	}

	//次に左端になるサムネイルのデータを取得する
	public ThumbnailData getPrevHeadThumbnail(){
		// The mirror of getNextTailThumbnail: head 3 and tail 1 become head 2 and tail 0, and the
		// data for slot 2 is returned.
		int prevNum = getThumbnailHeadPrev();
		thumbnailHead = prevNum;
		thumbnailTail = getThumbnailTailPrev();

        return getThumbnailData(prevNum);

	}

	/**
	 * 汎用変数
	 */
	private Typeface typefaceSSTUltraLight;
	private Typeface typefaceSSTLight;
	private Typeface typefaceSSTMedium;
	private Header header;
	private Footer footer;
	private Menu menu;
	private TimeShiftUI timeShiftUI;
	private List list;
	private DetailDevices detailDevices;
	private DetailInfoTab infoTab;


	/**
	 * 世界遺産のインスタンスはすべてここで管理する
	 */
	private Heritage[] heritages;
	/**
	 * Set by initAssetLoad before the thumbnail loads are queued; requestLoadThumbnailData
	 * compares against it to pick the downloaded photo for the current heritage.
	 */
	private Heritage currentHeritage;
	private HeritagePhoto currentHeritagePhoto;

	public MainScreen getMainScreen() {
		return mainScreen;
	}

	public void setMainScreen(MainScreen mainScreen) {
		this.mainScreen = mainScreen;
	}

	private MainScreen mainScreen;

    private SettingCover settingCover;
    /**
     * The heritage shown in the random slot, chosen by generateRandomHeritage during
     * initAssetLoad.
     */
    private Heritage randomHeritage;

    private MainActivity mainActivity;

	// stage
	private Stage mStage;

	// tween manager
	private TweenManager tweenManager;

	// loading 用のクルクル
	private LoadingCircle loadingCircle;

	// メインビュー
	private MainView mainView;
	private Intro intro;

	// asset manager
	private AssetManager assetManager;

	public static final String HOST_INFO = "http://www.aclock.example/united/clock";

	/**
	 * ResourceManager constructor
	 */
	private ResourceManager() {
	}

	/**
	 * シングルトンインスタンスを返す
	 * @return instanse
	 */
	public static ResourceManager getInstance() {
		// The instance is created eagerly when the class loads, so this never returns null.
		return instance;
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
	}

	public LoadingCircle getLoadingCircle() {
		return loadingCircle;
	}

	public void setLoadingCircle(LoadingCircle loadingCircle) {
		this.loadingCircle = loadingCircle;
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	public void setAssetManager(AssetManager assetManager) {
		// Must be set before addAssetLoaders or initAssetLoad, which call it with no null check.
		this.assetManager = assetManager;
	}

	public MainView getMainView() {
		return mainView;
	}

	public void setMainView(MainView mainView) {
		this.mainView = mainView;
	}

	public TweenManager getTweenManager() {
		return tweenManager;
	}

	public void setTweenManager(TweenManager tweenManager) {
		this.tweenManager = tweenManager;
	}

	public Stage getStage() {
		return mStage;
	}

	public void setStage(Stage mStage) {
		this.mStage = mStage;
	}

	public Typeface getTypefaceSSTUltraLight() {
		return typefaceSSTUltraLight;
	}

	public void setTypefaceSSTUltraLight(Typeface typefaceSSTUltraLight) {
		this.typefaceSSTUltraLight = typefaceSSTUltraLight;
	}

	public Typeface getTypefaceSSTLight() {
		return typefaceSSTLight;
	}

	public void setTypefaceSSTLight(Typeface typefaceSSTLight) {
		this.typefaceSSTLight = typefaceSSTLight;
	}

	public Typeface getTypefaceSSTMedium() {
		return typefaceSSTMedium;
	}

	public void setTypefaceSSTMedium(Typeface typefaceSSTMedium) {
		this.typefaceSSTMedium = typefaceSSTMedium;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public TimeShiftUI getTimeShiftUI() {
		return timeShiftUI;
	}

	public void setTimeShiftUI(TimeShiftUI timeShiftUI) {
		this.timeShiftUI = timeShiftUI;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}

	public DetailDevices getDetailDevices() {
		return detailDevices;
	}

	public void setDetailDevices(DetailDevices detailDevices) {
		this.detailDevices = detailDevices;
	}

	public DetailInfoTab getInfoTab() {
		return infoTab;
	}

	public void setInfoTab(DetailInfoTab infoTab) {
		this.infoTab = infoTab;
	}

	public Heritage[] getHeritages() {
		return heritages;
	}

	/**
	 * The array's length sets the ring size, so every thumbnail method depends on this being set
	 * first and the ring changes size if a different array is set later.
	 */
	public void setHeritages(Heritage[] heritages) {
		this.heritages = heritages;
	}

	public Heritage getCurrentHeritage() {
		return currentHeritage;
	}

	public void setCurrentHeritage(Heritage currentHeritage) {
		this.currentHeritage = currentHeritage;
	}

	public HeritagePhoto getCurrentHeritagePhoto() {
		return currentHeritagePhoto;
	}

	public void setCurrentHeritagePhoto(HeritagePhoto currentHeritagePhoto) {
		this.currentHeritagePhoto = currentHeritagePhoto;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public SettingCover getSettingCover() {
		return settingCover;
	}

	public void setSettingCover(SettingCover settingCover) {
		this.settingCover = settingCover;
	}

	/**
	 * ランダム表示用の世界遺産
	 * @return
	 */
	public Heritage getRandomHeritage() {
		return randomHeritage;
	}

	public void setRandomHeritage(Heritage randomHeritage) {
		this.randomHeritage = randomHeritage;
	}
	/**
	 * Decides in resized whether the registered listeners are notified at all.
	 */
	private boolean isTablet = false;

	public boolean isTablet() {
		return isTablet;
	}

	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}



	public Intro getIntro() {
		return intro;
	}

	public void setIntro(Intro intro) {
		this.intro = intro;
	}

	/**
	 * Each typeface is read from the app's asset folder on every call, so calling this again
	 * replaces the three cached Typeface objects.
	 */
	public void loadTypefaces(){

		Context con = getContext();
		typefaceSSTUltraLight = Typeface.createFromAsset(con.getAssets(), "font/sst_ultralight.otf");
		typefaceSSTLight = Typeface.createFromAsset(con.getAssets(), "font/sst_light.otf");
		typefaceSSTMedium = Typeface.createFromAsset(con.getAssets(), "font/sst_medium.otf");
	}

	//data用のアセットロード
	public void addAssetLoaders(){

		// Registers the custom loaders for each asset type; load calls that use these types only
		// work after this registration, which is why initAssetLoad calls it first.
		InternalFileHandleResolver resolver = new InternalFileHandleResolver();
		// Asset requests typed as FileUtil are handled by the data-copy loader instead of a
		// texture loader.
		assetManager.setLoader(FileUtil.class,
				new AssetDataCopyLoader(resolver));

		assetManager.setLoader(jp.zalleza.gdx.scene2d.TextTexture.class,
				new TextTextureLoader(resolver));
		assetManager.setLoader(jp.zalleza.gdx.scene2d.TextImageEx.class,
				new TextImageExLoader(resolver));

		assetManager.setLoader(jp.zalleza.gdx.scene2d.TextureEx.class,
				new TextureExLoader(resolver));

	}

	/**
	 * 基本素材の読み込みを開始する
	 */
	public void initAssetLoad() {

		/**
		 * Assetmanagerのロードに関するもの
		 */
		addAssetLoaders();
		// Resources and context come straight from ContextManager here, not from the cached
		// getContext.
		Resources res = ContextManager.getInstance().getResource();
		Context con = ContextManager.getInstance().getContext();
		Calendar now = Calendar.getInstance();
		PreferenceManager pm = PreferenceManager.getInstance();
		// The saved current heritage id is resolved through the database operator, not through the
		// local heritages array; a null result would fail at the next dereference.
		Heritage selectHeritage = HeritageOperator.getInstance()
				.getHeritageById(pm.getCurrentHeritage());


		setCurrentHeritage(selectHeritage);
		// The photo is chosen by getInRangePhoto with the current time passed as both arguments,
		// and it also becomes the photo whose id the texture loads below use.
		setCurrentHeritagePhoto(selectHeritage.getInRangePhoto(now, now));

		final HeritagePhoto selectHeritagePhoto = getCurrentHeritagePhoto();
		HeritageFile heritageFile = selectHeritage.getDownloadedFile();
		final CameraData cameraData = selectHeritage.getCameraData();
		final LensData lensData = selectHeritage.getLensData();

		/**
		 * randamな世界遺産の生成
		 */
        Heritage random =generateRandomHeritage();
        // The random entry is chosen before the thumbnail window is computed, because
        // getThumbnailData hands it out for the random slot.
        this.randomHeritage = random;
		int maxSize = Math.max(DisplayInfo.getInstance().heightPixels(),
				DisplayInfo.getInstance().widthPixels());
		int widthsize = heritageFile.getTextureWidth();

		/**
		 * サムネイル関連の変数再設定
		 */
		int centerNum;
		int thumbHeadNum;
		int thumbTailNum;
		// The centre slot is the random slot in random mode; otherwise it is the selected
		// heritage's number.
		if(pm.isWallpaperRandomChange()) {
			centerNum = getRandomNumber();
		}else{
			centerNum =  getThumbnailNumber(selectHeritage);
		}

		//センターの2つ左を左端、2つ右を右端として記憶しておく
		thumbHeadNum =getThumbnailNumber(centerNum-2);
		thumbTailNum =getThumbnailNumber(centerNum+2);
		// The window spans two slots on each side of the centre. With 5 heritages and the random
		// centre 5, head is 3 and tail is 7 mod 6 = 1, so the visible slots are 3, 4, 5, 0, 1.
		thumbnailHead =thumbHeadNum;
		thumbnailTail =thumbTailNum;

		/**
		 * 汎用画像の読み込み
		 */

		boolean isExternal = PreferenceManager.getInstance().isStorageExternal();

		// ハイパーリンクのアイコン
		assetManager.load(FILE_LINK_MARK, TextureEx.class);
		// 1pxの線
		assetManager.load(FILE_1PX_BORDER, TextureEx.class);

		// BGPhoto

		assetManager.load(FILE_BG, TextureEx.class);


		//Header関連のロード
		//サムネイル表示に使うデータの読み込み
		ThumbnailData thumbnailData0 = getThumbnailData(thumbHeadNum);
		// Slots head+1 to head+4 may pass the end of the ring; getThumbnailData wraps them, so the
		// five data objects always follow ring order.
		ThumbnailData thumbnailData1 = getThumbnailData(thumbHeadNum+1);
		ThumbnailData thumbnailData2 = getThumbnailData(thumbHeadNum+2);
		ThumbnailData thumbnailData3 = getThumbnailData(thumbHeadNum+3);
		ThumbnailData thumbnailData4 = getThumbnailData(thumbHeadNum+4);

		String selectedFileID;
		if(pm.getTextureMaxSize() > heritageFile.getTextureWidth()) {
			selectedFileID = selectHeritagePhoto.getId();
		}else{
			selectedFileID = selectHeritagePhoto.getHalfPhotoId();
		}
		int sampleSize =1;
		int maxTextureSize = pm.getTextureMaxSize();
		int originalTextureSize = heritageFile.getTextureWidth();
		//テクスチャーのサイズ指定

		if(maxTextureSize > originalTextureSize){
			sampleSize = 1;
		}else{
			sampleSize = (int) Math.ceil((float)originalTextureSize / (float)maxTextureSize);
		}
		// The full-size photo is loaded from the heritage's downloaded file, shrunk by sampleSize
		// when it is wider than the device limit.
		assetManager.load(BITMAP_FROM_ZIP_MAIN, TextureEx.class,
				new TextureExLoader.TextureExParameter(
						heritageFile.getId(), selectHeritagePhoto.getId(), false,
						sampleSize));

		// The time shift texture always uses the half-size photo at sample size 1.
		assetManager.load(BITMAP_FROM_ZIP_TIMESHIFT, TextureEx.class,
                new TextureExLoader.TextureExParameter(
                        heritageFile.getId(), selectHeritagePhoto.getHalfPhotoId(), false,
                        1));

		// Relies on setCurrentHeritage above having run, because requestLoadThumbnailData reads
		// currentHeritage to decide where each thumbnail comes from.
		requestLoadThumbnailData(BITMAP_FROM_ZIP_THUMB_0,thumbnailData0,selectHeritage,selectHeritagePhoto);
		requestLoadThumbnailData(BITMAP_FROM_ZIP_THUMB_1,thumbnailData1,selectHeritage,selectHeritagePhoto);
		requestLoadThumbnailData(BITMAP_FROM_ZIP_THUMB_2,thumbnailData2,selectHeritage,selectHeritagePhoto);
		requestLoadThumbnailData(BITMAP_FROM_ZIP_THUMB_3,thumbnailData3,selectHeritage,selectHeritagePhoto);
		requestLoadThumbnailData(BITMAP_FROM_ZIP_THUMB_4,thumbnailData4,selectHeritage,selectHeritagePhoto);

        /**
         *
         * DetailInfoTabに関するもの
         */
		// テキスト
		String infoText = getInformationString(selectHeritagePhoto, cameraData, lensData);

		// The info line text is rendered once, here, from the selected photo, so a different photo
		// needs a fresh load under this key.
		assetManager.load("DetailInfoTab_infofield",
				TextImageEx.class, DetailInfoTab.getInfoLineParameter(infoText));

		// データポップアップのマーク
		assetManager.load(FILE_INFO_TAB, TextureEx.class);
		assetManager.load(FILE_INFO_TAB_UP, TextureEx.class);

		/**
		 * DetailDevicesに関するもの
		 */
		assetManager.load(TEXTURE_DETAIL_CAMERA_IMAGE,
				TextureEx.class, new TextureExLoader.TextureExParameter(
						INDEX_ZIP, cameraData.getImagePath(), false, 1));
		// Camera and lens images come from INDEX_ZIP by the paths stored in the camera and lens
		// data, not from the heritage's own downloaded file.
		assetManager.load(TEXTURE_DETAIL_CAMERA_LOGO,
				TextureEx.class, new TextureExLoader.TextureExParameter(
						INDEX_ZIP, cameraData.getLogoPath(), false, 1));
		assetManager.load(TEXTURE_DETAIL_LENS_IMAGE,
				TextureEx.class, new TextureExLoader.TextureExParameter(
						INDEX_ZIP, lensData.getImagePath(), false, 1));
		// The lens name is rendered into a text image ahead of time under a fixed key.
		assetManager.load("DetailDeviceInfo_lens_name",
				jp.zalleza.gdx.scene2d.TextImageEx.class, DetailDeviceInfo.getLensNameParameter(lensData.getName()));


		//最初のヘッダー表示用のデータのロード

		requestLoadHeaderInfo("headerInfoHeritage_0","headerInfoCountry_0",thumbnailData0);
		// Each header slot gets two text images, a heritage name and a country, keyed with the
		// same index as the thumbnail slot so the header and thumbnail rows line up.
		requestLoadHeaderInfo("headerInfoHeritage_1","headerInfoCountry_1",thumbnailData1);
		requestLoadHeaderInfo("headerInfoHeritage_2","headerInfoCountry_2",thumbnailData2);
		requestLoadHeaderInfo("headerInfoHeritage_3","headerInfoCountry_3",thumbnailData3);
		requestLoadHeaderInfo("headerInfoHeritage_4","headerInfoCountry_4",thumbnailData4);




        /*******************************************
         * 各画面にて使用するテクスチャ
		 * *****************************************/

		//Menuの共通
		assetManager.load(FILE_MENU_LOGO, TextureEx.class);

		//Menuの各行

				assetManager.load("MenuSwitchMusic_TITLE",
						TextImageEx.class, MenuRow.getTitleParameter(con
								.getString(R.string.music_play)));
				// Menu row titles and descriptions are localized strings rendered into textures
				// when loaded; a language change needs these keys to be loaded again.
				assetManager.load("MenuSwitchMusic_DESCRIPTION",
						TextImageEx.class, MenuRowWithDescription.getDescriptionParameter(con
								.getString(R.string.music_label_on_app)));
				assetManager.load("MenuSwitchWallpaper_TITLE",
						TextImageEx.class, MenuRow.getTitleParameter(con
								.getString(R.string.change_wallpaper)));
				assetManager.load("MenuSwitchWallpaper_DESCRIPTION",
						TextImageEx.class, MenuRowWithDescription.getDescriptionParameter(con
								.getString(R.string.change_wallpaper_description)));


				// ストレージロケーションの場所を指定する領域
				String path ="";

				// The description shows the storage currently chosen in preferences, filled into
				// the storage_current format string.
				if(pm.isStorageExternal())
				{
					path = con.getString(R.string.storage_external);
				}else{
					path =con.getString(R.string.storage_internal);
				}

				String storage = String.format(con.getString(R.string.storage_current),path);
				assetManager.load("MenuChangeDirectory_TITLE", TextImageEx.class,
						MenuRow.getTitleParameter(con.getString(R.string.storage_change_to)));
				assetManager.load("MenuChangeDirectory_DESCRIPTION", TextImageEx.class,
						MenuRowWithDescription.getDescriptionParameter(storage));

				assetManager.load("MENU_LINK_TERM_OF_USE", TextImageEx.class,
						MenuLink.getTitleParameter(con.getString(R.string.term_of_use)));
				// The trailing space in this key and in the FAQ key is part of the key, so a later
				// get must use the same string.
				assetManager.load("MENU_LINK_ABOUT_A ", TextImageEx.class,
						MenuLink.getTitleParameter(con.getString(R.string.about_alpha_project)));
				assetManager.load("MENU_LINK_FAQ ", TextImageEx.class,
						MenuLink.getTitleParameter(con.getString(R.string.faq)));

				// The share mark is a separate texture drawn next to this title.
				assetManager.load("MenuShareThisApp_TITLE", TextImageEx.class,
						MenuShareThisApp.getTitleParameter(con.getString(R.string.share_this_app)));

				assetManager.load(FILE_SHARE_MARK, TextureEx.class);

		//メニューの背景
		assetManager.load(FILE_MENU_BG, TextureEx.class);
		//ON/OFFボタンのラベル
		assetManager.load("button_on_off_label_off_active",
		TextTexture.class, ButtonOnOff.getLabelParameter(con.getString(R.string.off),res.getColor(R.color.cinnabar),false));
		// The on/off buttons use four pre-rendered labels: each word in the cinnabar color
		// resource when active, and in white when disabled.
		assetManager.load("button_on_off_label_off_disable",
				TextTexture.class, ButtonOnOff.getLabelParameter(con.getString(R.string.off),Color.WHITE,false));
		assetManager.load("button_on_off_label_on_active",
				TextTexture.class, ButtonOnOff.getLabelParameter(con.getString(R.string.on),res.getColor(R.color.cinnabar),false));
		assetManager.load("button_on_off_label_on_disable",
				TextTexture.class, ButtonOnOff.getLabelParameter(con.getString(R.string.on),Color.WHITE,false));




		// 画面 Detail

		assetManager.load(FILE_DETAIL_BG, TextureEx.class);

		// Text rendered as a TextTexture, a different type from the TextImageEx used by most
		// labels, so it uses the matching loader.
		assetManager.load("DetailDeviceInfo_link",
				TextTexture.class, DetailDeviceInfo.getLinkParameter(con
						.getString(R.string.product_information)));


		// 画面 Footer
		assetManager.load("Footer_share_text", TextImageEx.class,
				Footer.getShareTextParameter(con
						.getString(R.string.share_this_photo)));

		//時計 共通のテクスチャ


				assetManager.load("TimeShiftClock_String_0",
						TextTexture.class, TimeShiftClock.getTimeTexture("0"));
				// Every glyph the time shift clock can show, the digits 0 to 9 and the colon, is
				// loaded as its own texture so times are built from these pieces instead of
				// rendering text each frame.
				assetManager.load("TimeShiftClock_String_1",
						TextTexture.class, TimeShiftClock.getTimeTexture("1"));
				assetManager.load("TimeShiftClock_String_2",
						TextTexture.class, TimeShiftClock.getTimeTexture("2"));
				assetManager.load("TimeShiftClock_String_3",
						TextTexture.class, TimeShiftClock.getTimeTexture("3"));
				assetManager.load("TimeShiftClock_String_4",
						TextTexture.class, TimeShiftClock.getTimeTexture("4"));
				assetManager.load("TimeShiftClock_String_5",
						TextTexture.class, TimeShiftClock.getTimeTexture("5"));
				assetManager.load("TimeShiftClock_String_6",
						TextTexture.class, TimeShiftClock.getTimeTexture("6"));
				assetManager.load("TimeShiftClock_String_7",
						TextTexture.class, TimeShiftClock.getTimeTexture("7"));
				assetManager.load("TimeShiftClock_String_8",
						TextTexture.class, TimeShiftClock.getTimeTexture("8"));
				assetManager.load("TimeShiftClock_String_9",
						TextTexture.class, TimeShiftClock.getTimeTexture("9"));
				assetManager.load("TimeShiftClock_String_colon",
						TextTexture.class, TimeShiftClock.getTimeTexture(":"));
				// AM and PM use a separate parameter builder from the digits.
				assetManager.load("TimeShiftClock_String_AM",
						TextTexture.class, TimeShiftClock.getAMPMTexture("AM"));
				assetManager.load("TimeShiftClock_String_PM",
						TextTexture.class, TimeShiftClock.getAMPMTexture("PM"));

		// 画面 タイムシフトUI
		assetManager.load(FILE_TIMESHIFT_ARROW_BOTTOM, TextureEx.class);

		assetManager.load(FILE_TIMESHIFT_CLOCK_MARK, TextureEx.class);
		assetManager.load(FILE_TIMESHIFT_POINT, TextureEx.class);
		assetManager.load(FILE_TIMESHIFT_POINT_ACTIVE, TextureEx.class);

		assetManager.load(FILE_TIMESHIFT_ARROW_TOP, TextureEx.class);
		assetManager.load(FILE_TIMESHIFT_BG, TextureEx.class);


		// The time shift bar's description label, rendered from a localized string.
		assetManager.load("TimeShiftUI_description",
				TextImageEx.class, TimeShiftUI.getDescriptionParameter(con
						.getString(R.string.timeshift_label)));


		//Loading画面の読み込み

		assetManager.load(FILE_LOADING_CIRCLE, TextureEx.class);

		// List thumbnail overlays for entries that are not yet available or not downloaded.
		assetManager.load(FILE_LIST_COMING_SOON, TextureEx.class);

		assetManager.load(FILE_LIST_DOWNLOAD_MASK, TextureEx.class);


			assetManager.load(FILE_LIST_RANDOM_BG, TextureEx.class);


		assetManager.load(FILE_LIST_RANDOM_CIRCLE, TextureEx.class);

		assetManager.load(FILE_LIST_DOWNLOAD_MARK, TextureEx.class);
		assetManager.load(FILE_LIST_DELETE_BUTTON, TextureEx.class);
		assetManager.load(FILE_LIST_DELETE_BUTTON_GRADIENT, TextureEx.class);

		// リストサムネイル用の文字のアセットロード
		assetManager.load("ListThumbnail_Comingsoon_String",
				TextTexture.class, ListThumbnail.getTitleParameter(Color.WHITE,con
						.getString(R.string.coming_soon)));

		// The random entry's label is drawn in mid grey (102, 102, 102), while the other list
		// labels are white.
		assetManager.load("ListThumbnail_Randam_String",
				TextTexture.class, ListThumbnail.getTitleParameter(Color.rgb(102,102,102),con
						.getString(R.string.random_by_day)));

		assetManager.load("ListThumbnail_Download_String",
				TextTexture.class, ListThumbnail.getTitleParameter(Color.WHITE,con
						.getString(R.string.download)));

		// リストメインのアセットロード


			assetManager.load("List_Description", TextImageEx.class,
					List.getDescriptionParameter(con.getString(R.string.choose_wallpaper)));
			// Reuses the change_wallpaper_description string that the menu row also renders.
			assetManager.load("List_WallpaperDescription", TextImageEx.class,
					List.getWallpaperDescriptionParameter(con.getString(R.string.change_wallpaper_description)));


		assetManager.load(FILE_FOOTER_BG, TextureEx.class);

		assetManager.load(FILE_FOOTER_MENU_BUTTON, TextureEx.class);

		assetManager.load(FILE_FOOTER_LIST_BUTTON, TextureEx.class);

		assetManager.load(FILE_FOOTER_TIMESHIFT_BUTTON, TextureEx.class);

		// サムネイル設定時用カバー
		assetManager.load(FILE_SETTING_CIRCLE, TextureEx.class);

		// The setting cover has two messages, one while a wallpaper is being set and one when it
		// is done, both built with the same parameter helper.
		assetManager.load("SettingCover_complete-message", TextImageEx.class,
				SettingCover.getMessageParameter(con
						.getString(R.string.setup_complete)));

		//メッセージ文章
		assetManager.load("SettingCover_setting-message", TextImageEx.class,
				SettingCover.getMessageParameter(con
						.getString(R.string.now_setting)));

	}

	/**
	 * AssetManager.get throws if the border texture has not finished loading, so this is only
	 * valid after initAssetLoad's queue has been processed.
	 */
	public TextureEx getBorderTexture() {
		return  assetManager.get(FILE_1PX_BORDER,TextureEx.class);
		}

	/**
	 * Picks where one thumbnail's texture comes from and queues it under requestId.
	 */
	private void requestLoadThumbnailData(String requestId,ThumbnailData data,Heritage defaltHeritage,HeritagePhoto defaultPhoto){

		Heritage thumbHeritage = data.getHeritage();
		TextureExLoader.TextureExParameter param;
		//ランダム壁紙の処理
		if(data.isRandam()){
			// The random check comes first, so the random slot always shows its default thumbnail
			// from INDEX_ZIP, even when the random heritage is the current one.
			param =  new TextureExLoader.TextureExParameter(INDEX_ZIP,thumbHeritage.getDefaultThumbnail(),
					false,1);
		}else if(StringUtil.eq(thumbHeritage.getId(),currentHeritage.getId() )) {
			// The current heritage shows the half-size photo from its downloaded file, the same
			// image as the time shift texture.
			param =  new TextureExLoader.TextureExParameter(defaltHeritage.getDownloadedFile().getId(),defaultPhoto.getHalfPhotoId(),
					false,1);
		}else{
			param =  new TextureExLoader.TextureExParameter(INDEX_ZIP,thumbHeritage.getDefaultThumbnail(),
					false,1);
		}

		// Queued only; the texture is available after the AssetManager has finished updating.
		assetManager.load(requestId,TextureEx.class,	 param);



	}

	//ヘッダーに用いるタイトルデータのアセットロード
	private void requestLoadHeaderInfo(String heritageNameFieldName,String countryFieldName,ThumbnailData data){


		// Uses the localized name and country text of the slot's heritage, which for the random
		// slot is the random heritage.
		String heritageName =data.getHeritage().getName().localText();
		String countryName=data.getHeritage().getCountry().localText();

		assetManager.load(heritageNameFieldName,
				TextImageEx.class,
				HeaderInfo.getHeritageParameter(heritageName));
		assetManager.load(countryFieldName,
				TextImageEx.class,
				HeaderInfo.getCountryParameter(countryName));



	}

	/**
	 * Recentres the visible window on the current thumbnail number and pushes new data into all
	 * five thumbnail and header slots. It needs the List and Header to hold at least five entries
	 * each.
	 */
	public void setThumbnails(boolean isCenterRandom) {
		PreferenceManager pm =PreferenceManager.getInstance();
		ResourceManager rm =ResourceManager.getInstance();
		int centerNum = getCurrentThumbnailNumber();
		int leftEdgeNum = getThumbnailNumber(centerNum - 2);
		int rightEdgeNum = getThumbnailNumber(centerNum+ 2);


		//サムネイルの状態を記憶しておく
		thumbnailHead = leftEdgeNum;
		thumbnailTail = rightEdgeNum;

		//サムネイル・ヘッダーの表示更新

		ThumbnailData thmbnailData;

		// Slot i gets ring slot leftEdgeNum+i, wrapped by getThumbnailData, the same order
		// initAssetLoad used.
		for(int i=0;i<5;i++){

			thmbnailData = getThumbnailData(leftEdgeNum+i)	;
			//サムネイル
			rm.getList().getThumbnails().get(i).setThumbnailData(thmbnailData, true);
			//ヘッダー
			rm.getHeader().getHeaderInfos().get(i).setThumbnailData(thmbnailData, true);
		}

		// Offsets are reset after the data changes so both rows show the new centre without
		// leftover scroll.
		rm.getList().resetOffset();
		ResourceManager.getInstance().getHeader().resetOffset();

		// The header's centre info is made visible again after the refresh.
		ResourceManager.getInstance().getHeader().getCenterInfo().setVisible(true);
	}
	/**
	 * 世界遺産を返す。
	 * @param id
	 * @return
	 */
	public Heritage getHeritageById(String id){
		// Searches the local heritages array in order and returns the first match, or null when no
		// id matches.
		Heritage rtn = null;
		for(Heritage heritage: heritages){
			if(StringUtil.eq(heritage.getId(), id)){
				rtn = heritage;
				break;
			}
		}
		return rtn;
	}

	/**
	 * ランダム表示用の世界遺産を選ぶ
	 * @return
	 */
	public Heritage generateRandomHeritage() {
		// In random mode this returns the operator's current heritage; otherwise it asks for a
		// random heritage other than the saved current id.
		HeritageOperator ope = HeritageOperator.getInstance();
		String currentHeritageId = PreferenceManager.getInstance().getCurrentHeritage();
		/**
		 * 壁紙ランダムのチェック
		 * 該当がない場合は現在のものを返す。
		 */
		Heritage currentHeritage = null;
		boolean isRandom = PreferenceManager.getInstance()
				.isWallpaperRandomChange();
		if (isRandom) {
			currentHeritage = ope.getCurrentHeritage();
		} else {
			currentHeritage = ope.getRandomHeritageWithoutId(currentHeritageId);
		}
		// Falls back to the current heritage when the operator has no other heritage to offer.
		if (currentHeritage == null) {
			currentHeritage = ope.getCurrentHeritage();
		}
		return currentHeritage;
	}

	/**
	 * Marks the first heritage with this id as not downloaded and clears its file id, then lets
	 * the List update its display.
	 */
	public void heritageRemoved(String heritageId) {
		for (Heritage h : heritages) {
			if (StringUtil.eq(heritageId, h.getId())) {
				h.setDownloaded(false);
				h.setDownloadedFileId("");
				break;
			}
		}
		// The List is notified even when no heritage matched the id.
		getList().heritageRemoved(heritageId);
	}

	/**
	 * @param article
	 *            世界遺産
	 * @return 情報タブに表示する文字列を返す。
	 */
	public String getInformationString(HeritagePhoto photo, Heritage article) {
		// Takes the camera and lens from the heritage and builds the same text as the
		// three-argument version.
		return getInformationString(photo, article.getCameraData(),
				article.getLensData());
	}

	/**
	 * @return 情報タブに表示する文字列を返す。
	 */
	public String getInformationString(HeritagePhoto photo, CameraData camera,
			LensData lens) {

		// For a photo running 06:00 to 08:00 with id number 4 this gives "06:00 - 08:00 [4/12]  "
		// followed by the camera name, a comma and the lens spec; the total of 12 is fixed here.
		return photo.getStartTimeWithColon() + " - "
				+ photo.getEndTimeWithColon() + " [" + photo.getIdNumber()
				+ "/12]" + "  " + camera.getName() + ", " + lens.getSpec();
	}

	//ダウンロードされたデータが存在するかどうか
	public boolean isDataExist(String fileName,boolean isExternal) {

		// Calling getContext is what creates fileUtil when it is still null.
		if (fileUtil == null) {
			getContext();
		}
		return  fileUtil.isDataExists(fileName, isExternal);
	}

	public boolean isExternalStorageMount() {

		if (fileUtil == null) {
			getContext();
		}
		return  fileUtil.isSDMounted();
	}

	public boolean isDataExists(String path,boolean isExternal){
		if (fileUtil == null) {
			getContext();
		}
		return fileUtil.isDataExists( path, isExternal);
	}

	/**
	 * Checks the storage currently selected in preferences.
	 */
	public boolean isDataExists(String path){
		return isDataExists(path,PreferenceManager.getInstance().isStorageExternal());
	}

	/**
	 * Same lazy FileUtil setup as the other file helpers; the copy result is returned as given by
	 * FileUtil.
	 */
	public boolean copyDataToInternalFromExternal(String path) {

		if (fileUtil == null) {
			getContext();
		}
		return fileUtil.copyDataToInternalFromExternal(path);
	}

	/**
	 * Looks in whichever storage preferences currently select.
	 */
	public File getFileInStorage(String path) {
		return getFileInStorage(path,PreferenceManager.getInstance().isStorageExternal());
	}

	public File getFileInStorage(String path, boolean isExternal) {
		if (fileUtil == null) {
			getContext();
		}
		return fileUtil.getData(path, isExternal);
	}

	/** ExecuteServicesが必要な時に返す
	 * @return
	 */
	public ExecutorService getExecutorService() {

		// The executor belongs to the main screen, so setMainScreen must have been called first.
		return mainScreen.getExecutorService();
	}

	/*
	 * String リソース取得
	 *
	 * @param resId
	 * @return
	 */
	public String rString(int resId) {

		// getText may return styled text; toString keeps only the plain characters.
		return ContextManager.getInstance().getContext().getText(resId).toString();
	}

	public FileUtil getFileUtil() {
		// The only public way to reach the shared FileUtil, created on demand in the same way as
		// the other file helpers.
		if (fileUtil == null) {
			getContext();
		}
		return fileUtil;
	}

}
