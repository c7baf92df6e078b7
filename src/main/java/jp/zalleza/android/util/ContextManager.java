/*
 * Holds one shared Context, set through setContext, and answers audio, window and resource queries
 * through it. Each query reads the field directly, so calling one before setContext throws
 * NullPointerException. BitmapUtil reaches resources through this instance.
 */
package jp.zalleza.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.view.WindowManager;

/**
 * コンテキストを保持する
 * シングルトン
 */
public class ContextManager {

	private Context context = null;
	
	/**
	 * Created eagerly when the class loads, so getInstance always returns the same object.
	 */
	private static ContextManager instance = new ContextManager();
	
	public static ContextManager getInstance() {
		return instance;
	}
	
	/**
	 * サイレントモードか否かを返す
	 * @return true : サイレントモード
	 */
	public boolean isSilentMode() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int mode = audioManager.getRingerMode();
		boolean silentMode = false;
		// Vibrate mode is counted as silent as well, so only normal ringer mode returns false.
		if(mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE) {
			silentMode = true;
		}
		return silentMode;
	}

	/**
	 * ヘッドセットが接続されているかを返す
	 * @return true : ヘッドセットが接続されている
	 */
	public boolean isHeadSetOn(){
		AudioManager audioManager  = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isWiredHeadsetOn();
	}

	/**
	 * スピーカーフォンがオンかを返す
	 * @return true : スピーカーフォンがオン
	 */
	public boolean isSpeakerPhoneOn(){
		AudioManager audioManager  = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isSpeakerphoneOn();
	}

	/**
	 * WindowManagerを取得
	 * @return WindowManager
	 */
	public WindowManager getWindowManager() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm;
	}

	/**
	 * リソースを取得する
	 * @return resource 端末のリソース
	 */
	public Resources getResource() {
		return context.getResources();
	}

	/**
	 * コンテキストを取得する
	 * @return コンテキスト
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * コンテキストを設定する
	 * @param context コンテキスト
	 */
	public void setContext(Context context) {
		// Replaces the held Context for every caller of getInstance.
		this.context = context;
	}
}
