/*
 * Sprite that, only while its frame is 1, draws a 230 by 100 rounded rectangle from
 * LayoutConfig.dialogRect at its position, painted with the StylePaint given to setIcon.
 */
package com.game.panel;

import android.graphics.Canvas;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.Sprite;
import com.game.core.StylePaint;

public class IconView extends Sprite {
	public StylePaint icon;
	
	public IconView(GameBean bean) {
		super(bean);
	}

	@Override
	public void draw(Canvas canvas) {
		if (frame == 1) {
			drawRoundRect(canvas, x, y, LayoutConfig.dialogRect[2], LayoutConfig.dialogRect[3], icon);
		}
	}

	public void setIcon(StylePaint paint) {
		icon = paint;
	}

}
