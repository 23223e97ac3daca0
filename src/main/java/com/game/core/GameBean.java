/*
 * The Application object that holds state shared across the game. This covers the scene, image,
 * sound and paint managers, the current and next scene numbers that CoreController's loop reads
 * and writes, and player settings kept in a private file. setAppContext must be called before
 * initialize, loadSettings, saveSettings and exitGame, since all of them use that context. The
 * remaining fields are values kept for other parts of the game through setters and getters.
 */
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

public class GameBean extends Application {
	private Context appContext;
	private String savedName = "";
	private int playerColor;
	private Vector<Integer> selectedRoles;
	private PhaseFactory sceneManager;
	private DrawableCache imageConfig;
	private SoundManager musicConfig;
	private PaintFactory drawConfig;
	// -1: no scene entered yet
	private int currentState = -1;
	/**
	 * The scene the loop should move to next; CoreController.run treats -2 as exit and -3 as
	 * re-entering the current scene.
	 */
	private int nextState;
	/**
	 * Set once CoreController.surfaceChanged has computed the scale factors, so they are not
	 * recomputed on later surface changes.
	 */
	private boolean sized;
	private Handler handler;
	private WifiController wifiController;
	private String goodCountText;
	private String evilCountText;
	private LayoutConfig gameResources;
	private RoundHistory roundHistory;
	private NetworkProfile settings;
	private Vector<Item> seats;
	private boolean wifiOffOnLeave;

	/**
	 * Builds the managers from appContext, so setAppContext must come first. It also resets
	 * currentState to -1 and picks a random colour, which loadSettings may later replace.
	 */
	public void initialize() {
		sceneManager = new PhaseFactory(this);
		imageConfig = new DrawableCache(appContext);
		musicConfig = new SoundManager(appContext, this);
		drawConfig = new PaintFactory(this);
		wifiController = new WifiController(this);
		gameResources = new LayoutConfig(appContext.getResources());
		roundHistory = new RoundHistory();
		currentState = -1;
		playerColor = ColorPickerDialog.randomColor();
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

	public void setSeats(Vector<Item> seats) {
		this.seats = seats;
	}

	public void setSized(boolean sized) {
		this.sized = sized;
	}

	/**
	 * The read order must match saveSettings field for field: name, colour, role count, roles, Wi-Fi flag.
	 */
	public void loadSettings() {
		FileInputStream ins = null;

		try {
			ins = appContext.openFileInput("WIFI_AVALON");
			DataInputStream in = new DataInputStream(ins);
			savedName = in.readUTF();
			playerColor = in.readInt();
			int size = 0;
			selectedRoles = new Vector<Integer>();
			size = in.readInt();
			for (int i = 0; i < size; i++) {
				selectedRoles.add(in.readInt());
			}
			wifiOffOnLeave = in.readBoolean();
		} catch (FileNotFoundException | EOFException e) {
			Log.v("TEST", "FileNotFoundException:" + e);
			savedName = "";
			playerColor = ColorPickerDialog.randomColor();
			selectedRoles = new Vector<Integer>();
			for (int i = 0; i < LayoutConfig.levelIds.length; i++)
				selectedRoles.add(LayoutConfig.levelIds[i]);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// ins is closed on every path, including after a failed read.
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

	public void setWifiOffOnLeave(boolean wifiOffOnLeave) {
		this.wifiOffOnLeave = wifiOffOnLeave;
	}

	/**
	 * MODE_PRIVATE overwrites the whole file each time. selectedRoles must be non-null here, which a
	 * prior loadSettings makes sure of.
	 */
	public void saveSettings() {
		FileOutputStream outs = null;
		try {
			outs = appContext.openFileOutput("WIFI_AVALON", MODE_PRIVATE);
			DataOutputStream out = new DataOutputStream(outs);
			// writeUTF prefixes the name with its encoded length, which readUTF in loadSettings
			// relies on.
			out.writeUTF(savedName);
			out.writeInt(playerColor);
			int size = selectedRoles.size();
			out.writeInt(size);
			for (int i = 0; i < size; i++)
				out.writeInt(selectedRoles.get(i));
			out.writeBoolean(wifiOffOnLeave);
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

	public void setPlayerColor(int color) {
		playerColor = color;
	}

	public Context getAppContext() {
		return appContext;
	}

	public void setGoodCountText(int count) {
		// Stores the count as decimal text; 3 becomes "3".
		goodCountText = "" + count;
	}

	public PhaseFactory getSceneManager() {
		return sceneManager;
	}

	public void setEvilCountText(int count) {
		evilCountText = "" + count;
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
	 * appContext must be an Activity here, or the cast throws.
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
		// Looks up the handler for currentState, which is still -1 before the first scene is
		// entered.
		return sceneManager.getHandler(currentState);
	}

	public String getVersionName() {
		// Returns the text "null" if the package cannot be found.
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

	public WifiController getWifiController() {
		return wifiController;
	}

	public boolean isSized() {
		return sized;
	}

	public RoundHistory getRoundHistory() {
		return roundHistory;
	}

	public int getPlayerColor() {
		return playerColor;
	}

	public Vector<Integer> getSelectedRoles() {
		return selectedRoles;
	}

	public NetworkProfile getSettings() {
		return settings;
	}

	public boolean isWifiOffOnLeave() {
		return wifiOffOnLeave;
	}

	public String getGoodCountText() {
		return goodCountText;
	}

	public String getEvilCountText() {
		return evilCountText;
	}

	public Vector<Item> getSeats() {
		return seats;
	}
}
