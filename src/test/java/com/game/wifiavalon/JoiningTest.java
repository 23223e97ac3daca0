package com.game.wifiavalon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.GameScene;
import com.game.net.Item;
import com.game.net.Message2;
import com.game.net.MessageFactory;
import com.game.net.NetworkProfile;
import com.game.net.PendingRequest;
import com.game.net.PingMonitor;
import com.game.net.WifiController;
import com.game.net.WifiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/** J7 the Wi-Fi list (scene 8) and the join; J8 the player's lobby (scene 4); the client's send path. */
@RunWith(RobolectricTestRunner.class)
public class JoiningTest {
	private Phone phone;
	private GameBean game;
	private WifiManager wm;
	private WifiController wifi;
	private WifiHelper helper;
	private final List<PingMonitor> scenes = new ArrayList<>();
	private ServerSocket host;

	@Before
	public void setUp() {
		phone = Phone.create();
		game = phone.game;
		wm = (WifiManager) phone.activity.getSystemService(Context.WIFI_SERVICE);
		wifi = game.getDataManager();
		helper = wifi.getHelper();
		game.setSavedName("Ann");
		game.setDeviceId(0xff2e7d32);
	}

	@After
	public void tearDown() throws IOException {
		helper.stop();
		for (PingMonitor scene : scenes) scene.onReset();
		if (host != null) host.close();
	}

	/** Enters scene n as the loop does: the old scene reset, the scenes cleared, a new one entered. */
	@SuppressWarnings("unchecked")
	private <T extends GameScene> T enter(int n) {
		if (game.getCurrentState() > 0) game.getCurrentScene().onReset();
		game.getSceneManager().clear();
		game.setCurrentState(n);
		game.setNextState(n);
		GameScene scene = game.getSceneManager().getHandler(n);
		scene.onEnter();
		if (scene instanceof PingMonitor) scenes.add((PingMonitor) scene);
		return (T) scene;
	}

