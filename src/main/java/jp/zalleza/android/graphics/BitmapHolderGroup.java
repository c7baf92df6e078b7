/*
 * Groups child holders so they move, fade, register for touch and draw as one unit under a shared
 * lock. Each update advances the group's own frame animation and transition, measures the
 * children, and works out the group's placement from its alignment, its offset and the parent's
 * origin. It then updates each child against that origin and stores a canvas translation. draw
 * later replays that translation, plus optional rotation and horizontal mirroring, and paints the
 * children in list order between save and restore, so update must run before draw in each frame.
 */
package jp.zalleza.android.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;

import jp.zalleza.android.event.TouchDispatcher;
import jp.zalleza.android.event.TouchListenerDepthComparator;
import jp.zalleza.android.graphics.frame.FrameAnimationCallBack;
import jp.zalleza.android.graphics.transitions.TransitionProperty;

public class BitmapHolderGroup extends BitmapHolder {
	
	/**
	 * Scratch rect reused in update so no rect is allocated per child per frame.
	 */
	public Rect tmpRect = new Rect();
	
	/**
	 * Re-sorted by TouchListenerDepthComparator on each add; draw paints in this order, so later
	 * entries end up on top.
	 */
	public ArrayList<BitmapHolder> holders = new ArrayList<BitmapHolder>();
	
	/**
	 * Canvas translation computed by update and applied in draw.
	 */
	public float translateX = 0;
	public float translateY = 0;
	
	/**
	 * Base size of the group's own box; update unions each child's rect onto it to form orgRect.
	 */
	private int heightPixels = 0;
	private int widthPixels = 0;
	
	/**
	 * Upper bound for alphaRatio; setAlphaRatio clamps to it.
	 */
	private float alphaRatioMax = 1f;
	
	public BitmapHolderGroup(){
		
		super();
		
		isBitmapHolder = false;
	}
	
	/**
	 * 自分と付随する Holder 群を、Canvas から削除します。
	 * シーンから削除追加する際に使用してください。
	 */
	@Override
	public void remove(){
		synchronized(lock){
			for(BitmapHolder holder :  holders){
				holder.remove();
			}
		}
	}
	
	/**
	 * Canvas の描画を更新します。
	 * このメソッドを毎フレーム呼んでください。
	 * <br>
	 * 親の HolderGroup 座標に合わせて移動するために parentX, parentY を引数にします。
	 */
	@Override
	public void update(final long now, final int parentX, final int parentY){
		synchronized(lock){
			
			updateFrameAnimation(now);
			
			//トランジション
			updateTransition(now);
			
			setGlobalRect(parentX, parentY);
			
			// orgRect starts as the group's base box in its own coordinates and grows to cover
			// every child; e.g. a base of 100x50 with a 40x20 child at (80, 10) gives (0, 0, 120,
			// 50).
			orgRect.set(0, 0, widthPixels, heightPixels);
			tmpRect.set(0, 0, widthPixels, heightPixels);
			
			final int holdersLen = holders.size();
			
			for(int i=0; i<holdersLen; i++){
				final BitmapHolder holder = holders.get(i);
				tmpRect.set(holder.getX(), holder.getY(), holder.getX() + Math.round(holder.getWidth())
													, holder.getY() + Math.round(holder.getHeight()));
				orgRect.union(tmpRect);
			}

			// Local position of the group from its alignment and offset; the parent's origin is
			// added only for globalRect and the children, because a nested group's draw runs under
			// the parent's translate already.
			final float toX = align.getBasePoint(getX(), getWidth()) + offset.x;
			final float toY = valign.getBasePoint(getY(), getHeight()) + offset.y;

			//  親の HolderGroup の座標 (parentX, parentY) を足す
			final int thisPointX = (int)toX + parentX;
			final int thisPointY = (int)toY + parentY;
			
			globalRect.set(thisPointX, thisPointY, thisPointX + getWidth(), thisPointY + getHeight());
		
			//各要素の更新
			//HolderGroup の原点座標 (thisPointX, thisPointY) を渡す
			for(int i=0; i<holdersLen; i++){
				final BitmapHolder holder = holders.get(i);
				holder.update(now, thisPointX, thisPointY);
				
				//自分が含む holder の globalRect も union
				globalRect.union(holder.globalRect);
			}
			
			//本番
			
			if(reverse){
				// draw flips x with scale(-1, 1) before translating, so a child at local x lands
				// at toX + width - x, mirrored inside the group's width; e.g. toX 10, width 100
				// and x 0 end at 110.
				translateX = (-toX - getWidth());
				translateY = toY;
			} 
			else {
				translateX = toX;
				translateY = toY;
			}
			
			// Camera-relative groups shift by the camera position; under the flip cameraX is
			// added, which after negation moves the group left by cameraX, just as in the
			// unflipped case.
			if(isCameraRelative){
				cameraCull();
				
				final float cameraX = renderCamera.getX();
				final float cameraY = renderCamera.getY();
				
				if(reverse){
					translateX = (-toX - getWidth() + cameraX);
					translateY = (toY - cameraY);
				}
				else {
					translateX = toX - cameraX;
					translateY = toY - cameraY;
				}
				
			}
			else {
				normalViewCull();
			}
			
		}
	}
	
