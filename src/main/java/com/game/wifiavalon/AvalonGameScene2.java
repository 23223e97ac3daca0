package com.game.wifiavalon;

import com.game.core.GameBean;

/**
 * The host's game table (phase 5).
 */
public class AvalonGameScene2 extends AvalonGameScene {

	public AvalonGameScene2(GameBean context) {
		super(context);
	}
}
