/*
 * A Paint with anti-aliasing on, a shape flag and reusable bounds read by CanvasHelper. The
 * five-argument constructor scales text size, and every stroke width is scaled, by
 * ScreenSettings.speed as it stands when the value is set.
 */
package com.game.core;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.game.config.ScreenSettings;

public class StylePaint extends Paint{
	private Rect textBounds;
	private int shape;
	private float baseline;
	private RectF rectBounds;
	public StylePaint(int color){
		textBounds = new Rect();
		rectBounds = new RectF();
		setColor(color);
		this.setAntiAlias(true);
	}
	
	
	public StylePaint(int alpha,int red, int green, int blue) {
		textBounds = new Rect();
		rectBounds = new RectF();
		this.setAntiAlias(true);
		setARGB(alpha, red, green, blue);
	}


	public StylePaint(int alpha,int red, int green, int blue,int textSize) {
		textBounds = new Rect();
		rectBounds = new RectF();
		float realSize = textSize * ScreenSettings.speed;
		this.setAntiAlias(true);
		setTypeface(Typeface.DEFAULT_BOLD);
		setARGB(alpha, red, green, blue);
		setTextSize(realSize);
		FontMetrics fontMetrics = this.getFontMetrics();
		float descent = fontMetrics.descent;
		// Half of the text size above the descent, used to push centred text down: text size 40
		// and descent 10 give 15.
		baseline = (realSize - descent) / 2;
	}
	public int getShape() {
		return shape;
	}

	public Rect measure(String text) {
		// Returns the same Rect each time, and the next measure overwrites it.
		getTextBounds(text, 0, text.length(), textBounds);
		return textBounds;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public RectF getRectBounds() {
		return rectBounds;
	}

	public float getBaseline() {	
		return baseline;
	}

	@Override
	public void setStrokeWidth(float width) {
		super.setStrokeWidth(ScreenSettings.speed*width);
	}	
}
