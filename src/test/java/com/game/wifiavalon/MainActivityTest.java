package com.game.wifiavalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.game.config.LayoutConfig;
import com.game.core.GameScene;
import com.game.net.NetworkProfile;
import com.game.net.WifiController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsHomeAndAsksForTheNameOnFirstStart() {
		Phone phone = Phone.create().startLoop();
		// Message 1 is the name prompt. idle() runs it so the dialog exists.
		Phone.await(() -> phone.game.getCurrentState() == 2 && phone.game.getHandler().hasMessages(1));
		Phone.idle();
		// The loop is stopped before the checks, so it does not move the state while they run.
		phone.stopLoop();
		assertEquals(2, phone.game.getCurrentState());
		assertTrue(phone.game.getCurrentScene() instanceof AvalonHomeScene);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(LayoutConfig.nameLabel, shadowOf(prompt).getTitle());
		// The first start asks for coarse location.
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(phone.activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void nameButtonSavesTheNameAndARestartShowsIt() throws Exception {
		Phone phone = home();
		touch(phone, 40, 640); // menuButtons[1]
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Percival");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// Read by reflection from the label's own text field.
		assertEquals("Percival", text(phone.game.getCurrentScene(), "nameLabel"));
		phone.stopLoop();

		Phone again = home(); // loadSettings on resume
		assertFalse(again.game.getHandler().hasMessages(1)); // a saved name: no prompt
		assertEquals("Percival", text(again.game.getCurrentScene(), "nameLabel"));
		touch(again, 40, 640);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog, filled in with the saved name.
		assertNotSame(dialog, edit);
		assertEquals("Percival", ((EditText) shadowOf(edit).getView()).getText().toString());
		again.stopLoop();
	}

	@Test
	public void anEmptyNameIsKeptAndAskedForAgainOnTheNextStart() {
		Phone phone = home();
		Phone.idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// An empty name is saved as "". The next start still treats it as no name and prompts
		// again.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // name left empty
		Phone.idle();
		phone.stopLoop();
		assertEquals("", phone.game.getSavedName());

		Phone again = home();
		Phone.idle();
		again.stopLoop();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(prompt, second);
		assertTrue(second.isShowing());
		assertEquals(LayoutConfig.nameLabel, shadowOf(second).getTitle());
	}

	@Test
	public void colourButtonPicksSavesAndRecoloursHome() throws Exception {
		Phone phone = home();
		// Black first, so picking cyan is an actual change.
		phone.game.setPlayerColor(0xff000000);
		touch(phone, 780, 520); // menuButtons[0]
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ColorPickerDialog);
		View wheel = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// Wheel centre (200, 200), ring radius 168 at scale 1: half a turn (cyan), then the centre dot.
		press(wheel, MotionEvent.ACTION_DOWN, 32, 200);
		press(wheel, MotionEvent.ACTION_DOWN, 200, 200);
		press(wheel, MotionEvent.ACTION_UP, 200, 200);
		Phone.idle();
		int picked = Color.CYAN;
		assertEquals(picked, phone.game.getPlayerColor());
		assertEquals(picked, ((Paint) field(phone.game.getCurrentScene(), "paint")).getColor());
		assertFalse(picker.isShowing());
		// Memory is cleared and reloaded to show that the answer was already written to the file.
		phone.game.setPlayerColor(0);
		phone.game.loadSettings(); // saved by the answer, before any pause
		phone.stopLoop();
		assertEquals(picked, phone.game.getPlayerColor());
	}

	@Test
	public void panelTurnsTheLeaveFlagOnAndOff() {
		Phone phone = home();
		assertTrue(Phone.texts(phone.game.getCurrentScene()).containsAll(Arrays.asList("Auto Wi-Fi off", "Tap to change")));
		touch(phone, 100, 100); // settingsLabel
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Turn Wi-Fi and the hotspot off when leaving a game", shadowOf(dialog).getTitle());
		assertEquals("On", dialog.getListView().getItemAtPosition(0));
		assertEquals("Off", dialog.getListView().getItemAtPosition(1));
		// Position 1 ("Off") is checked, matching the flag being off.
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(0);
		assertTrue(phone.game.isWifiOffOnLeave());
		assertFalse(dialog.isShowing());
		// Cleared and reloaded, as for the colour, to show that the choice was saved.
		phone.game.setWifiOffOnLeave(false);
		phone.game.loadSettings(); // saved by the answer
		assertTrue(phone.game.isWifiOffOnLeave());

		touch(phone, 100, 100);
		AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, off.getListView().getCheckedItemPosition());
		shadowOf(off).clickOnItem(1);
		phone.stopLoop();
		assertFalse(phone.game.isWifiOffOnLeave());
	}

	@Test
	public void backKeyOnHomeExitsTheGame() {
		Phone phone = home();
		// true means the key was consumed. Next state -2 finishes the Activity.
		assertTrue(phone.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Phone.await(() -> phone.activity.isFinishing());
		phone.stopLoop();
		assertEquals(-2, phone.game.getNextState());
	}

	@Test
	public void wifiSettingsMessageOpensTheSystemSettings() {
		Phone phone = Phone.create();
		phone.game.getHandler().sendEmptyMessage(9);
		Phone.idle();
		Intent started = shadowOf(phone.activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
	}

	@Test
	public void failureMessagesShowTheErrorToast() {
		Phone phone = Phone.create();
		phone.game.getHandler().sendEmptyMessage(13);
		Phone.idle();
		assertEquals(LayoutConfig.errorLabel, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanReceiverIsRegisteredOnceAndReleasedOnDestroy() {
		Phone phone = Phone.create();
		phone.game.getHandler().sendEmptyMessage(8);
		// Sent twice, but the controller must still be registered only once.
		phone.game.getHandler().sendEmptyMessage(8);
		Phone.idle();
		assertEquals(1, receivers(phone));
		phone.controller.destroy();
		assertEquals(0, receivers(phone));
	}

	@Test
	public void connectDialogConnectsOrForgetsASavedNetwork() {
		Phone phone = Phone.create();
		WifiManager wm = phone.wifi();
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"Camelot\"";
		saved.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int id = wm.addNetwork(saved);
		NetworkProfile profile = new NetworkProfile();
		profile.setSsid("Camelot");
		profile.setSaved(true);
		profile.setKeyManagement("WPA2");
		phone.game.setSettings(profile);

		phone.game.getHandler().sendEmptyMessage(10);
		Phone.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Camelot", shadowOf(dialog).getMessage().toString());
		// For a saved network, the positive button carries lobbyButtons[2] and enables the
		// network.
		assertEquals(LayoutConfig.lobbyButtons[2], dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(id, (int) shadowOf(wm).getLastEnabledNetwork().first);

		phone.game.getHandler().sendEmptyMessage(10);
		Phone.idle();
		// The neutral button forgets the network: its configuration is removed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Phone.idle();
		assertTrue(wm.getConfiguredNetworks().isEmpty());

		phone.game.getHandler().sendEmptyMessage(10); // forget again: no longer saved
		Phone.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Phone.idle();
		// Forgetting a network that is no longer saved shows the error toast.
		assertEquals(LayoutConfig.errorLabel, ShadowToast.getTextOfLatestToast());
		profile.setConnected(true); // connected, though not saved: OK disconnects
		phone.game.getHandler().sendEmptyMessage(10);
		Phone.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// The count goes from one to two, so the disconnect shows its own toast.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void connectDialogAddsAWepNetworkThatTheForgetButtonThenRemoves() {
		Phone phone = Phone.create();
		WifiManager wm = phone.wifi();
		NetworkProfile profile = new NetworkProfile();
		profile.setSsid("Tintagel");
		profile.setKeyManagement("WEP");
		phone.game.setSettings(profile);

		phone.game.getHandler().sendEmptyMessage(10);
		Phone.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("merlin");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		WifiConfiguration added = wm.getConfiguredNetworks().get(0);
		// The WEP key is stored in double quotes, as typed text.
		assertEquals("\"merlin\"", added.wepKeys[0]);
		assertEquals(added.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);

		profile.setSaved(true); // as the next scan finds it saved
		phone.game.getHandler().sendEmptyMessage(10);
		Phone.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Phone.idle();
		assertTrue(wm.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void anEmptySettingsFileStartsWithTheDefaults() throws Exception {
		Phone phone = Phone.create();
		// An empty settings file has to load as defaults: no name, and one role for each of
		// levelIds.
		phone.activity.openFileOutput("WIFI_AVALON", 0).close(); // left empty, as by a write cut short
		phone.game.loadSettings(); // as CoreController.resume does
		assertEquals("", phone.game.getSavedName());
		assertEquals(LayoutConfig.levelIds.length, phone.game.getSelectedRoles().size());
		phone.game.setSavedName("Percival");
		phone.game.saveSettings();
		phone.game.loadSettings();
		assertEquals("Percival", phone.game.getSavedName());
	}

	@Test
	public void hotspotDialogHandsItsValuesToTheControllerAndTheScreen() throws Exception {
		Phone phone = Phone.create();
		phone.game.setCurrentState(7);
		GameScene menu = phone.game.getCurrentScene();
		menu.onEnter(); // loads Phone's saved hotspot: TableAP, WPA_PSK
		phone.game.getHandler().sendEmptyMessage(12);
		Phone.idle();
		// The form's children are, in order, the SSID, the password and the security spinner.
		ViewGroup form = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		EditText ssid = (EditText) form.getChildAt(0);
		Spinner security = (Spinner) form.getChildAt(2);
		assertEquals("TableAP", ssid.getText().toString());
		// Phone's saved WPA_PSK is item 1 of the spinner.
		assertEquals(1, security.getSelectedItemPosition());
		ssid.setText("Avalon");
		((EditText) form.getChildAt(1)).setText("lancelot9");
		security.setSelection(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();

		WifiController wifi = phone.game.getWifiController();
		assertEquals("Avalon", wifi.getSsid());
		assertEquals("lancelot9", wifi.getPassword());
		assertEquals(2, wifi.getSecurityType());
		// The key management code follows the chosen security position, 2.
		assertEquals(2, wifi.getKeyManagementCode());
		assertEquals("Avalon", text(menu, "labelA")); // onTimer(12) refreshed the labels
	}

	/** Home on the real loop, past its first onLeave (zOrder 1), so it takes touches. */
	private static Phone home() {
		Phone phone = Phone.create().startLoop();
		Phone.await(() -> phone.game.getCurrentState() == 2 && phone.game.getCurrentScene().zOrder == 1);
		return phone;
	}

	private static void touch(Phone phone, int x, int y) {
		// onTouch is called directly. idle() then runs any message the touch posted.
		phone.game.getCurrentScene().onTouch(x, y, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), 0);
		Phone.idle();
	}

	private static void press(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static long receivers(Phone phone) {
		return shadowOf(phone.activity.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver == phone.game.getWifiController()).count();
	}

	private static String text(Object scene, String label) throws Exception {
		return (String) field(field(scene, label), "text");
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField only sees fields declared on the runtime class itself, not inherited
		// ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
