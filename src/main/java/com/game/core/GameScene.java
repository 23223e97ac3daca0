/*
 * Base class for a scene driven by CoreController: onEnter runs on entry, update (with elapsed
 * milliseconds) and draw run each pass, and onLeave runs about every 200 ms; the other hooks
 * default to doing nothing.
 */
package com.game.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class GameScene  {
	public int zOrder;
	public Context context;
	public GameBean game;
	
	public GameScene(GameBean game){
		context = game.getAppContext();
		this.game = game;
	}
	
	public abstract void onEnter();	
	public abstract void update(long elapsedTime);
	public abstract void draw(Canvas canvas);	
	public abstract void onLeave();

	public void onTouch(float touchX, float touchY, MotionEvent event,int direction) {

	}

	public void onKeyDown(int keyCode)  {

	}

	public void switchTo(int ID){
		// Only records the request; the loop carries out the switch on its next pass.
		game.setNextState(ID);
	}

	public void onTimer(int param) {
	
	}

	public void onShow() {
	}

	public void onHide() {
	
	}
	
	public void onReset() {
	
	}
	
	public void onKeyUp(int keyCode) {
	
	}

	public void onResume() {
	
	}
}
