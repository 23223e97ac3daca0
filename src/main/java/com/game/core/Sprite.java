/*
 * Base for objects drawn at a position in design coordinates, with animation frame counters and
 * hit bounds that follow its scale. The drawing methods fetch drawables and paints from the game's
 * caches and forward them to CanvasHelper.
 */
package com.game.core;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.game.config.ScreenSettings;
import com.game.resource.DrawableCache;
import com.game.resource.PaintFactory;
import com.game.resource.SoundManager;

public class Sprite {
	public float scale;
	public int frame;
	public int prevFrame;
	public int frameCounter;
	public int x;
	public int y;
	/**
	 * bounds multiplied by scale and truncated. It is null until setBounds or setScale runs, so
	 * contains needs one of them first.
	 */
	private int[] scaledBounds;
	/**
	 * Offsets {minX, minY, maxX, maxY} relative to (x, y), as hitTest reads them.
	 */
	private int[] bounds;
	private DrawableCache imageConfig;
	private SoundManager musicConfig;
	private PaintFactory drawConfig;

	public Sprite(GameBean game) {
		bounds = new int[0];
		scale = 1f;
		imageConfig = game.getImageConfig();
		musicConfig = game.getMusicConfig();
		drawConfig = game.getDrawConfig();
	}

	public void load() {

	}

	public void draw(Canvas c) {

	}

	public void drawText(Canvas c, String text, int x, int y, StylePaint paint) {
		CanvasHelper.drawText(c, text, x, y, paint);
	}

	public void drawCircle(Canvas c, float x, float y, float radius,
			StylePaint paint) {

		CanvasHelper.drawCircle(c, x, y, radius, paint);
	}

	public void drawRect(Canvas c, float x, float y, float width, float height,
			StylePaint paint) {
		CanvasHelper.drawRect(c, x, y, width, height, paint);
	}

	public void drawDrawable(Canvas c, int bitmapKey, int x, int y) {
		Drawable bitmap = getDrawable(bitmapKey);
		CanvasHelper.drawDrawable(c, bitmap, x, y);
	}

	public void drawRotated(Canvas c, int key, int x, int y, float angle) {
		Drawable bitmap = getDrawable(key);
		CanvasHelper.drawRotated(c, bitmap, x, y, angle);
	}

	public void clipArea(Canvas c, int x, int y, int width, int height) {
		CanvasHelper.clipArea(c, x, y, width, height);
	}

	public void drawRoundRect(Canvas canvas, int x, int y, int width,
			int height, StylePaint rectPaint) {
		CanvasHelper.drawRoundRect(canvas, x, y, width, height, rectPaint);
	}

	public void drawScaled(Canvas c, int key, int x, int y, int width, int height) {
		Drawable bitmap = getDrawable(key);
		// CanvasHelper.drawDrawableSized takes pixel sizes, so the design size is scaled here.
		CanvasHelper.drawDrawableSized(c, bitmap, x, y,
				(int) (width * ScreenSettings.speed), (int) (height * ScreenSettings.gain));
	}

	public void setScale(float factor) {
		scale = factor;
		scaledBounds = new int[bounds.length];
		// Bounds {0, 0, 100, 50} at scale 0.5 become {0, 0, 50, 25}.
		for (int i = 0; i < bounds.length; i++) {
			scaledBounds[i] = (int) (bounds[i] * factor);
		}
	}

	public void setX(int i) {
		x = i;
	}

	public void setPosition(int i, int j) {
		x = i;
		y = j;
	}

	public boolean hitTest(int x, int y, int[] bounds) {
		int minX = bounds[0] + getX();
		int minY = bounds[1] + getY();
		int maxX = bounds[2] + getX();
		int maxY = bounds[3] + getY();

		// Strict comparisons leave points on the edges outside: bounds {0, 0, 50, 25} at position
		// (10, 10) accept (30, 20) but not (60, 20) or (10, 20).
		return (x > minX && x < maxX && y > minY && y < maxY);
	}

	public void setPosition(int[] position) {
		x = position[0];
		y = position[1];
	}

	public int getX() {
		return x;
	}

	public void clipToScreen(Canvas c) {
		// 1280 by 752 is the design size that speed and gain are derived from, so this clips to
		// the whole surface.
		clipArea(c, 0, 0, 1280, 752);
	}

	public void setY(int i) {
		y = i;
	}

	public boolean contains(int x, int y) {
		return hitTest(x, y, scaledBounds);
	}

	public void setBounds(int[] newBounds) {
		// The array is copied, so later changes to the caller's array do not move the hit area;
		// setScale then refreshes scaledBounds.
		bounds = new int[newBounds.length];
		for (int i = 0; i < newBounds.length; i++) {
			bounds[i] = newBounds[i];
		}
		setScale(scale);
	}

	public int getY() {
		return y;
	}

	public void setFrame(int index) {
		// Changing the frame restarts the counter used by tick.
		prevFrame = frame;
		frameCounter = 0;
		frame = index;
	}

	public int getFrame() {
		return frame;
	}

	public boolean tick(int maxFrame) {
		boolean reset = false;
		// With maxFrame 3, successive calls move the counter 0 to 1 and 1 to 2, then wrap to 0 and
		// return true, so it reports true every third call; a maxFrame of 1 or less returns true
		// on every call.
		if (frameCounter < maxFrame - 1) {
			frameCounter++;
		} else {
			frameCounter = 0;
			reset = true;
		}

		return reset;
	}

	public Drawable getDrawable(int key) {
		return imageConfig.getDrawable(key);
	}

	public StylePaint getPaint(int key) {
		return drawConfig.getPaint(key);
	}
}
