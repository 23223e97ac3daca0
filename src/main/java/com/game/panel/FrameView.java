/*
 * Sprite that draws image 1 at its position when its frame is 0, image 10 when it is 2, and
 * nothing otherwise.
 */
package com.game.panel;

import android.graphics.Canvas;

import com.game.core.GameBean;
import com.game.core.Sprite;

public class FrameView extends Sprite {

	public FrameView(GameBean bean) {
		super(bean);
	}

	@Override
	public void draw(Canvas canvas) {
		if (frame == 0) {
			drawDrawable(canvas, 1, x, y);
			return;
		}
		if (frame == 2) {
			drawDrawable(canvas, 10, x, y);
		}
	}
	

}
