/*
 * A SurfaceView that runs the game loop on its own thread and routes input to the current scene.
 * Each pass of run reads the current and next state from GameBean, enters, resets or switches
 * scenes through PhaseFactory, calls update with the milliseconds since the last pass, and draws
 * the scene on the locked surface canvas. resume starts the thread and pause stops and joins it;
 * surfaceChanged fixes the scale factors once and marks the surface ready. Key and touch events
 * reach a scene only while current and next state are equal, that is, while no switch is pending.
 */
package com.game.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.game.config.ScreenSettings;
import com.game.resource.DrawableCache;
import com.game.resource.PaintFactory;
import com.game.resource.PhaseFactory;
import com.game.resource.SoundManager;

public class CoreController extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Shared with the game thread; clearing it ends the loop after its current pass.
	 */
	private volatile boolean running;
	/**
	 * Set by surfaceChanged and cleared by surfaceDestroyed; passes while it is false do nothing
	 * but check the flags again.
	 */
	private volatile boolean surfaceReady;
	private long lastFrame;
	private long lastRender;
	private GameBean gameBean;
	private SurfaceHolder surfaceHolder;
	private Thread gameThread;
	private PhaseFactory sceneManager;
	private DrawableCache imageConfig;
	private SoundManager musicConfig;
	private PaintFactory drawConfig;
	private float touchX;
	private float touchY;
	private float downX;
	private float downY;

	public CoreController(Context context, AttributeSet attrs) {
		super(context, attrs);
		gameBean = (GameBean) context.getApplicationContext();
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		sceneManager = gameBean.getSceneManager();
		imageConfig = gameBean.getImageConfig();
		musicConfig = gameBean.getMusicConfig();
		drawConfig = gameBean.getDrawConfig();
		running = false;
		surfaceReady = false;
	}

	/**
	 * Draws the given scene onto a new screen-sized ARGB bitmap, after first filling it with paint
	 * 0.
	 */
	private Bitmap renderScene(int index) {
		GameScene scene = sceneManager.getHandler(index);
		Bitmap stateBitmap = Bitmap.createBitmap(ScreenSettings.screenWidth,
				ScreenSettings.screenHeight, Bitmap.Config.ARGB_8888);
		Canvas stateCanvas = new Canvas(stateBitmap);
		CanvasHelper.drawRect(stateCanvas, 0, 0, ScreenSettings.screenWidth,
				ScreenSettings.screenHeight, drawConfig.getPaint(0));
		scene.draw(stateCanvas);
		return stateBitmap;
	}

	private void setStateImage(Bitmap bm) {
		imageConfig.putBitmap(-2, bm);
	}

	public void pause() {
		sceneManager.getHandler(gameBean.getCurrentState()).onShow();
		gameBean.saveSettings();
		if (running) {
			running = false;
			// join waits until run has seen running false and returned, so no drawing happens
			// after pause returns; an interrupt or other failure is only logged.
			try {
				gameThread.join();
			} catch (Exception e) {
				Log.v("TEST", "pause e:" + e);
			}
		}
	}

	/**
	 * True when more than last milliseconds have passed since marker.
	 */
	public boolean isElapsed(long last, long marker) {
		long elapsed = System.currentTimeMillis() - marker;
		return (elapsed > last);
	}

	public void resume() {
		gameBean.loadSettings();
		sceneManager.getHandler(gameBean.getCurrentState()).onHide();
		if (!running) {
			running = true;
			// Both time markers restart here so the first update after a resume does not receive
			// the whole paused time.
			lastRender = System.currentTimeMillis();
			lastFrame = System.currentTimeMillis();
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	public void activate() {
		if (gameBean.getCurrentState() == gameBean.getNextState())
			sceneManager.getHandler(gameBean.getCurrentState()).onResume();
	}

	public GameBean getGameBean() {
		return gameBean;
	}

	public DrawableCache getImageConfig() {
		return imageConfig;
	}

	public SoundManager getMusciConfig() {
		return musicConfig;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (gameBean.getCurrentState() == gameBean.getNextState())
			sceneManager.getHandler(gameBean.getCurrentState()).onKeyDown(
					keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (gameBean.getCurrentState() == gameBean.getNextState())
			sceneManager.getHandler(gameBean.getCurrentState()).onKeyUp(keyCode);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gameBean.getCurrentState() == gameBean.getNextState()) {
			GameScene gameScene = sceneManager.getHandler(gameBean
					.getCurrentState());
			// Converts screen pixels to design coordinates: it removes the canvas offset that run
			// applies with translate, then divides by the scale factors.
			float gameX = (event.getX() - ScreenSettings.velocityY)
					/ ScreenSettings.speed;
			float gameY = (event.getY() - ScreenSettings.accel)
					/ ScreenSettings.gain;
			switch (event.getAction()) {
			case android.view.MotionEvent.ACTION_MOVE:
				touchX = event.getX();
				touchY = event.getY();
				float dX = Math.abs(touchX - downX);
				float dY = Math.abs(touchY - downY);
				// angle is the swipe's angle from the horizontal in degrees. For example, dX 3 and
				// dY 4 give hypotenuse 5 and asin of 0.8, about 53.1, rounded to 53; that is above
				// 45, so a move upward (touchY below downY) gives direction 1.
				double hypotenuse = Math.sqrt(dX * dX + dY * dY);
				double angle = Math.asin(dY / hypotenuse) / Math.PI * 180;
				int angle2 = Math.round((float) angle);

				// swipe direction: 1 up, 2 down, 3 left, 4 right, 0 none
				int direction = 0;
				if (touchY < downY && angle2 > 45)
					direction = 1;
				else if (touchY > downY && angle2 > 45)
					direction = 2;
				else if (touchX < downX && angle2 <= 45)
					direction = 3;
				else if (touchX > downX && angle2 <= 45)
					direction = 4;
				// Moves of 10 pixels or less are dropped, and each delivered move becomes the new
				// anchor, so a long drag arrives as a series of steps of just over 10 pixels each.
				if (hypotenuse > 10) {
					gameScene.onTouch(gameX, gameY, event, direction);
					downX = event.getX();
					downY = event.getY();
				}
				return false;
			// ACTION_DOWN records the anchor for later moves and then falls through, so down, up
			// and every other action reach the scene with direction 0.
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
			case MotionEvent.ACTION_UP:
			default:
				gameScene.onTouch(gameX, gameY, event, 0);
			}
		}
		return true;
	}

	@Override
	public void run() {
		GameScene gameScene;
		int currentScene;
		while (running) {
			if (surfaceReady) {
				currentScene = gameBean.getCurrentState();
				int nextScene = gameBean.getNextState();
				// -1: nothing entered yet, start with scene 2
				if (currentScene == -1) {
					// On the first pass scene 2 is entered, and both states end up as 2.
					gameScene = sceneManager.getHandler(2);
					gameScene.onEnter();
					nextScene = 2;
					currentScene = nextScene;
				} else if (currentScene != nextScene
						&& nextScene != -2) {
					// The snapshot is taken before the outgoing scene is reset and the managers
					// cleared, and it is stored under image key -2 after the clearing.
					Bitmap bm = renderScene(currentScene);
					sceneManager.getHandler(currentScene).onReset();
					sceneManager.clear();
					imageConfig.clear();
					setStateImage(bm);

					// -3 re-enters the current scene
					if (nextScene == -3)
						nextScene = currentScene;
					else
						currentScene = nextScene;
					gameScene = sceneManager.getHandler(nextScene);
					// A missing scene returns from run, which ends the game thread.
					if (gameScene == null)
						return;
					gameScene.onEnter();
				} else {
					gameScene = sceneManager.getHandler(currentScene);
					// With no switch pending, the two locals are swapped, so that below nextScene
					// holds the value stored as the current state and currentScene the value
					// stored as the next one. When both are equal, the same pair is written back;
					// when the next state is -2, currentScene becomes -2.
					int sceneTemp = currentScene;
					currentScene = nextScene;
					nextScene = sceneTemp;
				}
				// -2 requests leaving the game
				if (currentScene != -2) {
					// In every branch nextScene is stored as the current state and currentScene as
					// the next state. After the first pass or a switching pass, both equal the
					// scene just entered.
					gameBean.setCurrentState(nextScene);
					gameBean.setNextState(currentScene);
				} else
					gameBean.exitGame();
				// update receives the milliseconds since the previous pass.
				gameScene.update(System.currentTimeMillis() - lastFrame);
				lastFrame = System.currentTimeMillis();
				// 1000 / 5 is 200, so onLeave is called at most once per 200 milliseconds, only
				// when more than that has passed since the last call.
				if (isElapsed(1000 / 5, lastRender)) {
					lastRender = System.currentTimeMillis();
					gameScene.onLeave();
				}
				// lockCanvas may return null. The finally block posts only a canvas that was
				// locked, and any exception while drawing is logged so the loop keeps going.
				Canvas c = surfaceHolder.lockCanvas();
				try {
					// The whole screen is filled with paint 3 before the translate, so the area
					// outside the offset is covered too.
					c.drawRect(0, 0, ScreenSettings.screenWidth,
							ScreenSettings.screenHeight, drawConfig.getPaint(3));
					c.translate(ScreenSettings.velocityY, ScreenSettings.accel);
					gameScene.draw(c);
				} catch (Exception e) {
					Log.v("TEST", "run e:" + e);
				} finally {
					if (c != null)
						surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int width,
			int height) {
		// Sizing happens only once, guarded by GameBean's sized flag, and only while the loop is
		// running.
		if (running && !gameBean.isSized()) {
			ScreenSettings.screenWidth = width;
			ScreenSettings.screenHeight = height;
			// Image -1 only provides a reference size for scale and alpha, and it is removed from
			// the cache once measured.
			Drawable bitmap = imageConfig.getDrawable(-1);
			int bitmapWidth = bitmap.getIntrinsicWidth();
			int bitmapHeight = bitmap.getIntrinsicHeight();
			imageConfig.remove(-1);
			ScreenSettings.scale = width / (float) bitmapWidth;
			ScreenSettings.alpha = height / (float) bitmapHeight;
			// speed and gain map the 1280 by 752 design space onto the surface: a 1920 by 1128
			// surface gives 1.5 for both, and maxSpeed 30.
			ScreenSettings.speed = width / 1280.0F;
			ScreenSettings.gain = height / 752.0F;
			ScreenSettings.maxSpeed = 20 * ScreenSettings.speed;
			gameBean.setSized(true);
		}
		// Set on every surface change, including the first, which lets the loop start drawing.
		surfaceReady = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		setFocusable(true);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		surfaceReady = false;
		pause();
	}
}
