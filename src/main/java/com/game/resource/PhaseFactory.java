/*
 * Maps a phase number to a GameScene, creating each scene with the shared GameBean on first
 * request and keeping it in a SparseArray, so later requests for that phase return the same
 * instance until clear is called.
 */
package com.game.resource;

import android.util.SparseArray;

import com.game.core.GameBean;
import com.game.core.GameScene;
import com.game.wifiavalon.MenuScreen;
import com.game.wifiavalon.AvalonGameScene;
import com.game.wifiavalon.AvalonHostGameScene;
import com.game.wifiavalon.AvalonVoteScene;
import com.game.wifiavalon.AvalonHomeScene;
import com.game.wifiavalon.BoardScreen;
import com.game.wifiavalon.ScrollListScreen;

public class PhaseFactory {

	private GameBean game;
	
	private SparseArray<GameScene> handlers;

	/**
	 * PhaseFactory Constructor
	 * 
	 * @param game
	 */
	public PhaseFactory(GameBean game) {
		this.game = game;
		this.handlers = new SparseArray<GameScene>();
	}

	/**
	 * 获得场景文件
	 * 
	 * @param phase
	 * @return
	 */
	public GameScene getHandler(int phase) {
		GameScene handler = this.handlers.get(phase);
		// The scene is constructed only on a miss, so its state carries over between visits to the
		// same phase.
		if (handler == null) {
			switch (phase) {
			case 2:
				handler = new AvalonHomeScene(game);
				break;
			case 3:
				handler = new BoardScreen(game);
				break;
			case 4:
				handler = new ScrollListScreen(game);
				break;
			case 5:
				handler = new AvalonHostGameScene(game);
				break;
			case 6:
				handler = new AvalonGameScene(game);
				break;
			case 7:
				handler = new MenuScreen(game);
				break;
			case 8:
				handler = new AvalonVoteScene(game);
				break;
			default:
				// Unlisted phases, such as 0, 1 or 9, each get their own home scene cached under
				// that number, separate from the instance for phase 2.
				handler = new AvalonHomeScene(game);
				break;
			}
			this.handlers.put(phase, handler);
		}
		return handler;
	}

	/**
	 * 清除所有场景
	 */
	public void clear() {
		// Dropping the cache makes the next getHandler call for each phase build a new scene.
		this.handlers.clear();
	}
}