	private static void tap(GameScene scene, int x, int y) {
		scene.onTouch(x, y, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), 0);
	}

	/** The texts a scene draws. */
	private static List<String> texts(GameScene scene) {
		List<String> texts = new ArrayList<>();
		scene.draw(new Canvas(Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** Two networks in the air; "Table" is the one this phone is connected to. */
	private void scan() {
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Table", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
				ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:02", "[ESS]", -100, 2437),
				ShadowScanResult.newInstance("Home", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -70, 2462)));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Table");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wm).setConnectionInfo(info);
	}

	private WifiConfiguration save(String ssid) {
		WifiConfiguration conf = new WifiConfiguration();
		conf.SSID = "\"" + ssid + "\"";
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		conf.networkId = wm.addNetwork(conf);
		return conf;
	}

	/** The Wi-Fi list with Wi-Fi on and the scan received (message 8 answered as the Activity does). */
	private AvalonVoteScene wifiList() {
		scan();
		AvalonVoteScene list = enter(8);
		list.onLeave();
		assertTrue(game.getHandler().hasMessages(8));
		phone.activity.registerReceiver(wifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifi.startScan();
		Phone.idle();
		return list;
	}

	/** Sends a message to this device's server as the host does and returns the decoded reply. */
	private static Message2 push(Message2 msg) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", 9907)) {
			OutputStream out = socket.getOutputStream();
			out.write(msg.toBytes());
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			Message2 reply = new Message2();
			reply.decode(payload);
			return reply;
		}
	}

	private static Item seat(int id, int type, String name) {
		Item item = new Item();
		item.setId(id);
		item.setValue(type);
		item.setName("127.0.0.1");
		item.setDescription(name);
		item.setCost(0xff000000 | id);
		return item;
	}

	/** The host's lobby push (type 4): good count in slot, evil count in mode, players, seats. */
	private static Message2 lobby(int good, int evil, Item... seats) {
		Message2 msg = MessageFactory.create(4);
		msg.setSlot(good);
		msg.setMode(evil);
		SparseArray<Item> map = new SparseArray<>();
		for (Item s : seats) map.put(s.getId(), s);
		msg.setItemMap(map);
		msg.setItemList(new Vector<>(Arrays.asList(seats)));
		return msg;
	}

	private static Message2 gameStart(int quest) {
		Message2 msg = MessageFactory.create(5);
		msg.setItemMap(new SparseArray<>());
		RoundState round = new RoundState();
		round.setQuestIndex(quest);
		msg.setRound(round);
		return msg;
	}

	/** The start button: this device's server up, the join (type 1) answered; then the host's lobby push. */
	private AvalonVoteScene join() throws IOException {
		AvalonVoteScene list = wifiList();
		tap(list, 1110, 645);
		assertTrue(helper.isRunning());
		// On this one machine the host's address 127.0.0.1:9907 is this device's own server: it answers type 0.
		Phone.await(() -> helper.getRequests().size() == 0);
		assertEquals(1, helper.getDevices().get(1).getType());
		Message2 reply = push(lobby(3, 2, seat(1, 2, "Host"), seat(2, 1, "Ann"), seat(3, 2, "Bob")));
		assertEquals(0, reply.getSender());
		return list;
	}

	@Test
	public void wifiListTurnsWifiOnListsTheScanAndRescans() {
		ShadowWifiManager.setSignalLevelInPercent(0.6f);
		wm.setWifiEnabled(false);
		scan();
		AvalonVoteScene list = enter(8);
		list.onLeave();
		assertEquals(2, list.zOrder);
		assertTrue(texts(list).contains(LayoutConfig.wifiOpenInfo[0]));
		tap(list, 1025, 135); // the Wi-Fi button
		assertTrue(wm.isWifiEnabled());
		list.onLeave();
		assertEquals(1, list.zOrder);
		assertTrue(game.getHandler().hasMessages(8));
		assertTrue(texts(list).contains(LayoutConfig.wifiScanLabel));
		tap(list, 1110, 645); // start, while not connected: nothing
		assertFalse(helper.isRunning());

		int[] scans = {0};
		phone.activity.registerReceiver(wifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		phone.activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				scans[0]++;
			}
		}, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		tap(list, 1110, 305); // refresh
		Phone.idle();
		assertEquals(1, scans[0]);
		List<String> texts = texts(list);
		assertTrue(texts.containsAll(Arrays.asList("Table", "[WPA2-PSK-CCMP][ESS]", "Cafe", "[ESS]", "Home")));
		assertEquals(3, wifi.getNetworks().get(1).getLevel()); // six levels: 0.6 of the way is level 3
		assertEquals(SupplicantState.COMPLETED, wifi.getNetworks().get(0).getState());
		assertNull(wifi.getNetworks().get(1).getState());

		tap(list, 1110, 475); // auto: a scan every eleventh pass
		for (int i = 0; i < 11; i++) list.onLeave();
		Phone.idle();
		assertEquals(2, scans[0]);
	}

	@Test
	public void tappingANetworkGivesTheConnectDialogItsProfile() {
		WifiConfiguration table = save("Table");
		WifiConfiguration home = save("Home");
		AvalonVoteScene list = wifiList();

		tap(list, 835, 75); // "Table": connected -> disconnect or forget
		assertTrue(game.getHandler().hasMessages(10));
		NetworkProfile connected = game.getSettings();
		assertEquals("Table", connected.getSsid());
		assertTrue(connected.isHidden());
		assertTrue(connected.isSecured());
		wifi.disableNetwork(connected);
		assertFalse(shadowOf(wm).isNetworkEnabled(table.networkId));

		tap(list, 835, 235); // "Cafe": new and open -> connect
		NetworkProfile open = game.getSettings();
		assertEquals("OPEN", open.getKeyManagement());
		assertFalse(open.isHidden() || open.isSecured());
		wifi.connect(open);
		int cafe = shadowOf(wm).getLastEnabledNetwork().first;
		assertEquals("\"Cafe\"", wm.getConfiguredNetworks().stream().filter(c -> c.networkId == cafe).findFirst().get().SSID);

		tap(list, 835, 395); // "Home": saved -> connect or forget
		NetworkProfile saved = game.getSettings();
		assertTrue(saved.isSecured());
		assertFalse(saved.isHidden());
		wifi.removeNetwork(saved);
		assertTrue(wm.getConfiguredNetworks().stream().noneMatch(c -> c.networkId == home.networkId));
	}

	@Test
	public void startJoinsTheHostAndItsLobbyPushOpensTheLobby() throws IOException {
		AvalonVoteScene list = join();
		// the join (type 1) carries the name and colour: suspend fills them as the worker sends it
		Message2 hello = MessageFactory.create(1);
		list.suspend(new PendingRequest(helper.getDevices().get(1), hello));
		assertEquals("Ann", hello.getText());
		assertEquals(0xff2e7d32, hello.getCode());
		assertEquals(4, game.getNextState());
		assertEquals("3", game.getCountText());
		assertEquals("2", game.getTimeText());
		assertEquals("Bob", game.getItems().get(2).getDescription());
		// seat 2 is this device: no device for it; the other player is one
		assertNull(helper.getDevices().get(2));
		assertNotNull(helper.getDevices().get(3));
	}

	@Test
	public void lobbyShowsSeatsFollowsPushesAndLeavesWhenTheHostLeaves() throws IOException {
		join();
		game.setSoundOn(true);
		ScrollListScreen lobby = enter(4);
		lobby.onLeave();
		assertTrue(texts(lobby).containsAll(Arrays.asList("3", "2", "Host", "Ann", "Bob")));

		push(lobby(4, 3, seat(1, 2, "Host"), seat(2, 1, "Ann"), seat(3, 2, "Bob"), seat(4, 2, "Cid")));
		assertTrue(texts(lobby).containsAll(Arrays.asList("4", "3", "Cid")));

		push(MessageFactory.create(3)); // the host left
		assertEquals(3, lobby.zOrder);
		assertTrue(texts(lobby).contains(LayoutConfig.quitLabel));
		lobby.onResume(); // back key
		assertTrue(game.getHandler().hasMessages(15));
		lobby.onTimer(15);
		lobby.onLeave();
		assertFalse(helper.isRunning());
		assertFalse(wm.isWifiEnabled());
		assertEquals(2, game.getNextState());
	}

	@Test
	public void gameStartPushResetsTheHistoryAndOpensTheGameFromListAndLobby() throws IOException {
		AvalonVoteScene list = wifiList();
		tap(list, 1110, 645);
		game.getWifiHelper().add(new RoundState());
		push(gameStart(2));
		assertEquals(6, game.getNextState());
		assertEquals(1, game.getWifiHelper().getMaxRound());
		assertEquals(2, game.getWifiHelper().current().getQuestIndex());

		game.setItems(new Vector<Item>());
		ScrollListScreen lobby = enter(4);
		lobby.onLeave();
		push(gameStart(3));
		assertEquals(6, game.getNextState());
		assertEquals(1, game.getWifiHelper().getMaxRound());
		assertEquals(3, game.getWifiHelper().current().getQuestIndex());
	}

	@Test
	public void backKeyTellsTheHostThenGoesHome() throws IOException {
		host = new ServerSocket(9907); // the host, holding the port this machine has once
		game.setItems(new Vector<Item>());
		game.setSoundOn(false);
		ScrollListScreen lobby = enter(4);
		helper.start(); // as the Wi-Fi list's start button left it; this device's own server cannot listen
		lobby.onLeave();
		lobby.onResume(); // back key
		assertTrue(game.getHandler().hasMessages(2));
		lobby.onTimer(2);
		assertEquals(4, lobby.zOrder);
		Message2 leaving;
		try (Socket peer = host.accept()) {
			DataInputStream in = new DataInputStream(peer.getInputStream());
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			leaving = new Message2();
			leaving.decode(payload);
			peer.getOutputStream().write(MessageFactory.create(0).toBytes());
		}
		assertEquals(3, leaving.getSender());
		assertEquals(1, leaving.getTarget());
		Phone.await(() -> helper.getRequests().size() == 0);
		lobby.onLeave();
		assertEquals(2, lobby.zOrder);
		lobby.onLeave();
		assertFalse(helper.isRunning());
		assertTrue(wm.isWifiEnabled());
		assertEquals(2, game.getNextState());
	}

	@Test
	public void failedSendMarksTheHostUnreachableKeepsTheRequestAndTheLobbyStillLeaves() throws IOException {
		host = new ServerSocket(9907); // holds the one port: this device's server cannot listen
		AvalonVoteScene list = wifiList();
		tap(list, 1110, 645);
		Phone.await(() -> game.getHandler().hasMessages(13) && !helper.isRunning());

		game.setItems(new Vector<Item>());
		ScrollListScreen lobby = enter(4);
		helper.start(); // the lobby's listener ignores the server failure: the helper stays running
		Phone.await(() -> ShadowLog.getLogsForTag("TEST").stream().filter(l -> l.msg.startsWith("serverSocket e:")).count() == 2);
		host.close(); // now no peer listens on the host's address
		lobby.onLeave();
		lobby.onResume();
		lobby.onTimer(2);
		Phone.await(() -> helper.getDevices().get(1).getType() == 2);
		assertEquals(3, helper.getRequests().get(1).getSenderId());
		assertEquals(-1, helper.getRequests().get(1).getMessageId());
		lobby.onLeave(); // an unreachable host counts as idle
		assertEquals(2, lobby.zOrder);
		lobby.onLeave();
		assertEquals(2, game.getNextState());
	}
}
