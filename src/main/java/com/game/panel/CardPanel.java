/*
 * A card sprite that, in frame 1, draws the roleIds image chosen by its card index, scaled to 180
 * by 280 at its position.
 */
package com.game.panel;

import android.graphics.Canvas;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.Sprite;

public class CardPanel extends Sprite{
	private int cardIndex = 0;
	
	public CardPanel(GameBean gb) {
		super(gb);
	}
	
	@Override
	public void draw(Canvas c) {
		if(frame == 1) {
			drawScaled(c, LayoutConfig.roleIds[cardIndex], x, y, 180, 280);
		}
	}

	public int getCardIndex() {
		return cardIndex;
	}

	public void setCardIndex(int cardIndex) {
		this.cardIndex = cardIndex;
	}
}
