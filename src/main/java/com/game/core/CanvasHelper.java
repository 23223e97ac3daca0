/*
 * Draws shapes, drawables and text on a Canvas from design coordinates. It multiplies x and widths
 * by ScreenSettings.speed, and y and heights by ScreenSettings.gain; CoreController.surfaceChanged
 * sets both from the surface size. Sprite forwards its drawing calls here. StylePaint supplies the
 * shape flag, reusable bounds and baseline that the rectangle and text methods read. Drawable
 * positions are scaled, but their intrinsic sizes are not.
 */
package com.game.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.game.config.ScreenSettings;

public class CanvasHelper {
	/**
	 * Corner radius for drawRoundRect: ScreenSettings.maxSpeed, capped at the smaller of the two
	 * scaled sides. With maxSpeed 30, width 100 and height 20, height is smaller, so the radius
	 * becomes 20.
	 */
	private static final float pickScale(float width, float height) {
		float pickScale = ScreenSettings.maxSpeed;
		if (width > height)
			pickScale = pickScale > height ? height : pickScale;
		else
			pickScale = pickScale > width ? width : pickScale;
		return pickScale;
	}

	// shape 1: (x, y) is the centre and width/height are half extents
	public static void drawRect(Canvas canvas, float x, float y, float width,
			float height, StylePaint paint) {
		// With shape 1 and speed and gain both 2, x=10, y=10, width=5 and height=5 give centre
		// (20,20) and half extents 10, so the rectangle spans 10 to 30 on both axes. Any other
		// shape treats (x, y) as the top-left corner and width/height as full sizes.
		float centerX = x * ScreenSettings.speed;
		float centerY = y * ScreenSettings.gain;
		float realWidth = width * ScreenSettings.speed;
		float realHeight = height * ScreenSettings.gain;

		int shape = paint.getShape();
		canvas.save();
		if (shape == 1)
			canvas.drawRect(centerX - realWidth, centerY - realHeight, centerX
					+ realWidth, centerY + realHeight, paint);
		else
			canvas.drawRect(centerX, centerY, centerX + realWidth, centerY
					+ realHeight, paint);
		canvas.restore();
	}

	public static void drawCircle(Canvas canvas, float x, float y,
			float radius, Paint paint) {
		float centerX = x * ScreenSettings.speed;
		float centerY = y * ScreenSettings.gain;
		canvas.save();
		// The radius is scaled by speed only, so the circle stays round when speed and gain
		// differ.
		canvas.drawCircle(centerX, centerY, radius * ScreenSettings.speed,
				paint);
		canvas.restore();
	}

	public static void clipArea(Canvas canvas, int x, int y, int width,
			int height) {
		float startX = x * ScreenSettings.speed;
		float startY = y * ScreenSettings.gain;
		float endX = startX + width * ScreenSettings.speed;
		float endY = startY + height * ScreenSettings.gain;

		// REPLACE discards any earlier clip instead of intersecting with it. The clip is not
		// wrapped in save/restore, so it lasts until the caller restores or clips again.
		canvas.clipRect(startX, startY, endX, endY, Region.Op.REPLACE);
	}

	public static void drawRoundRect(Canvas canvas, int x, int y, int width,
			int height, StylePaint rectPaint) {
		float centerX = x * ScreenSettings.speed;
		float centerY = y * ScreenSettings.gain;
		float realWidth = width * ScreenSettings.speed;
		float realHeight = height * ScreenSettings.gain;
		// The bounds are written into the RectF owned by the paint, so no rectangle is allocated
		// per call, and the paint keeps the last bounds afterwards.
		RectF rectBounds = rectPaint.getRectBounds();

		if (rectPaint.getShape() == 1)
			rectBounds.set(centerX - realWidth, centerY - realHeight, centerX
					+ realWidth, centerY + realHeight);
		else
			rectBounds.set(centerX, centerY, centerX + realWidth, centerY
					+ realHeight);
		float scale = pickScale(realWidth, realHeight);
		canvas.save();
		canvas.drawRoundRect(rectBounds, scale, scale, rectPaint);
		canvas.restore();
	}

	public static void drawDrawable(Canvas canvas, Drawable bitmap, int x, int y) {
		// Draws at the drawable's intrinsic pixel size; only the position is scaled.
		drawDrawableSized(canvas, bitmap, x, y, bitmap.getIntrinsicWidth(),
				bitmap.getIntrinsicHeight());
	}

	public static void drawRotated(Canvas canvas, Drawable bitmap, int x,
			int y, float degress) {
		canvas.save();
		int realX = (int) (x * ScreenSettings.speed);
		int realY = (int) (y * ScreenSettings.gain);
		int width = bitmap.getIntrinsicWidth();
		int height = bitmap.getIntrinsicHeight();
		bitmap.setBounds(realX, realY, realX + width, realY + height);
		// Rotation pivots on the drawable's centre, using integer halves of its size; save and
		// restore keep the rotation from affecting later draws.
		canvas.rotate(degress, realX + width / 2, realY + height / 2);
		bitmap.draw(canvas);
		canvas.restore();
	}

	public static void drawDrawableSized(Canvas canvas, Drawable bitmap, int x,
			int y, int width, int height) {
		canvas.save();
		int startX = (int) (x * ScreenSettings.speed);
		int startY = (int) (y * ScreenSettings.gain);
		// width and height are used as screen pixels, so callers scale them first, as
		// Sprite.drawScaled does.
		bitmap.setBounds(startX, startY, startX + width, startY + height);
		bitmap.draw(canvas);
		canvas.restore();
	}

	public static void drawText(Canvas canvas, String text, int x, int y,
			StylePaint textPaint) {
		// A null text or a null paint is only logged, and nothing is drawn.
		if (text == null)
			Log.v("TEST", "drawText == null");
		else {
			if(textPaint==null)
				Log.v("TEST", "paint==null");
			else{
				float realX = x * ScreenSettings.speed;
				float realY = y * ScreenSettings.gain;
				if (textPaint.getTextAlign() == Paint.Align.CENTER) {
					// Centred text is moved down by the paint's precomputed baseline offset, and x
					// is left for the paint's CENTER alignment to centre on.
					realY += textPaint.getBaseline();
				} else {
					// For other alignments the measured bounds are subtracted so the top-left
					// corner of the text's ink lands on (x, y); a bounds.top of -30 moves the
					// baseline 30 pixels down.
					Rect bounds = textPaint.measure(text);
					realX -= bounds.left;
					realY -= bounds.top;
				}
				canvas.save();
				canvas.drawText(text, realX, realY, textPaint);
				canvas.restore();
			}	
		}
	}
}