	@Override
	public void setAlphaRatio(float alphaRatio){
		// Clamps to 0..alphaRatioMax before pushing the same value to every child; e.g. a max of
		// 0.5 and a request of 0.8 store 0.5.
		if(alphaRatio < 0){
			alphaRatio = 0 ;
		} 
		else if(alphaRatioMax < alphaRatio){
			alphaRatio = alphaRatioMax;
		}
		this.alphaRatio = alphaRatio;
		dLog(" toset AlphaRatio " , alphaRatio ," MAX : " , alphaRatioMax , " ALPHA RATIO " , this.alphaRatio);
		
		//付随する HolderGroup にも実行
		final int holdersLen = holders.size();
		for(int i=0; i<holdersLen; i++){
			BitmapHolder holder = holders.get(i);
			holder.setAlphaRatio(this.alphaRatio);
		}
	}
	
	@Override
	public void addCallBack(final TouchDispatcher touchDispatcher) {

		// Registers the group, then the children present at this moment; holders added later are
		// not registered by this call.
		super.addCallBack(touchDispatcher);

		//付随する TouchDispatcher も登録
		final int holdersLen = holders.size();
		for(int i=0; i<holdersLen; i++){
			final BitmapHolder holder = holders.get(i);
			holder.addCallBack(touchDispatcher);
		}
	}
	
	
	
	/**
	 * 自分に付随する要素を追加します。
	 */
	public void addHolder(BitmapHolder holder){
		synchronized(lock){
			holders.add(holder);
			//深さでソート
			Collections.sort(holders, new TouchListenerDepthComparator());
		}
	}
	
	/**
	 * 自分に付随する要素を削除します。
	 */
	public void removeHolder(BitmapHolder holder){
		// Only unlinks the child; it does not call remove on it.
		synchronized(lock){
			holders.remove(holder);
		}
	}
	
	/**
	 * Canvas に描画します。
	 */
	@Override
	public void draw(Canvas canvas){
		
		// Skips all drawing while drawCull is set.
		if(!drawCull){
			synchronized(lock){
				
				// save and restore bracket the rotate, flip and translate so they do not leak into
				// whatever draws after the group.
				canvas.save();
				
				if(getRotate() != 0){
					// The pivot is the group's offset position plus half of its orgWidth and
					// orgHeight.
					canvas.rotate(getRotate()
							, getX() + offset.x + orgWidth()/2
							, getY() + offset.y + orgHeight()/2);
				}
				
				if(reverse){
					canvas.scale(-1, 1);
				}
				
				canvas.translate(translateX, translateY);
				
				
				final int holdersLen = holders.size();
				for(int i=0; i<holdersLen; i++){
					BitmapHolder holder = holders.get(i);
					holder.draw(canvas);
				}
				
				if(getIsDebug()){
					canvas.drawRect(orgRect, debugPaint);
				}
				
				canvas.restore();
			}
		} 
	}
	
	@Override
	public void updateFrameAnimation(long now){
		if(currentFrameAnimation != null){
			changeBitmap = currentFrameAnimation.update(now);
			// On finish, the callback registered under the animation's name runs once, and the
			// animation is then cleared so later updates skip it.
			if(currentFrameAnimation.getIsFinish()){

				FrameAnimationCallBack faCallBack = frameAnimationCallBacks.get(currentFrameAnimation.getName());
				if(faCallBack != null) faCallBack.callback();
				
				currentFrameAnimation = null;
			}
		}
	}
	
	@Override
	public void setTransitionStep(TransitionProperty[] transitionSteps){
		super.setTransitionStep(transitionSteps);
		
		//アルファ値も取得される模様
		for(int i=0; i<transitionSteps.length; i++){
			TransitionProperty tp = transitionSteps[i];

			// Routing alphaRatio through setAlphaRatio clamps it to alphaRatioMax and passes it to
			// the children.
			if (tp.getName().equals("alphaRatio")) {
				dLog("ALPHA RATIO " + String.valueOf(tp.getCurrent()));
				setAlphaRatio(tp.getCurrent());
			}
		}
	}
	
	public int getHeightPixels(){
		return heightPixels;
	}
	
	public void setHeightPixels(final int heightPixels){
		this.heightPixels = heightPixels;
	}
	
	public int getWidthPixels(){
		return widthPixels;
	}
	
	public void setWidthPixels(final int widthPixels){
		this.widthPixels = widthPixels;
	}
	
	public float getAlphaRatioMax(){
		return alphaRatioMax;
	}
	
	public void setAlphaRatioMax(final float alphaRatioMax){
		dLog("SET ALPHA RATIO MAX " , (alphaRatioMax));
		this.alphaRatioMax = alphaRatioMax;
		// Lowering the max pulls the current alpha down to it, and setAlphaRatio then pushes the
		// result to the children; raising the max leaves alpha unchanged.
		alphaRatio = (alphaRatio > alphaRatioMax ) ?   this.alphaRatioMax : alphaRatio;
		setAlphaRatio(alphaRatio);
		dLog("THIS ALPHA RATIO MAX " , (this.alphaRatioMax) , " ALPHA RAITO " , alphaRatio);
	}
	
}
