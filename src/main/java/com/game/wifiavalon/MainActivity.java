package com.game.wifiavalon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.game.core.CoreController;
import com.game.core.GameBean;

/**
 * The launcher: wires the GameBean to this Activity and answers the scenes' handler messages.
 */
public class MainActivity extends Activity {
	private GameBean game;
	private CoreController core;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		game = (GameBean) getApplication();
		game.setAppContext(this);
		game.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onGameMessage(msg.what);
			}
		});
		game.initialize();
		setContentView(R.layout.main);
		core = (CoreController) findViewById(R.id.core);
	}

	@Override
	protected void onResume() {
		super.onResume();
		core.resume();
	}

	@Override
	protected void onPause() {
		core.pause();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			core.activate();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void onGameMessage(int what) {
		game.getCurrentScene().onTimer(what);
	}
}
