package com.game.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.game.config.LayoutConfig;
import com.game.net.Item;
import com.game.net.NetworkProfile;
import com.game.net.WifiController;
import com.game.resource.DrawableCache;
import com.game.resource.PaintFactory;
import com.game.resource.PhaseFactory;
import com.game.resource.SoundManager;
import com.game.wifiavalon.ColorPickerDialog;
import com.game.wifiavalon.RoundHistory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Process-wide state shared by the view, scenes and sprites; setAppContext must be called before
 * initialize, which reads appContext.
 */
public class GameBean extends Application {
	private Context appContext;
	private String savedName = "";
	private int deviceId;
	private Vector<Integer> savedIds;
	private PhaseFactory sceneManager;
	private DrawableCache imageConfig;
	private SoundManager musicConfig;
	private PaintFactory drawConfig;
	// -1: no scene entered yet
	private int currentState = -1;
	private int nextState;
	private boolean sized;
	private Handler handler;
	private WifiController dataManager;
	private String countText;
	private String timeText;
	private LayoutConfig gameResources;
	private RoundHistory wifiHelper;
	private NetworkProfile settings;
	private Vector<Item> items;
	private boolean soundOn;

	/**
	 * Builds every manager and resets the state to -1, so the loop enters scene 2 on its next
	 * pass.
	 */
	public void initialize() {
		sceneManager = new PhaseFactory(this);
		imageConfig = new DrawableCache(appContext);
		musicConfig = new SoundManager(appContext, this);
		drawConfig = new PaintFactory(this);
		dataManager = new WifiController(this);
		gameResources = new LayoutConfig(appContext.getResources());
		wifiHelper = new RoundHistory();
		currentState = -1;
		deviceId = ColorPickerDialog.randomColor();
	}

	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setSettings(NetworkProfile settings) {
		this.settings = settings;
	}

	public void setSavedName(String string) {
		this.savedName = string;
	}

	public void setItems(Vector<Item> items) {
		this.items = items;
	}

	public void setSized(boolean sized) {
		this.sized = sized;
	}

	/**
	 * The read order must match saveSettings field for field: name, id, count, ids, sound flag.
	 */
	public void loadSettings() {
		FileInputStream ins = null;

		try {
			ins = appContext.openFileInput("WIFI_AVALON");
			DataInputStream in = new DataInputStream(ins);
			savedName = in.readUTF();
			deviceId = in.readInt();
			int size = 0;
			savedIds = new Vector<Integer>();
			size = in.readInt();
			for (int i = 0; i < size; i++) {
				savedIds.add(in.readInt());
			}
			soundOn = in.readBoolean();
		} catch (FileNotFoundException | EOFException e) {
			Log.v("TEST", "FileNotFoundException:" + e);
			savedName = "";
			deviceId = ColorPickerDialog.randomColor();
			savedIds = new Vector<Integer>();
			for (int i = 0; i < LayoutConfig.levelIds.length; i++)
				savedIds.add(LayoutConfig.levelIds[i]);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void setNextState(int nextState) {
		this.nextState = nextState;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	/**
	 * MODE_PRIVATE overwrites the whole file each time. savedIds must be non-null here, which a
	 * prior loadSettings makes sure of.
	 */
	public void saveSettings() {
		FileOutputStream outs = null;
		try {
			outs = appContext.openFileOutput("WIFI_AVALON", MODE_PRIVATE);
			DataOutputStream out = new DataOutputStream(outs);
			out.writeUTF(savedName);
			out.writeInt(deviceId);
			int size = savedIds.size();
			out.writeInt(size);
			for (int i = 0; i < size; i++)
				out.writeInt(savedIds.get(i));
			out.writeBoolean(soundOn);
		} catch (FileNotFoundException e) {
			Log.v("TEST", "FileNotFoundException:" + e);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outs != null) {
				try {
					outs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setDeviceId(int color) {
		deviceId = color;
	}

	public Context getAppContext() {
		return appContext;
	}

	public void setCountText(int count) {
		countText = "" + count;
	}

	public PhaseFactory getSceneManager() {
		return sceneManager;
	}

	public void setTimeText(int time) {
		timeText = "" + time;
	}

	public DrawableCache getImageConfig() {
		return imageConfig;
	}

	public SoundManager getMusicConfig() {
		return musicConfig;
	}

	public int getCurrentState() {
		return currentState;
	}

	public int getNextState() {
		return nextState;
	}

	/**
	 * Works only when appContext is an Activity; any other context throws ClassCastException.
	 */
	public void exitGame() {
		((Activity) appContext).finish();
	}

	public Handler getHandler() {
		return handler;
	}

	public PaintFactory getDrawConfig() {
		return drawConfig;
	}

	public GameScene getCurrentScene() {
		return sceneManager.getHandler(currentState);
	}

	/**
	 * Returns the text "null" if the package lookup fails.
	 */
	public String getVersionName() {
		String version = "null";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public String getSavedName() {
		return savedName;
	}

	public WifiController getDataManager() {
		return dataManager;
	}

	public boolean isSized() {
		return sized;
	}

	public RoundHistory getWifiHelper() {
		return wifiHelper;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public Vector<Integer> getSavedIds() {
		return savedIds;
	}

	public NetworkProfile getSettings() {
		return settings;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public String getCountText() {
		return countText;
	}

	public String getTimeText() {
		return timeText;
	}

	public Vector<Item> getItems() {
		return items;
	}
}
