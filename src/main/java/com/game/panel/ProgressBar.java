/*
 * Sprite that, at frame 1, draws a rounded track width by height and, when max is positive, a
 * 100-pixel handle shifted by offset; pixelsFor turns a position back into a value.
 */
package com.game.panel;

import android.graphics.Canvas;

import com.game.core.GameBean;
import com.game.core.Sprite;

public class ProgressBar extends Sprite {
	
	private int width;
	private int height;
	private int max;
	private int value;
	private int offset;
	
	public ProgressBar(GameBean bean) {
		super(bean);
	}

	@Override
	public void load() {
		
	}

	@Override
	public void draw(Canvas canvas) {
		if (frame == 1) {
			drawRoundRect(canvas, x, y, width, height, getPaint(54));
			if (max > 0) {
				drawRoundRect(canvas, x + offset, y, 100, height, getPaint(53));
			}
		}
	}
	
	public void setWidth(int w) {
		width = w;
	}
	
	public void setHeight(int h) {
		height = h;
	}
	
	public void setMax(int m) {
		max = m;
	}
	
	public void setValue(int v) {
		value = v;
		if (max > 0) {
			// Keeps the handle inside the track: width 500, max 10 and value 5 give (400 × 5) / 10
			// = 200.
			offset = (width - 100) * value / max;
		} else {
			offset = 0;
		}
	}
	
	public int pixelsFor(int px) {
		if (px > offset) {
			if (px > width-100) {
				return max;
			}
			if (px >= 100) {
				return (px-100)*max/(width-100);
			} else {
				return 0;
			}				
		} else {
			if (px >= 100) {
				return max*px/(width-100);
			} else {
				return 0;
			}
		}
	}

}
