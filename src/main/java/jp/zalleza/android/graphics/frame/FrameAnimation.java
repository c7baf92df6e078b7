/*
 * Plays an ordered list of Frame objects against a clock value supplied by the caller. start(now)
 * returns frame 0 and schedules nextTiming from its timing. Each update(now) made after nextTiming
 * has passed moves one frame forward, wrapping to 0, and returns the bitmap for that frame's
 * resource id from BitmapHolderFactory, or null. A non-looping animation sets isFinish when it
 * wraps, instead of showing frame 0 again.
 */
package jp.zalleza.android.graphics.frame;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Random;

import jp.zalleza.android.graphics.BitmapHolderFactory;
import jp.zalleza.android.util.LogUtil;

/**
 * フレーム情報をまとめて管理するためのクラス。
 */
public class FrameAnimation extends LogUtil{

	/** 再生アニメーションの名前*/
	private String name = null;
	
	/** フレーム情報を保持するための配列*/
	private ArrayList<Frame> frames = new ArrayList<Frame>();
	
	/** 現在のフレーム番号*/
	private int nowFrameNum = 0;
	
	/** 直近のアップデートタイミング*/
	private long lastUpdate = 0;
	
	/** 次回のアップデートタイミング*/
	private long nextTiming = 0;
	
	/** アニメーションループフラグ、1回なら初回ゴールでにFINISHフラグ立つ*/
	private boolean isLoop = false;
	
	/** アニメーション完了フラグ、完了時にTRUE*/
	private boolean isFinish = false;
	
	/** 再生中フラグ*/
	private boolean isStart = false;
	

	/** 次回フレームのリソースキー*/
	private String nextBitmapKey = null;
	/** 次回フレームのリソースID*/
	private Integer nextBitmapResId = null;
	
	
	/**
	 * コンストラクタ。
	 * @param name アニメーション名
	 * @param isLoop ループするか否か
	 */
	public FrameAnimation(String name, boolean isLoop){
		this.name = name;
		this.isLoop = isLoop;
	}
	
	
	/** 
	 * フレームオプションを追加する。
	 * @param frame フレームオプション
	 */
	public void addFrame(Frame frame){
		this.frames.add(frame);
	}
	
	
	/**
	 * アニメーションを再生する。
	 * @param now 現在の時間
	 */
	public Frame start(long now){
		// Returns null and leaves all state untouched when no frames were added. It returns the
		// Frame, not a bitmap, so the caller loads the first image. isStart is not changed here.
		Frame rtn = null;
		
		if( 0 < this.frames.size() ){
			this.isFinish = false;
			this.lastUpdate = now;
			rtn = this.frames.get(0);
			
			if( rtn.getTiming() != null ){
				this.nextTiming = rtn.getTiming()+now;
			}
			
			if( rtn.getRandomFrom() != null && rtn.getRandomTo() != null ){
				Random rand = new Random();
			}
			this.nowFrameNum = 0;
		}
		return rtn;
	}
	
	
	
	/**
	 * アニメーションを終了する。
	 */
	public void stop(){
		this.isFinish = true;
	}
	
	
	/**
	 * アニメーションを更新する。
	 * @param now 現在の時間
	 */
	public Bitmap update(long now){
		Bitmap rtn = null;
		
		// Advances at most one frame per call, however far now is past nextTiming. Without an
		// earlier start, nextTiming is 0, so the first call with a positive now advances at once.
		if( now > this.nextTiming ){

			// Example with three frames: index 2 becomes 0 and index 0 becomes 1. With an empty
			// list the index stays 0.
			this.nowFrameNum = ( (this.nowFrameNum) < (frames.size()-1) ) ? this.nowFrameNum+1 : 0;

			// The non-looping end returns null and leaves nextTiming unchanged; update does not
			// check isFinish, so a later call still advances to frame 1.
			if( this.nowFrameNum == 0 && !this.isLoop ){
				this.isFinish = true;
			}else{
				Frame nextFrame = this.frames.get(this.nowFrameNum);
				
				// A frame without timing keeps the previous nextTiming, so the next update past
				// that time advances again.
				if(nextFrame.getTiming() != null){
					this.nextTiming = nextFrame.getTiming()+now;
				}

				if( nextFrame.getRandomFrom() != null && nextFrame.getRandomTo() != null ){
					Random rand = new Random();
				}

				if(nextFrame.getBitmapKey() != null ){
				}
				// Only bitmapResId produces a bitmap; a frame that has just a bitmapKey makes
				// update return null.
				if(nextFrame.getBitmapResId() != null ){
					BitmapHolderFactory factory = BitmapHolderFactory.getInstance();
					rtn = factory.getBitmapFromResource(nextFrame.getBitmapResId());
				}
			}
		}
		return rtn;
	}
	
	
	/**
	 * アニメーション名を取得する。
	 * @return アニメーション名
	 */
	public String getName(){
		return this.name;
	}

	
	/**
	 * アニメーション名を設定する。
	 * @param name アニメーション名
	 */
	public void setName(String name){
		this.name = name;
	}


	public void setFrames(ArrayList<Frame> frames) {
		// Keeps the given list itself, not a copy; getFrame below likewise returns the live list,
		// so changes made through it affect playback.
		this.frames = frames;
	}


	public ArrayList<Frame> getFrame() {
		return this.frames;
	}


	public long getLastUpdate() {
		return this.lastUpdate;
	}


	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}


	public long getNextTiming() {
		return this.nextTiming;
	}


	public void setNextTiming(long nextTiming) {
		this.nextTiming = nextTiming;
	}


	public boolean getIsLoop() {
		return this.isLoop;
	}


	public void setIsLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}


	public boolean getIsFinish() {
		return this.isFinish;
	}


	public void setIsFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}


	public boolean getIsStart() {
		return this.isStart;
	}


	public void setIsStart(boolean isStart) {
		this.isStart = isStart;
	}


	public String getNextBitmapKey() {
		return this.nextBitmapKey;
	}


	public void setNextBitmapKey(String nextBitmapKey) {
		this.nextBitmapKey = nextBitmapKey;
	}


	public Integer getNextBitmapResId() {
		return this.nextBitmapResId;
	}


	public void setNextBitmapResId(Integer nextBitmapResId) {
		this.nextBitmapResId = nextBitmapResId;
	}
	
	

	
	
}
