package com.game.wifiavalon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.game.config.LayoutConfig;
import com.game.core.CoreController;
import com.game.core.GameBean;
import com.game.net.NetworkProfile;
import com.game.net.WifiController;

/**
 * The launcher: wires the GameBean to this Activity and answers the scenes' handler messages.
 */
public class MainActivity extends Activity {
	// Hotspot security types 0, 1, 2 by the names WifiController.getKeyManagementCode reads back.
	private static final String[] KEY_MANAGEMENT = { "NONE", "WPA_PSK", "WPA2_PSK" };
	private GameBean game;
	private CoreController core;
	/**
	 * The receiver is registered at most once and is unregistered only if registered, since
	 * Android throws when an unregistered receiver is unregistered.
	 */
	private boolean scanRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		game = (GameBean) getApplication();
		game.setAppContext(this);
		// Bound to the main looper, so dialogs are built on the UI thread whatever thread sends
		// the message.
		game.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onGameMessage(msg.what);
			}
		});
		game.initialize();
		setContentView(R.layout.main);
		core = (CoreController) findViewById(R.id.core);
		// Scan results need the location permission, which Android 6 and later grant at run time.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
		}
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
	protected void onDestroy() {
		if (scanRegistered) unregisterReceiver(game.getWifiController());
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed and handed to the core; it never closes the Activity.
			core.activate();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Codes 1, 2, 6 and 12 answer the scene only on OK, and cancel sends nothing back. Codes 4 and
	 * 8 through 11, 13 and 14 never answer. Any other code is answered at once.
	 */
	void onGameMessage(int what) {
		switch (what) {
		case 1:
			final EditText name = new EditText(this);
			name.setText(game.getSavedName());
			// An empty name is kept as it is: the home scene asks again on the next start.
			dialog(LayoutConfig.nameLabel).setView(name).setPositiveButton(LayoutConfig.lobbyButtons[0], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					game.setSavedName(name.getText().toString());
					game.saveSettings();
					answer(1);
				}
			}).show();
			break;
		case 2:
			dialog(LayoutConfig.quitLabel).setPositiveButton(LayoutConfig.lobbyButtons[0], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					answer(2);
				}
			}).show();
			break;
		case 4:
			// The saved flag: turn Wi-Fi and hotspot off when leaving a game.
			String[] choices = getResources().getStringArray(R.array.on_off);
			// Item 0 means on, both for the check and for the click.
			dialog(getString(R.string.leave_wifi_off)).setSingleChoiceItems(choices, game.isWifiOffOnLeave() ? 0 : 1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					game.setWifiOffOnLeave(w == 0);
					game.saveSettings();
					d.dismiss();
				}
			}).show();
			break;
		case 6:
			new ColorPickerDialog(this, new ColorPickerDialog.OnColorPickedListener() {
				@Override
				public void onColorPicked(int color) {
					game.setPlayerColor(color);
					game.saveSettings();
					answer(6);
				}
			}, game.getPlayerColor()).show();
			break;
		case 8:
			// The controller's onReceive calls onTimer(1) itself.
			if (!scanRegistered) {
				// Stays registered until onDestroy.
				registerReceiver(game.getWifiController(), new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
				scanRegistered = true;
			}
			break;
		case 9:
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			break;
		case 10:
			showConnect(game.getSettings(), game.getWifiController());
			break;
		case 11:
		case 13:
		case 14:
			// These three codes share one toast.
			Toast.makeText(this, LayoutConfig.errorLabel, Toast.LENGTH_SHORT).show();
			break;
		case 12:
			showHotspot(game.getWifiController());
			break;
		default:
			answer(what);
		}
	}

	private AlertDialog.Builder dialog(String title) {
		// Every dialog gets a cancel button (lobbyButtons[1]) that only closes it.
		return new AlertDialog.Builder(this).setTitle(title).setNegativeButton(LayoutConfig.lobbyButtons[1], null);
	}

	private void answer(int what) {
		// Goes to whichever scene is current when the user answers.
		game.getCurrentScene().onTimer(what);
	}

	/**
	 * LayoutConfig has no word for disconnect, so OK disconnects a connected network.
	 */
	private void showConnect(final NetworkProfile profile, final WifiController wifi) {
		AlertDialog.Builder b = dialog(LayoutConfig.wifiConnectLabel).setMessage(profile.getSsid());
		// Connected: OK disconnects. Saved: the button connects. Both of these can also forget the
		// network. Any other network: connect, with a password field.
		if (profile.isConnected()) {
			b.setPositiveButton(LayoutConfig.lobbyButtons[0], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					wifi.disableNetwork(profile);
				}
			});
			b.setNeutralButton(LayoutConfig.lobbyButtons[3], forget(profile, wifi));
		} else if (profile.isSaved()) {
			b.setPositiveButton(LayoutConfig.lobbyButtons[2], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					wifi.connect(profile);
				}
			});
			b.setNeutralButton(LayoutConfig.lobbyButtons[3], forget(profile, wifi));
		} else {
			final EditText password = new EditText(this);
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Open networks show no password field.
			if (!profile.getKeyManagement().equals("OPEN")) b.setView(password);
			b.setPositiveButton(LayoutConfig.lobbyButtons[2], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					profile.setPassword(password.getText().toString());
					wifi.connect(profile);
				}
			});
		}
		b.show();
	}

	private DialogInterface.OnClickListener forget(final NetworkProfile profile, final WifiController wifi) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				wifi.removeNetwork(profile);
			}
		};
	}

	private void showHotspot(final WifiController wifi) {
		final EditText ssid = new EditText(this);
		ssid.setText(wifi.getSsid());
		final EditText password = new EditText(this);
		password.setText(wifi.getPassword());
		final Spinner security = new Spinner(this);
		// The spinner position is the security type and also indexes KEY_MANAGEMENT, so the two
		// stay in step.
		security.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, KEY_MANAGEMENT));
		security.setSelection(wifi.getKeyManagementCode());
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.addView(ssid);
		form.addView(password);
		form.addView(security);
		dialog(LayoutConfig.hotspotOpenInfo).setView(form).setPositiveButton(LayoutConfig.lobbyButtons[0], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				int type = security.getSelectedItemPosition();
				wifi.setSsid(ssid.getText().toString());
				wifi.setPassword(password.getText().toString());
				wifi.setSecurityType(type);
				wifi.setKeyManagement(KEY_MANAGEMENT[type]);
				// Sent after the settings are written, so the scene reads the new values.
				answer(12);
			}
		}).show();
	}
}
