/*
 * In frame 2, draws image 80 shifted horizontally by blinkFrames[frameCounter]; load calls tick
 * with that table's length only in the same frame.
 */
package com.game.panel;

import android.graphics.Canvas;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.Sprite;

public class InfoPanel extends Sprite{
	
	public InfoPanel(GameBean gb) {
		super(gb);
	}
	@Override
	public void load() {
		if(frame==2) tick(LayoutConfig.blinkFrames.length);
	}
	@Override
	public void draw(Canvas c) {
		if(frame==2) {
			drawDrawable(c, 80, x + LayoutConfig.blinkFrames[frameCounter], y);
		}
	}
}
