/*
 * Sprite whose frame number chooses the image drawn at its position: frames 1 to 59 each have a
 * branch, and frame 0 or any other value draws nothing. Most frames draw one fixed image index,
 * some at a set size. Frames 49, 50 and 57 cycle instead: load() passes tick the length of
 * emotionIds, emotionIds2 or pageIds, and draw() indexes that same array with frameCounter.
 */
package com.game.panel;

import android.graphics.Canvas;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.Sprite;

public class LabelView 
extends Sprite {

	public LabelView(GameBean bean) {
		super(bean);
	}

	/**
	 * The count comes from the same array that draw() indexes, so adding entries to emotionIds,
	 * emotionIds2 or pageIds needs no change here; other frames do not call tick from this method.
	 */
	@Override
	public void load() {
		if (this.frame == 49) {
			this.tick(LayoutConfig.emotionIds.length);
		} else if (this.frame == 50) {
			this.tick(LayoutConfig.emotionIds2.length);
		} else if (this.frame == 57) {
			this.tick(LayoutConfig.pageIds.length);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (frame == 1) {
			drawDrawable(canvas, 26, x, y);
		} else if (frame == 2) {
			drawDrawable(canvas, 27, x, y);
		} else if (frame == 3) {
			drawDrawable(canvas, 28, x, y);
		} else if (frame == 4) {
			drawDrawable(canvas, 29, x, y);
		} else if (frame == 5) {
			drawDrawable(canvas, 30, x, y);
		} else if (frame == 6) {
			// Image indices do not follow frame order (frames 6 and 7 draw 34 and 33, frames 32 to
			// 34 draw 59, 60 and 58), so check the table here rather than assuming an offset.
			drawDrawable(canvas, 34, x, y);
		} else if (frame == 7) {
			drawDrawable(canvas, 33, x, y);
		} else if (frame== 8) {
			drawDrawable(canvas, 36, x, y);
		} else if (frame== 9) {
			drawDrawable(canvas, 37, x, y);
		} else if (frame == 10) {
			drawDrawable(canvas, 39, x, y);
		} else if (frame == 11) {
			drawDrawable(canvas, 40, x, y);
		} else if (frame == 12) {
			// Frames 12 and 13 reuse the images of frames 10 and 11, drawn at 140 by 220.
			drawScaled(canvas, 39, x, y, 140, 220);
		} else if (frame == 13) {
			drawScaled(canvas, 40, x, y, 140, 220);
		} else if (frame == 14) {
			drawDrawable(canvas, 42, x, y);
		} else if (frame == 15) {
			drawDrawable(canvas, 43, x, y);
		} else if (frame == 16) {
			drawDrawable(canvas, 44, x, y);
		} else if (frame == 17) {
			drawDrawable(canvas, 45, x, y);
		} else if (frame == 18) {
			drawDrawable(canvas, 46, x, y);
		} else if (frame == 19) {
			drawDrawable(canvas, 47, x, y);
		} else if (frame == 20) {
			drawDrawable(canvas, 48, x, y);
		} else if (frame == 21) {
			drawDrawable(canvas, 49, x, y);
		} else if (frame == 22) {
			drawDrawable(canvas, 50, x, y);
		} else if (frame == 23) {
			drawDrawable(canvas, 51, x, y);
		} else if (frame == 24) {
			drawDrawable(canvas, 52, x, y);
		} else if (frame == 25) {
			drawDrawable(canvas, 53, x, y);
		} else if (frame == 26) {
			drawDrawable(canvas, 54, x, y);
		} else if (frame == 27) {
			// Frames 27 to 29 draw the images of frames 25, 26 and 14 at 100 by 100. PlayerPanel
			// uses 27 for its cursor and 28 and 29 for its marker.
			drawScaled(canvas, 53, x, y, LayoutConfig.selectorSize[2], LayoutConfig.selectorSize[3]);
		} else if (frame == 28) {
			drawScaled(canvas, 54, x, y, LayoutConfig.markerSize[2], LayoutConfig.markerSize[3]);
		} else if (frame == 29) {
			drawScaled(canvas, 42, x, y, LayoutConfig.markerSize[2], LayoutConfig.markerSize[3]);
		} else if (frame == 30) {
			drawDrawable(canvas, 56, x, y);
		} else if (frame == 31) {
			drawDrawable(canvas, 57, x, y);
		} else if (frame == 32) {
			drawDrawable(canvas, 59, x, y);
		} else if (frame == 33) {
			drawDrawable(canvas, 60, x, y);
		} else if (frame == 34) {
			drawDrawable(canvas, 58, x, y);
		} else if (frame == 35) {
			drawDrawable(canvas, 63, x, y);
		} else if (frame == 36) {
			drawDrawable(canvas, 66, x, y);
		} else if (frame == 37) {
			drawDrawable(canvas, 67, x, y);
		} else if (frame == 38) {
			drawDrawable(canvas, 68, x, y);
		} else if (frame == 39) {
			drawDrawable(canvas, 69, x, y);
		} else if (frame == 40) {
			drawDrawable(canvas, 70, x, y);
		} else if (frame == 41) {
			drawDrawable(canvas, 71, x, y);
		} else if (frame == 42) {
			drawDrawable(canvas, 72, x, y);
		} else if (frame == 43) {
			drawDrawable(canvas, 73, x, y);
		} else if (frame == 44) {
			drawDrawable(canvas, 74, x, y);
		} else if (frame == 45) {
			drawDrawable(canvas, 75, x, y);
		} else if (frame == 46) {
			drawDrawable(canvas, 76, x, y);
		} else if (frame == 47) {
			drawDrawable(canvas, 77, x, y);
		} else if (frame == 48) {
			drawDrawable(canvas, 78, x, y);
		} else if (frame == 49) {
			// frameCounter must stay below emotionIds.length (3) here, and below 2 for frame 50
			// and 2 for frame 57; otherwise the array read throws.
			drawDrawable(canvas, LayoutConfig.emotionIds[this.frameCounter], x, y);
		} else if (frame == 50) {
			drawDrawable(canvas, LayoutConfig.emotionIds2[this.frameCounter], x, y);
		} else if (frame == 51) {
			drawDrawable(canvas, 93, x, y);
		} else if (frame == 52) {
			drawDrawable(canvas, 94, x, y);
		} else if (frame == 53) {
			drawDrawable(canvas, 95, x, y);
		} else if (frame == 54) {
			drawDrawable(canvas, 96, x, y);
		} else if (frame == 55) {
			drawDrawable(canvas, 97, x, y);
		} else if (frame == 56) {
			drawDrawable(canvas, 98, x, y);
		} else if (frame == 57) {
			drawDrawable(canvas, LayoutConfig.pageIds[frameCounter], x, y);
		} else if (frame == 58) {
			// Frames 58 and 59 come after the cycling frames but draw images 64 and 65.
			drawDrawable(canvas, 64, x, y);
		} else if (frame == 59) {
			drawDrawable(canvas, 65, x, y);
		}
	}
	


}
