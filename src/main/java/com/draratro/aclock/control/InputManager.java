/*
 * Acts as the one gesture listener and routes each gesture to one of four screen dispatchers,
 * chosen by EventManager's current mode. The dispatchers are injected through setters, and each
 * must be set before gestures arrive in a mode that uses it. While touchable is false, no gesture
 * is routed. Back key presses that no dispatcher claims end the main activity, and that includes
 * every back press made while touch is disabled.
 */
package com.draratro.aclock.control;

import android.util.Log;

import com.badlogic.gdx.math.Vector2;

import jp.zalleza.gdx.control.GestureDetectorEx;

/**
 * 入力コントローラ.
 */
public class InputManager implements GestureDetectorEx.GestureListenerEx {

    public static final String LOG = InputManager.class.getSimpleName();

    /**
     * Cleared by DetailInputDispatcher while a panel tween runs, and set again when the tween
     * ends.
     */
    private boolean touchable = true;

    /**
     * Created eagerly; the private constructor keeps this as the only instance.
     */
    private static InputManager instance = new InputManager();

    private MainInputDispatcher mainInputDispatcher;
    private ListInputDispatcher listInputDispatcher;
    private MenuInputDispatcher menuInputDispatcher;
    private DetailInputDispatcher detailInputDispatcher;

    private InputManager() {
    }

    public static InputManager getInstance() {
        return instance;
    }

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		Log.d("InputManager", "touchDown: ");

		if (touchable) {
			Log.d("Touch", "true");
			// touchDown is forwarded only in the main and list modes.
			switch (EventManager.getInstance().getMode()) {
				case EventManager.MODE_MAIN:
					mainInputDispatcher.touchDown(x,y,pointer,button);
					break;
				case EventManager.MODE_LIST:
					listInputDispatcher.touchDown(x,y,pointer,button);
					break;
				case EventManager.MODE_MENU:
					break;
				case EventManager.MODE_DETAIL:
					break;
			}
		}

		// Reports true even when touch is off or the mode ignores the touch.
		return true;
	}

    @Override
    public boolean tap(float x, float y, int count, int button) {
        // Only list mode passes its dispatcher's result back; every other mode, and disabled
        // touch, return false.
        boolean rtn = false;
        if (touchable) {
            switch (EventManager.getInstance().getMode()) {
                case EventManager.MODE_MAIN:
                    mainInputDispatcher.tap(x, y, count, button);
                    break;

                case EventManager.MODE_MENU:
                	menuInputDispatcher.tap(x, y, count, button);
                    break;

                case EventManager.MODE_LIST:
                    rtn = listInputDispatcher.tap(x,y,count,button);
                    break;

                case EventManager.MODE_DETAIL:
                	detailInputDispatcher.tap(x,y,count,button);
                    break;
            }
        }

        return rtn;
    }

    @Override
    public boolean longPress(float x, float y) {
    	 // Long presses reach only the list dispatcher; all other modes return false.
    	 boolean rtn = false;
    	 if (touchable) {
             switch (EventManager.getInstance().getMode()) {
                 case EventManager.MODE_MAIN:
                     break;

                 case EventManager.MODE_MENU:
                     break;

                 case EventManager.MODE_LIST:
                     rtn = listInputDispatcher.longPress(x, y);
                     break;

                 case EventManager.MODE_DETAIL:
                     break;
             }
         }
    	return rtn;
    }


    @Override
    public boolean fling(float velocityX, float velocityY, int button) {

        if (touchable) {
            switch (EventManager.getInstance().getMode()) {
                case EventManager.MODE_MAIN:
                	mainInputDispatcher.fling(velocityX,velocityY,button);
                    break;

                case EventManager.MODE_MENU:
                	menuInputDispatcher.fling(velocityX,velocityY,button);
                	break;

                case EventManager.MODE_LIST:
                	// In list mode, a fling becomes listMoveUp with the horizontal velocity,
                	// instead of the dispatcher's fling.
                	listInputDispatcher.listMoveUp(velocityX);
                	break;

                case EventManager.MODE_DETAIL:
                	detailInputDispatcher.fling(velocityX,velocityY,button);
                	break;
            }
        }

        // Always reports the fling as handled, whatever the mode or touch state.
        return true;
    }

    @Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (touchable) {
            switch (EventManager.getInstance().getMode()) {
                case EventManager.MODE_MAIN:
                	mainInputDispatcher.pan(x,y,deltaX,deltaY);
                    break;

                case EventManager.MODE_MENU:
                	menuInputDispatcher.pan(x,y,deltaX,deltaY);
                	break;

                case EventManager.MODE_LIST:
                	// List mode uses only the horizontal delta of a pan.
                	listInputDispatcher.listMove(deltaX);
                	break;

                case EventManager.MODE_DETAIL:
                	detailInputDispatcher.pan(x,y,deltaX,deltaY);
                	break;
            }
        }

        return true;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
	    // panStop, zoom and pinch are not routed to any dispatcher and report false.
	    return false;
    }



	@Override
	public boolean zoom(float initialDistance, float distance) {
        if (touchable) {
        }
        return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
			Vector2 pointer1, Vector2 pointer2) {
        if (touchable) {
        }
		return false;
	}

	@Override
	public void pinchStop() {
	}

	@Override
	public boolean backKeyUp() {
        boolean rtn = false;
        // When touch is off, rtn stays false, which leads to the finish below.
        if (touchable) {
            switch (EventManager.getInstance().getMode()) {

                case EventManager.MODE_MAIN:
                    rtn = mainInputDispatcher.backKeyUp();
                    break;

                case EventManager.MODE_MENU:
                	rtn = menuInputDispatcher.backKeyUp();
                    break;

                case EventManager.MODE_LIST:
                	rtn = listInputDispatcher.backKeyUp();
                	break;

                case EventManager.MODE_DETAIL:
                	rtn = detailInputDispatcher.backKeyUp();
                	break;

            }
        }

        // 必ずバックボタンを取得するようにして、falseのままなら、終了
        if (rtn == false) {
            // For example, pressing back while a detail tween has touch disabled leaves rtn false
            // and closes the main activity.
            ResourceManager.getInstance().getMainActivity().finish();
        }

		return rtn;
	}

    public MainInputDispatcher getMainInputDispatcher() {
		return mainInputDispatcher;
	}

	public void setMainInputDispatcher(MainInputDispatcher mainInputDispatcher) {
		this.mainInputDispatcher = mainInputDispatcher;
	}

	public ListInputDispatcher getListInputDispatcher() {
		return listInputDispatcher;
	}

	public void setListInputDispatcher(ListInputDispatcher listInputDispatcher) {
		this.listInputDispatcher = listInputDispatcher;
	}

	public MenuInputDispatcher getMenuInputDispatcher() {
		return menuInputDispatcher;
	}

	public void setMenuInputDispatcher(MenuInputDispatcher menuInputDispatcher) {
		this.menuInputDispatcher = menuInputDispatcher;
	}

	public DetailInputDispatcher getDetailInputDispatcher() {
		return detailInputDispatcher;
	}

	public void setDetailInputDispatcher(DetailInputDispatcher detailInputDispatcher) {
		this.detailInputDispatcher = detailInputDispatcher;
	}

	/**
     * タッチの有効化・無効化を設定する.
     * @param touchable trueで有効化、falseで無効化
     */
    public void setTouchable(boolean touchable) {
        // DetailInputDispatcher sets this to false in startInfoYTween and back to true in infoOpen
        // and infoClose.
        this.touchable = touchable;
    }

    public boolean isTouchable() {
        return touchable;
    }
}
